package com.zennenor.android.rasmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a g2client link asks for: the stored site it names, the camera, and for playback the time.
 * IntentUriHelper fills it, SplashActivity hands it to the site list in the "g2ClientSiteInfo"
 * extra. The result of the last parse and its mode (0 live, 1 playback) are kept statically.
 */
public class LaunchRequest implements Parcelable {

    /** How the last link parse ended; DEFAULT when it found a site or nothing was parsed. */
    public enum LaunchResult {
        DEFAULT,
        IPADDRESS,
        PORT,
        FEN,
        SESSION,
        PROTOCAL,
        PARSING,
        NO_REG
    }

    public static LaunchResult launchResult = LaunchResult.DEFAULT;
    /** 0 opens live view, 1 playback. */
    public static int mode = 0;
    /** -2 one live channel, -3 a live channel list, -4 playback. */
    public static int channelCode = 0;

    private HostInfo.HostType hostType;
    private boolean hasFen = true;
    private boolean hasAddress = true;
    private String siteName = "";
    private String address = "";
    private int port = 0;
    private int channel = 0;
    private String time = "";
    private String timestamp = "";
    private boolean lastArchive = false;

    public LaunchRequest(HostInfo.HostType hostType) {
        this.hostType = hostType;
    }

    private LaunchRequest(Parcel in) {
        hostType = HostInfo.HostType.valueOf(in.readString());
        hasFen = in.readInt() != 0;
        hasAddress = in.readInt() != 0;
        siteName = in.readString();
        address = in.readString();
        port = in.readInt();
        channel = in.readInt();
        time = in.readString();
        timestamp = in.readString();
        lastArchive = in.readInt() != 0;
    }

    public static final Creator<LaunchRequest> CREATOR = new Creator<LaunchRequest>() {
        @Override
        public LaunchRequest createFromParcel(Parcel in) {
            return new LaunchRequest(in);
        }

        @Override
        public LaunchRequest[] newArray(int size) {
            return new LaunchRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(hostType.name());
        out.writeInt(hasFen ? 1 : 0);
        out.writeInt(hasAddress ? 1 : 0);
        out.writeString(siteName);
        out.writeString(address);
        out.writeInt(port);
        out.writeInt(channel);
        out.writeString(time);
        out.writeString(timestamp);
        out.writeInt(lastArchive ? 1 : 0);
    }

    public boolean hasFen() {
        return hasFen;
    }

    public void setHasFen(boolean hasFen) {
        this.hasFen = hasFen;
    }

    public boolean hasAddress() {
        return hasAddress;
    }

    public void setHasAddress(boolean hasAddress) {
        this.hasAddress = hasAddress;
    }

    /** The name of the stored site the link names, which is its key. */
    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /** "" until a stored site matched. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** Playback time as yyyyMMddHHmmss, or "0" when the link gave none. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Seconds to go back from the playback time. */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLastArchive(boolean lastArchive) {
        this.lastArchive = lastArchive;
    }
}
