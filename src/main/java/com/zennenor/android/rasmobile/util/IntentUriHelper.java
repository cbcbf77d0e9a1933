package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.zennenor.android.rasmobile.AppFeatures.AppSettings;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.LaunchRequest;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class IntentUriHelper {
    private static final String TAG = "IntentUriHelper";

    /**
     * Copies the intent data to private storage as "Setup.import.<ext>" and returns that name. The
     * extension is "dat" when the first line marks a device information file, and the configured
     * import extension otherwise. Returns "" for a null intent, null data, a link with no path, a
     * path inside the app data directory, or a null content stream.
     */
    public static String importIntentFile(Context context, Intent intent){
        if (intent == null)
            return "";
        Uri uri = intent.getData();
        if (uri == null){
            return "";
        }
        String scheme = intent.getScheme();
        // content and octet-stream attachments are read through the content resolver
        boolean fromContent = (scheme != null && 0 == scheme.compareTo("content")) ||
                (intent.getType() != null && 0 == intent.getType().compareTo("application/octet-stream"));
        String fileName = "";
        try {
            InputStream from;
            FileOutputStream to;
            byte[] buffer;
            int read;
            if (!fromContent) {
                // The decoded path names the file ("%20" in the link is a space in its name); an
                // opaque link has no path and names no file.
                String path = uri.getPath();
                if (path == null) {
                    return "";
                }
                String ext;
                // isDeviceInfoFile opens the source a second time just to read its first line, and
                // the source is opened again below for the copy; the extension depends only on
                // that first line.
                if (isDeviceInfoFile(context, uri, false)) {
                    ext = "dat";
                } else {
                    ext = AppSettings.getImportExtension();
                }
                String importName = "Setup.import." + ext;
                // Checked before any stream is opened, so a link that resolves into the app's own
                // data directory, even through symlinks or '..', never reaches FileInputStream.
                if (isInsideAppData(context, new File(path))) {
                    Log.e(TAG, "cannot access attachment");
                    return "";
                }
                from = new FileInputStream(path);
                // MODE_PRIVATE replaces an existing file of this name, so each import overwrites
                // the previous import that had the same extension.
                to = context.openFileOutput(importName, Context.MODE_PRIVATE);
                buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; for example, a 1500-byte
                // file is written as 1024 bytes and then 476.
                while ((read = from.read(buffer)) > 0) {
                    to.write(buffer, 0, read);
                }
                to.close();
                from.close();
                // set only after the copy, so a failed copy returns ""
                fileName = importName;

            } else {
                // Content links are read only through the resolver stream, so there is no file
                // path to test against the app data directory.
                from = context.getContentResolver().openInputStream(uri);
                if (from == null) {
                    Log.e(TAG, "cannot access attachment");
                    return "";
                }
                String ext;
                if (isDeviceInfoFile(context, uri, true)) {
                    ext = "dat";
                } else {
                    ext = AppSettings.getImportExtension();
                }
                String importName = "Setup.import." + ext;
                to = context.openFileOutput(importName, Context.MODE_PRIVATE);
                buffer = new byte[1024];
                while ((read = from.read(buffer)) > 0) {
                    to.write(buffer, 0, read);
                }                
                to.close();
                from.close();
                fileName = importName;
                
            }
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        return fileName;

    }

    /**
     * True only when the first line starts with "IDIS.G2C.DeviceInformationFile". An empty file, a
     * missing file, an app-internal path or any read error gives false. The file branch reads the
     * decoded path, as importIntentFile does.
     */
    public static boolean isDeviceInfoFile(Context context, Uri uri, boolean fromContent){
        InputStream streamIn = null;
        try{
            if(fromContent){
                streamIn = context.getContentResolver().openInputStream(uri);
            }
            else{
                File file = new File(uri.getPath());
                if(file.exists() && !isInsideAppData(context, file))
                    streamIn = new FileInputStream(file);
            }
            if(streamIn != null){
                // Only the first line is read, using the platform default charset; the marker is
                // plain ASCII, so a first line such as "IDIS.G2C.DeviceInformationFile v2" also
                // counts.
                BufferedReader reader = new BufferedReader(new InputStreamReader(streamIn));
                String readLine = reader.readLine();
                boolean isDeviceInfoFile = readLine != null && readLine.startsWith("IDIS.G2C.DeviceInformationFile");
                reader.close();
                streamIn.close();
                return isDeviceInfoFile;
            }
        }
        catch (Exception e){
            // an unreadable file is not a device information file
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve symlinks and '..' segments. The separator is
     * appended before the prefix test so that a sibling directory does not count: with dataDir
     * /data/user/0/app, /data/user/0/app/files/x is inside and /data/user/0/app2/x is not. Throws
     * IOException when a path cannot be resolved.
     */
    private static boolean isInsideAppData(Context context, File file) throws IOException {
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    public static boolean isSiteIntent(Intent intent){
        if(intent == null) return false;
        Uri uri = intent.getData();
        URI siteUri = null;
        try {
            // The android.net.Uri is reparsed as java.net.URI for its host, port and raw-query
            // accessors; a string java.net.URI rejects makes the result false.
            if(uri != null){
                siteUri = new URI(uri.toString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(siteUri == null) return false;
        String scheme = AppSettings.getSiteScheme();
        String siteScheme = siteUri.getScheme();
        // An empty configured scheme rejects every link, and the comparison below is exact and
        // case-sensitive.
        if(siteScheme == null || siteScheme.length() == 0 || scheme.length() == 0)
            return false;
        if(0 != scheme.compareTo(siteScheme)){
            return false;
        }
        String host = siteUri.getHost();
        // java.net.URI returns -1 when the link has no port, and that value is passed on unchanged
        // to TemporalSiteInfo.
        int port = siteUri.getPort();
        String path = siteUri.getPath();
        // still encoded, so an encoded '&' or '=' inside a value does not split the query
        String query = siteUri.getRawQuery();
        // A plain substring test on the raw query, so "hostname=x" counts as well as "name=x".
        boolean hasName = (query != null && !query.isEmpty() && query.indexOf("name") != -1);
        if(!hasName){
            // strip the brackets of an IPv6 host
            if(host != null && host.charAt(0) == '['){
                // For example, "[fe80::1]" becomes "fe80::1"; when the query contains "name", the
                // brackets stay.
                host = host.substring(1,host.length() - 1);
            }
        }
        // With a non-empty query the whole raw query goes to setSiteWithQuery; otherwise setSite
        // gets only host, port and path. The setter's boolean becomes the method's result.
        if(query != null && !query.isEmpty()){
            return TemporalSiteInfo.getInstance().setSiteWithQuery(host, port, path, query);
        }
        return TemporalSiteInfo.getInstance().setSite(host, port, path);
    }

    // dotted IPv4 address check
    public static boolean isIpAddress(String address){
        String regex = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return address.matches(regex);
    }

    public static boolean isG2ClientIntent(Intent intent){
        if(intent == null) return false;
        Uri uri = intent.getData();
        URI siteUri = null;
        try {
            if(uri != null){
                siteUri = new URI(uri.toString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(siteUri == null) return false;
        String siteScheme = siteUri.getScheme();
        // Accepts only the exact lowercase scheme "g2client"; host, path and query are not looked
        // at here.
        if(0 != siteScheme.compareTo("g2client")){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the link in stages, and each failing stage stores a reason in
     * LaunchRequest.launchResult and returns the partly filled request: scheme or host (PROTOCAL),
     * path (SESSION), query content (PARSING), address syntax (IPADDRESS), port against a stored
     * site (PORT), and no stored site matched (NO_REG). A null intent, or a link java.net.URI
     * rejects, returns the default request without touching launchResult.
     */
    public static LaunchRequest parseLaunchIntent(Intent intent){
        LaunchRequest launchRequest = new LaunchRequest(HostInfo.HostType.G2CLIENT_URI);
        if(intent == null) return launchRequest;
        Uri uri = intent.getData();
        URI siteUri = null;
        try {
            if(uri != null){
                siteUri = new URI(uri.toString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(siteUri == null) return launchRequest;
        String siteScheme = siteUri.getScheme();
        String host = siteUri.getHost();
        String path = siteUri.getPath();
        String query = siteUri.getQuery();
        String address = "";
        String fen = "";
        String port = "";
        String chs = "";
        String time = "";
        String ts = "";
        String laf = "";

        if(host == null || host.isEmpty() || !siteScheme.equals("g2client") || !host.equals("proto")){
            LaunchRequest.launchResult = LaunchRequest.LaunchResult.PROTOCAL;
            return launchRequest;
        } else{
            if(path.isEmpty() || !(path.equals("/live") || path.equals("/play"))){
                LaunchRequest.launchResult = LaunchRequest.LaunchResult.SESSION;
                return launchRequest;
            } else{
                // 0: live, 1: playback
                if(path.equals("/live")){
                    LaunchRequest.mode = 0;
                } else if(path.equals("/play")){
                    LaunchRequest.mode = 1;
                }
                // The decoded query only needs to contain "address" or "fen" somewhere as a
                // substring; the actual values are read below.
                if(query == null || query.isEmpty() || !(query.contains("address") || query.contains("fen"))){
                    LaunchRequest.launchResult = LaunchRequest.LaunchResult.PARSING;
                    return launchRequest;
                } else{
                    // getQueryParameter decodes each value once, so a "%2B" in a Base64 fen
                    // stays a plus.
                    Uri parser = Uri.parse(siteUri.toString());
                    fen = parser.getQueryParameter("fen");
                    if(null == fen){
                        launchRequest.setHasFen(false);
                    }
                    address = parser.getQueryParameter("address");
                    if(null == address){
                        launchRequest.setHasAddress(false);
                    }
                    // Based on which parameters are present, before fen is decoded; it decides
                    // which of the matching passes below run.
                    boolean hasFenAndAddress = (fen != null) && (address != null);
                    if(launchRequest.hasFen()){
                        try {
                            // The decoded text is what gets compared with stored site addresses;
                            // for example, fen=QUJD becomes "ABC". If decoding throws, the raw
                            // parameter value is kept and compared as is.
                            byte[] fenBytes = Base64.decode(fen, Base64.DEFAULT);
                            fen = new String(fenBytes,"UTF-8");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The address must be a dotted IPv4 address, so a host name gives IPADDRESS;
                    // fen gets no such check.
                    if(launchRequest.hasAddress() && !isIpAddress(address)){
                        LaunchRequest.launchResult = LaunchRequest.LaunchResult.IPADDRESS;
                        return launchRequest;
                    }
                    port = parser.getQueryParameter("port");
                    int portNumber = 8016;
                    if(null != port){
                        // When port is absent it stays 8016; a non-numeric value throws
                        // NumberFormatException, which is not caught in this method.
                        portNumber = Integer.parseInt(port);
                    }
                    chs = parser.getQueryParameter("chs");
                    int chsId = 0;
                    // live: -3 for a channel list, -2 for a single channel; playback: -4
                    if(null != chs){
                        if(LaunchRequest.mode == 0){
                            // Only the first listed channel is kept: live chs=3,5,7 gives chsId 3
                            // with code -3, and chs=4 gives chsId 4 with code -2.
                            if(chs.contains(",")){
                                String channels[] = chs.split(",");
                                chsId = Integer.parseInt(channels[0]);
                                LaunchRequest.channelCode = -3;
                            } else{
                                chsId = Integer.parseInt(chs);
                                LaunchRequest.channelCode = -2;
                            }
                        } else if(LaunchRequest.mode == 1){
                            if(chs.contains(",")){
                                String channels[] = chs.split(",");
                                chsId = Integer.parseInt(channels[0]);
                            } else{
                                chsId = Integer.parseInt(chs);
                            }
                            // Playback uses -4 for either form; with no chs parameter, chsId stays
                            // 0 and channelCode is not assigned here.
                            LaunchRequest.channelCode = -4;
                        }

                    }
                    time = parser.getQueryParameter("time");
                    if(null == time){
                        // time and ts stay strings that default to "0", and they are copied into
                        // the request only in playback mode.
                        time = "0";
                    }
                    ts = parser.getQueryParameter("ts");
                    if(null == ts){
                        ts = "0";
                    }
                    laf = parser.getQueryParameter("laf");
                    boolean lastArchiveFlag = false;
                    if(null != laf){
                        // Boolean.valueOf gives true only for "true" in any letter case, so laf=1
                        // or laf=yes gives false.
                        lastArchiveFlag = Boolean.valueOf(laf);
                    }

                    // check site
                    List<SiteInfo> list = SiteRepository.getInstance().getSites();
                    // only fen given
                    if(launchRequest.hasFen() && !hasFenAndAddress){
                        // Every site whose address equals the decoded fen sets the fields, so with
                        // duplicates the last match wins; the name is the first one findSiteNames
                        // returns for that address.
                        for(SiteInfo site : list){
                            boolean equal = site.getAddress().equals(fen);
                            if(equal && LaunchRequest.mode == 0){
                                launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(fen).get(0));
                                launchRequest.setAddress(fen);
                                launchRequest.setPort(portNumber);
                                launchRequest.setChannel(chsId);
                            } else if(equal && LaunchRequest.mode == 1){
                                launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(fen).get(0));
                                launchRequest.setAddress(fen);
                                launchRequest.setPort(portNumber);
                                launchRequest.setChannel(chsId);
                                launchRequest.setTime(time);
                                launchRequest.setTimestamp(ts);
                                launchRequest.setLastArchive(lastArchiveFlag);
                            }
                        }
                    }

                    // only address given
                    if(launchRequest.hasAddress() && !hasFenAndAddress){
                        // fen is absent here, so hasFen() is false. Live mode needs a matching
                        // port. Playback also needs a site that does not use fen, and the search
                        // stops at the first equal-address site that does.
                        for(SiteInfo site : list){
                            boolean equal = site.getAddress().equals(address);
                            if(equal && LaunchRequest.mode == 0){
                                if(site.getPort() == portNumber){
                                    launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(address).get(0));
                                    launchRequest.setAddress(address);
                                    launchRequest.setPort(portNumber);
                                    launchRequest.setChannel(chsId);
                                } else {
                                    // A same-address site with a different port ends parsing with
                                    // PORT, even if a later site in the list would match.
                                    LaunchRequest.launchResult = LaunchRequest.LaunchResult.PORT;
                                    return launchRequest;
                                }
                            } else if(equal && LaunchRequest.mode == 1){
                                if(site.usesFen() == launchRequest.hasFen()){
                                    if(site.getPort() == portNumber){
                                        launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(address).get(0));
                                        launchRequest.setAddress(address);
                                        launchRequest.setPort(portNumber);
                                        launchRequest.setChannel(chsId);
                                        launchRequest.setTime(time);
                                        launchRequest.setTimestamp(ts);
                                        launchRequest.setLastArchive(lastArchiveFlag);
                                    } else {
                                        LaunchRequest.launchResult = LaunchRequest.LaunchResult.PORT;
                                        return launchRequest;
                                    }
                                } else {
                                    // stop the search at a site whose fen use differs
                                    break;
                                }

                            }
                        }
                    }
                    
                    // both given
                    if(hasFenAndAddress){
                        // fen is tried first; the address pass below runs only when the request's
                        // address is still "", meaning no stored address equalled the decoded fen.
                        for(SiteInfo site : list){
                            boolean equal = site.getAddress().equals(fen);
                            if(equal && LaunchRequest.mode == 0){
                                launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(fen).get(0));
                                launchRequest.setAddress(fen);
                                launchRequest.setPort(portNumber);
                                launchRequest.setChannel(chsId);
                            } else if(equal && LaunchRequest.mode == 1){
                                launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(fen).get(0));
                                launchRequest.setAddress(fen);
                                launchRequest.setPort(portNumber);
                                launchRequest.setChannel(chsId);
                                launchRequest.setTime(time);
                                launchRequest.setTimestamp(ts);
                                launchRequest.setLastArchive(lastArchiveFlag);
                            }
                        }

                        //check address
                        if(launchRequest.getAddress().equals("")){
                            for(SiteInfo site : list){
                                boolean equal = site.getAddress().equals(address);
                                if(equal && LaunchRequest.mode == 0){
                                    if(site.getPort() == portNumber){
                                        launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(address).get(0));
                                        launchRequest.setAddress(address);
                                        launchRequest.setPort(portNumber);
                                        launchRequest.setChannel(chsId);
                                    } else {
                                        LaunchRequest.launchResult = LaunchRequest.LaunchResult.PORT;
                                        return launchRequest;
                                    }
                                } else if(equal && LaunchRequest.mode == 1){
                                    // Unlike the address-only pass, playback here does not compare
                                    // the site's fen use with the request.
                                    if(site.getPort() == portNumber){
                                        launchRequest.setSiteName(SiteRepository.getInstance().findSiteNames(address).get(0));
                                        launchRequest.setAddress(address);
                                        launchRequest.setPort(portNumber);
                                        launchRequest.setChannel(chsId);
                                        launchRequest.setTime(time);
                                        launchRequest.setTimestamp(ts);
                                        launchRequest.setLastArchive(lastArchiveFlag);
                                    } else {
                                        LaunchRequest.launchResult = LaunchRequest.LaunchResult.PORT;
                                        return launchRequest;
                                    }
                                }
                            }
                        }
                    }

                    // For example, a well-formed link whose address no stored site holds reaches
                    // this point with an empty address and is marked NO_REG.
                    if(launchRequest.getAddress().equals("")){
                        LaunchRequest.launchResult = LaunchRequest.LaunchResult.NO_REG;
                    }
                    return launchRequest;
                }
            }
        }
    }

}
