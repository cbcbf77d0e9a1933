package com.zennenor.android.rasmobile.redx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The live session: connects to a device site, or to every site of a layout group, with one
 * engine watcher per device, and gives the live screen one list of cameras (the cameras of all
 * devices one after another). It passes frames to the renderer, commands (PTZ, touch PTZ, alarm
 * out and beep, camera selection) to the devices, plays the selected camera's audio and sends
 * the phone's microphone while talking. Its listener hears about the session on the engine's
 * threads.
 */
public class RedxManager {
    private static final String TAG = "RedxManager";
    private static RedxManager instance = null;

    // session states
    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSING = 3;

    // the engine's disconnect reason for a close that was asked for
    private static final int ENGINE_CLOSED = 1;

    private Listener listener = null;
    private int state = IDLE;
    private boolean reporting = false;
    private HostInfo host = null;
    private boolean liveOnly = false;
    private final List<Link> links = new ArrayList<Link>();
    private RedxSession session = null;
    private int currentCamera = 0;

    private boolean audioOn = false;
    private Link listening = null;
    private AudioTrack player = null;
    private volatile Talker talker = null;

    /**
     * What the live screen hears; calls come on the engine's threads.
     */
    public interface Listener {
        void onConnected(int cameraCount, DeviceCapabilities capabilities);

        /** reason 0 is a close that was asked for; code is the mask of cameras that were open. */
        void onDisconnected(int reason, int code, RDisconnectInfo info);

        void onStreamReady();

        /** Audio was turned on: the screen picks the source (NVR or camera). */
        void onSwitchRequested();

        void onChoicesReceived(int camera, String[] choices);

        void onFrameInfo(FrameInfo info);

        void onTalkStopped(int camera);

        void onPaneUpdated(int pane);

        void onPaneRemoved(int pane);
    }

    public static synchronized RedxManager getInstance() {
        if (instance == null) {
            instance = new RedxManager();
        }
        return instance;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    private synchronized Listener listener() {
        return listener;
    }

    /**
     * Starts connecting to the host: a device site, or each site of a layout group. Returns 0,
     * or a negative value when nothing could be started.
     */
    public int connect(HostInfo host) {
        List<SiteInfo> sites = new ArrayList<SiteInfo>();
        if (host instanceof SiteGroup) {
            for (String key : ((SiteGroup) host).getSiteKeys()) {
                SiteInfo site = SiteRepository.getInstance().findSite(key);
                if (site != null) {
                    sites.add(site);
                }
            }
        } else if (host instanceof SiteInfo) {
            sites.add((SiteInfo) host);
        }
        synchronized (this) {
            if (state != IDLE || sites.isEmpty()) {
                return -1;
            }
            this.host = host;
            liveOnly = host.getHostType() == HostInfo.HostType.LAYOUT
                    || (host instanceof SiteInfo && !((SiteInfo) host).isSearchSupported());
            links.clear();
            session = null;
            currentCamera = 0;
            audioOn = false;
            state = CONNECTING;
            for (SiteInfo site : sites) {
                links.add(new Link(site));
            }
        }
        int started = 0;
        for (Link link : new ArrayList<Link>(links)) {
            SiteInfo site = link.site;
            int result = link.watcher.connect(site.getConnectionType(), site.getAddress(), site.getPort(),
                    site.getUserId(), site.getPassword(), site.getConnectOption(), site.getServerId(), site.getServerKey());
            if (result < 0) {
                link.failed = true;
            } else {
                started++;
            }
        }
        if (started == 0) {
            synchronized (this) {
                state = IDLE;
                links.clear();
            }
            return -1;
        }
        return 0;
    }

    /** Closes every device session; onDisconnected(0, ...) follows. */
    public void disconnect() {
        List<Link> open;
        synchronized (this) {
            if (state == IDLE) {
                return;
            }
            state = CLOSING;
            open = new ArrayList<Link>(links);
        }
        stopListening();
        stopTalking();
        for (Link link : open) {
            link.watcher.disconnect();
        }
        checkClosed(0, 0, null);
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    public synchronized boolean isClosing() {
        return state == CLOSING;
    }

    /** The connected cameras, or null before the first status arrived. */
    public synchronized RedxSession getSession() {
        return session;
    }

    /** The camera audio and camera options go to: the first camera of the current selection. */
    public synchronized int getCurrentCamera() {
        return currentCamera;
    }

    public synchronized int getCameraCount() {
        return session == null ? 0 : session.getCameraCount();
    }

    /** True for a host that cannot be searched (a layout, or a site without search). */
    public synchronized boolean isLiveOnly() {
        return liveOnly;
    }

    public synchronized boolean isAlarmOutAllowed() {
        return state == CONNECTED;
    }

    public synchronized boolean isAudioAllowed() {
        return state == CONNECTED;
    }

    // ---- audio

    public synchronized boolean isAudioOn() {
        return audioOn;
    }

    /** Turns audio on; the listener then picks the source. */
    public void startAudio() {
        synchronized (this) {
            if (state != CONNECTED) {
                return;
            }
            audioOn = true;
        }
        Listener l = listener();
        if (l != null) {
            l.onSwitchRequested();
        }
    }

    /** Turns audio off: listening and talking stop. */
    public void stopAudio() {
        int camera;
        synchronized (this) {
            if (!audioOn) {
                return;
            }
            audioOn = false;
            camera = currentCamera;
        }
        stopListening();
        stopTalking();
        Listener l = listener();
        if (l != null) {
            l.onTalkStopped(camera);
        }
    }

    /** Listens to the current camera; false when it cannot. */
    public boolean setCameraListen(boolean on) {
        if (!on) {
            stopListening();
            return true;
        }
        Link link;
        int channel;
        synchronized (this) {
            link = linkOf(currentCamera);
            if (link == null || !audioOn) {
                return false;
            }
            channel = currentCamera - link.firstCamera;
        }
        stopListening();
        if (!link.watcher.startAudio(channel)) {
            return false;
        }
        synchronized (this) {
            listening = link;
        }
        return true;
    }

    /** Talks to the current camera with the phone's microphone; false when it cannot. */
    public boolean setCameraTalk(boolean on) {
        if (!on) {
            stopTalking();
            return true;
        }
        Link link;
        int channel;
        synchronized (this) {
            link = linkOf(currentCamera);
            if (link == null || !audioOn) {
                return false;
            }
            channel = currentCamera - link.firstCamera;
        }
        return startTalking(link, channel);
    }

    /** Listens to the recorder's own audio input (its first device, channel 0). */
    public void setNvrListen(boolean on) {
        if (!on) {
            stopListening();
            return;
        }
        Link link = firstConnected();
        if (link != null && isAudioOn()) {
            stopListening();
            if (link.watcher.startAudio(0)) {
                synchronized (this) {
                    listening = link;
                }
            }
        }
    }

    /** Talks to the recorder's own audio output (its first device). */
    public void setNvrTalk(boolean on) {
        if (!on) {
            stopTalking();
            return;
        }
        Link link = firstConnected();
        if (link != null && isAudioOn()) {
            startTalking(link, 0);
        }
    }

    private void stopListening() {
        Link link;
        synchronized (this) {
            link = listening;
            listening = null;
        }
        if (link != null) {
            link.watcher.stopAudio();
        }
        releasePlayer();
    }

    private synchronized void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not playing
            }
            player.release();
            player = null;
        }
    }

    private synchronized void play(RAudioFormat format, byte[] pcm) {
        if (player == null) {
            if (format == null) {
                return;
            }
            int channelMask = format.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int encoding = format.getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int size = Math.max(AudioTrack.getMinBufferSize(format.getSampleRate(), channelMask, encoding), pcm.length * 4);
            try {
                player = new AudioTrack(AudioManager.STREAM_MUSIC, format.getSampleRate(), channelMask, encoding, size,
                        AudioTrack.MODE_STREAM);
                player.play();
            } catch (RuntimeException e) {
                Log.w(TAG, "no audio output: " + e);
                player = null;
                return;
            }
        }
        player.write(pcm, 0, pcm.length);
    }

    private boolean startTalking(Link link, int channel) {
        stopTalking();
        Talker t = new Talker(link, channel);
        if (!t.open()) {
            return false;
        }
        talker = t;
        t.start();
        return true;
    }

    private void stopTalking() {
        Talker t = talker;
        talker = null;
        if (t != null) {
            t.finish();
        }
    }

    /** Reads the microphone and sends it to a camera while talking. */
    private static class Talker extends Thread {
        private static final int RATE = 8000;
        private final Link link;
        private final int channel;
        private AudioRecord recorder;
        private volatile boolean running = true;

        Talker(Link link, int channel) {
            super("RedxManager talk");
            this.link = link;
            this.channel = channel;
        }

        boolean open() {
            try {
                int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    recorder.release();
                    return false;
                }
                recorder.startRecording();
                return true;
            } catch (RuntimeException e) {
                Log.w(TAG, "no microphone: " + e);
                return false;
            }
        }

        @Override
        public void run() {
            byte[] block = new byte[RATE / 10 * 2];
            while (running) {
                int read = recorder.read(block, 0, block.length);
                if (read <= 0) {
                    break;
                }
                byte[] pcm = new byte[read];
                System.arraycopy(block, 0, pcm, 0, read);
                if (!link.watcher.sendAudioData(channel, pcm)) {
                    break;
                }
            }
            recorder.release();
        }

        void finish() {
            running = false;
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                // not recording
            }
        }
    }

    // ---- commands

    /** A camera (pan and tilt) command to the camera of the pane; mode 0 once, 1 repeating. */
    public boolean sendCameraCommand(int pane, int command, int mode) {
        return sendPtzCommand(pane, command, mode);
    }

    /** A PTZ command (zoom, focus, iris, home, auto focus) to the camera of the pane. */
    public boolean sendPtzCommand(int pane, int command, int mode) {
        Link link;
        int channel;
        synchronized (this) {
            link = linkOf(pane);
            if (link == null) {
                return false;
            }
            channel = pane - link.firstCamera;
        }
        return link.watcher.sendPtzCommand(channel, command, mode);
    }

    /**
     * Touch PTZ to the camera. A stop also puts the camera's panes back to their plain view.
     */
    public boolean sendMotionCommand(int camera, RMotionCommand command) {
        if (command != null && command.getType() == RMotionCommand.STOP) {
            RRendererWrapper.getInstance().resetZoom(camera);
        }
        Link link;
        synchronized (this) {
            link = linkOf(camera);
        }
        return link != null && link.watcher.sendMotionCommand(camera - link.firstCamera, command);
    }

    /** Stops the command the current camera is carrying out. */
    public void resetCommand() {
        sendPtzCommand(getCurrentCamera(), 8, 0);
    }

    public boolean getNetworkUsage(RNetworkUsage usage) {
        List<Link> all;
        synchronized (this) {
            all = new ArrayList<Link>(links);
        }
        long total = 0;
        boolean any = false;
        RNetworkUsage one = new RNetworkUsage();
        for (Link link : all) {
            if (link.watcher.getNetworkUsage(one)) {
                total += one.getTotalBytes();
                any = true;
            }
        }
        usage.setTotalBytes(total);
        return any;
    }

    /**
     * Which cameras stream, one flag per camera; the first selected one becomes the current
     * camera.
     */
    public void selectCameras(boolean[] selected) {
        List<Link> all;
        synchronized (this) {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    currentCamera = i;
                    break;
                }
            }
            all = new ArrayList<Link>(links);
        }
        for (Link link : all) {
            if (!link.connected) {
                continue;
            }
            boolean[] part = new boolean[link.cameraCount];
            for (int i = 0; i < part.length; i++) {
                int camera = link.firstCamera + i;
                part[i] = camera < selected.length && selected[camera];
            }
            link.watcher.selectCameras(part);
        }
    }

    /** The answer to the choices a camera offered; the stand-in devices offer none. */
    public void selectCameraOption(int camera, int optionId) {
        Log.i(TAG, "camera " + camera + " option " + optionId);
    }

    /** No camera streams until the next selection. */
    public void stopAllStreams() {
        selectCameras(new boolean[getCameraCount()]);
    }

    /** Shows the last frames again, e.g. after the pages were moved. */
    public void refresh() {
        int count = getCameraCount();
        for (int i = 0; i < count; i++) {
            RRendererWrapper.getInstance().requestRender(i);
        }
    }

    /** Switches an alarm output of the current camera's device. */
    public void setAlarmOut(int channel, boolean on) {
        Link link;
        synchronized (this) {
            link = linkOf(currentCamera);
        }
        if (link != null) {
            link.watcher.setAlarmOut(channel, on);
        }
    }

    /** Switches the alarm beep of the current camera's device. */
    public void setAlarmBeep(boolean on) {
        Link link;
        synchronized (this) {
            link = linkOf(currentCamera);
        }
        if (link != null) {
            link.watcher.setAlarmBeep(on);
        }
    }

    // ---- devices

    private Link linkOf(int camera) {
        for (Link link : links) {
            if (link.connected && camera >= link.firstCamera && camera < link.firstCamera + link.cameraCount) {
                return link;
            }
        }
        return null;
    }

    private synchronized Link firstConnected() {
        for (Link link : links) {
            if (link.connected) {
                return link;
            }
        }
        return null;
    }

    /**
     * Once every device has answered, numbers the cameras and reports the session. A session
     * where no device connected is reported as a disconnect.
     */
    private void checkReady() {
        DeviceCapabilities capabilities;
        int count;
        synchronized (this) {
            if (state != CONNECTING) {
                return;
            }
            for (Link link : links) {
                if (!link.failed && link.status == null) {
                    return;
                }
            }
            RedxSession newSession = new RedxSession();
            Set<DeviceCapabilities.Feature> features = EnumSet.noneOf(DeviceCapabilities.Feature.class);
            int first = 0;
            for (Link link : links) {
                if (link.failed || link.status == null) {
                    continue;
                }
                RStatus status = link.status;
                link.firstCamera = first;
                link.cameraCount = status.getCameraCount();
                link.connected = true;
                first += link.cameraCount;
                for (int i = 0; i < link.cameraCount; i++) {
                    newSession.addCamera(status.getCameraTitle(i).toString(), status.hasAudio(), status.getAlarmOuts().length);
                }
                if (status.hasAudio()) {
                    features.add(DeviceCapabilities.Feature.AUDIO);
                }
                if (status.getAlarmOuts().length > 0) {
                    features.add(DeviceCapabilities.Feature.ALARM_OUT);
                    features.add(DeviceCapabilities.Feature.ALARM_OUT_BEEP);
                }
            }
            if (first == 0) {
                return;
            }
            session = newSession;
            state = CONNECTED;
            capabilities = new DeviceCapabilities(features);
            count = first;
        }
        Listener l = listener();
        if (l != null) {
            l.onConnected(count, capabilities);
            l.onStreamReady();
        }
    }

    /**
     * After a device session ended: while closing, or when no device is left, the whole session
     * ends and the listener hears the reason (0 for a close that was asked for).
     */
    private void checkClosed(int reason, int code, RDisconnectInfo info) {
        synchronized (this) {
            if (state == IDLE || reporting) {
                return;
            }
            if (state == CLOSING) {
                for (Link link : links) {
                    if (!link.closed && !link.failed) {
                        return;
                    }
                }
                reason = 0;
            }
            reporting = true;
            session = null;
            audioOn = false;
        }
        stopListening();
        stopTalking();
        // the state stays until the listener has heard, so that isClosing tells an asked-for close
        Listener l = listener();
        if (l != null) {
            l.onDisconnected(reason, code, info);
        }
        synchronized (this) {
            state = IDLE;
            links.clear();
            reporting = false;
        }
    }

    /** One device of the session and the engine watcher connected to it. */
    private class Link implements RWatcherListener {
        final SiteInfo site;
        final RWatcher watcher = new RWatcher();
        volatile RStatus status = null;
        volatile RAudioFormat audioFormat = null;
        volatile boolean failed = false;
        volatile boolean closed = false;
        volatile boolean connected = false;
        int firstCamera = 0;
        int cameraCount = 0;

        Link(SiteInfo site) {
            this.site = site;
            watcher.setListener(this);
        }

        @Override
        public void onStatusLoaded(RStatus status) {
            boolean first = this.status == null;
            this.status = status;
            if (first) {
                checkReady();
                return;
            }
            RedxSession session = getSession();
            if (session != null && connected) {
                String[] names = session.getCameraNames(null);
                Listener l = listener();
                for (int i = 0; i < Math.min(cameraCount, status.getCameraCount()); i++) {
                    int camera = firstCamera + i;
                    String title = status.getCameraTitle(i).toString();
                    session.setCamera(camera, title, status.hasAudio(), status.getAlarmOuts().length);
                    if (l != null && camera < names.length && !title.equals(names[camera])) {
                        l.onPaneUpdated(camera);
                    }
                }
            }
        }

        @Override
        public void onDisconnected(int whyDisconnect, int channelMask, RDisconnectInfo info) {
            boolean wasConnected = connected;
            closed = true;
            connected = false;
            if (!wasConnected) {
                failed = true;
            }
            synchronized (RedxManager.this) {
                if (listening == this) {
                    listening = null;
                }
            }
            int reason = whyDisconnect == ENGINE_CLOSED ? 0 : whyDisconnect;
            if (isConnecting() && !wasConnected) {
                boolean anyLeft = false;
                synchronized (RedxManager.this) {
                    for (Link link : links) {
                        if (!link.failed) {
                            anyLeft = true;
                        }
                    }
                }
                if (anyLeft) {
                    checkReady();
                    return;
                }
            }
            if (!isClosing()) {
                // a device dropped or refused: the whole session ends with its reason
                for (Link link : new ArrayList<Link>(links)) {
                    if (link != this) {
                        link.watcher.disconnect();
                    }
                }
                checkClosed(reason == 0 ? whyDisconnect : reason, channelMask, info);
                return;
            }
            checkClosed(0, channelMask, info);
        }

        @Override
        public void onFrameLoaded(int channel, RString name, RDateTime time, long frame, RSize size, RSize originalSize) {
            if (!connected) {
                return;
            }
            int camera = firstCamera + channel;
            RRendererWrapper.getInstance().deliverFrame(camera, frame, size);
            Listener l = listener();
            if (l != null) {
                l.onFrameInfo(new FrameInfo(camera, originalSize));
            }
        }

        @Override
        public void onReceiveReceivingAudioFormat(RAudioFormat format) {
            audioFormat = format;
        }

        @Override
        public void onReceiveAudioData(byte[] data) {
            play(audioFormat, data);
        }

        @Override
        public void onAudioDisconnected(int reason) {
            if (reason != ENGINE_CLOSED) {
                stopAudio();
            }
        }
    }
}
