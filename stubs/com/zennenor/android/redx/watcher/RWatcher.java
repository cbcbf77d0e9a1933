package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.StandInDevice;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PeerMemory;
import com.zennenor.android.redx.util.TimeConverter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the engine SDK's watcher: one session with a recorder, here always the stand-in
 * device (settings in StandInDevice, state shared by all sessions in DeviceState).
 *
 * connect() succeeds when the address is this machine (localhost or 127.x.x.x; for connection
 * type 1 the relay server set in RCore must be this machine too) and the user and password are
 * the device's; otherwise onDisconnected reports reason 2 (no device there) or 3 (wrong user or
 * password) with an RDisconnectInfo saying why. disconnect() ends with reason 1.
 *
 * Connected, the session reports onConnected and the device status (onStatusLoaded), then streams
 * live frames of every selected camera: a solid colour per camera, RGBA bytes (Bitmap ARGB_8888
 * order) in engine memory (PeerMemory), with the camera title and the time. seek/play switch the
 * session to playback of the device's recordings (see Recordings): frames then carry the recorded
 * time. Commands change the device state and the device answers with it: self-guard, siren,
 * alarm outputs and beep, PTZ (numbers in CommandMapper) and touch PTZ, audio, and two-factor
 * registration by phone id.
 *
 * Every session has its own thread; all listener calls come on it, never on the UI thread.
 */
public class RWatcher {
    // disconnect reasons
    private static final int CLOSED = 1;
    private static final int UNREACHABLE = 2;
    private static final int LOGIN_FAILED = 3;

    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private static final int SELF_GUARD_FEATURE = 105;
    private static final long CONNECT_DELAY_MS = 200;
    private static final long AUTO_FOCUS_MS = 500;
    private static final int AUDIO_RATE = 8000;
    private static final long AUDIO_BLOCK_MS = 100;

    private volatile RWatcherListener listener;
    private Session current; // guarded by this

    public RWatcher() {
    }

    public void setListener(RWatcherListener listener) {
        this.listener = listener;
    }

    /**
     * Starts connecting; the outcome arrives as onConnected or onDisconnected. connectOption,
     * serverId and serverKey are not used by the stand-in device. Returns 0, or -1 when this
     * watcher is already connecting or connected.
     */
    public int connect(final int connectionType, final String address, int port, final String userId,
            final String password, int connectOption, String serverId, String serverKey) {
        final Session s;
        synchronized (this) {
            if (current != null) {
                return -1;
            }
            s = new Session();
            current = s;
        }
        s.worker.schedule(new Runnable() {
            @Override
            public void run() {
                s.login(connectionType, address, userId, password);
            }
        }, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    /** Closes the session; onDisconnected(1, ...) follows. */
    public void disconnect() {
        final Session s;
        synchronized (this) {
            s = current;
            current = null;
        }
        if (s == null) {
            return;
        }
        try {
            s.worker.execute(new Runnable() {
                @Override
                public void run() {
                    s.close(CLOSED, null);
                }
            });
        } catch (RejectedExecutionException e) {
            // the session has closed already
        }
    }

    /** True when the connected device has the feature (ids in StandInDevice.FEATURES). */
    public boolean isFeatureSupported(int featureId) {
        if (connected() == null) {
            return false;
        }
        for (int feature : StandInDevice.FEATURES) {
            if (feature == featureId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Self-guard: 0 turns it on, 1 turns it off, 2 asks for the status, 4 asks to hear every
     * change, 3 stops that. The device answers with onReceiveSelfGuardStatus (1 on, 2 off).
     */
    public void sendSelfGuardCommand(final int command) {
        final Session s = connected();
        if (s == null || !isFeatureSupported(SELF_GUARD_FEATURE)) {
            return;
        }
        s.post(new Runnable() {
            @Override
            public void run() {
                DeviceState d = DeviceState.INSTANCE;
                switch (command) {
                    case 0:
                        d.setSelfGuard(DeviceState.GUARD_ON);
                        tellGuard(s);
                        break;
                    case 1:
                        d.setSelfGuard(DeviceState.GUARD_OFF);
                        tellGuard(s);
                        break;
                    case 2:
                        s.sendGuard(d.getSelfGuard());
                        break;
                    case 3:
                        d.watchGuard(s, false);
                        break;
                    case 4:
                        d.watchGuard(s, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** Sounds the siren for StandInDevice.SIREN_SECONDS; when it stops the device sends the self-guard status. */
    public void triggerSiren() {
        final Session s = connected();
        if (s == null || !isFeatureSupported(SELF_GUARD_FEATURE)) {
            return;
        }
        if (DeviceState.INSTANCE.startSiren(System.currentTimeMillis())) {
            s.postLater(new Runnable() {
                @Override
                public void run() {
                    s.sendGuard(DeviceState.INSTANCE.getSelfGuard());
                }
            }, StandInDevice.SIREN_SECONDS * 1000L);
        }
    }

    /** Switches alarm output index (from 0) on or off; every session gets the new status. */
    public boolean setAlarmOut(final int index, final boolean on) {
        Session s = connected();
        if (s == null || index < 0 || index >= StandInDevice.ALARM_OUTS) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                DeviceState.INSTANCE.setAlarmOut(index, on);
                tellStatus();
            }
        });
    }

    /** Switches the alarm beep on or off; every session gets the new status. */
    public boolean setAlarmBeep(final boolean on) {
        Session s = connected();
        if (s == null) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                DeviceState.INSTANCE.setAlarmBeep(on);
                tellStatus();
            }
        });
    }

    /**
     * A PTZ command for a camera (numbers in CommandMapper). Mode 0 does one step, mode 1 keeps
     * stepping until command 8. 17 (auto focus) reports onReceivePtzAutoFocusBegin/End. Every
     * session gets the new status. False for an unknown camera or command.
     */
    public boolean sendPtzCommand(final int channel, final int command, final int mode) {
        final Session s = connected();
        boolean known = (command >= 0 && command <= 8) || (command >= 10 && command <= 15) || command == 17
                || command == 20;
        if (s == null || !known || channel < 0 || channel >= StandInDevice.CAMERA_COUNT) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.ptz(channel, command, mode);
            }
        });
    }

    /**
     * Touch PTZ: start and stop put the camera in and out of PTZ mode; a move, in PTZ mode, turns
     * the camera by the drag (the whole view width is 90 degrees). False when a move cannot apply.
     */
    public boolean sendMotionCommand(final int channel, RMotionCommand command) {
        Session s = connected();
        if (s == null || command == null || channel < 0 || channel >= StandInDevice.CAMERA_COUNT) {
            return false;
        }
        if (command.getType() == RMotionCommand.MOVE) {
            RMotionCommand.Position[] p = command.getPositions();
            if (p.length < 2 || !DeviceState.INSTANCE.isPtzMode(channel)) {
                return false;
            }
            final double dx = p[1].getPoints()[0].getX() - p[0].getPoints()[0].getX();
            final double dy = p[1].getPoints()[0].getY() - p[0].getPoints()[0].getY();
            return s.post(new Runnable() {
                @Override
                public void run() {
                    DeviceState.INSTANCE.turn(channel, (int) Math.round(dx * 90), (int) Math.round(-dy * 90));
                    tellStatus();
                }
            });
        }
        final boolean on = command.getType() == RMotionCommand.START;
        return s.post(new Runnable() {
            @Override
            public void run() {
                DeviceState.INSTANCE.setPtzMode(channel, on);
                tellStatus();
            }
        });
    }

    /** Which cameras stream frames (all of them after connecting); missing entries count as off. */
    public boolean selectCameras(boolean[] cameras) {
        final Session s = connected();
        if (s == null || cameras == null) {
            return false;
        }
        final boolean[] selection = Arrays.copyOf(cameras, StandInDevice.CAMERA_COUNT);
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.selected = selection;
            }
        });
    }

    /** Starts receiving the camera's audio: format, onAudioConnected, then data every 100 ms. */
    public boolean startAudio(final int channel) {
        final Session s = connected();
        if (s == null || !StandInDevice.AUDIO || channel < 0 || channel >= StandInDevice.CAMERA_COUNT) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.startAudio(channel);
            }
        });
    }

    /** Stops the audio; onAudioDisconnected(1) follows. */
    public void stopAudio() {
        final Session s = connected();
        if (s == null) {
            return;
        }
        s.post(new Runnable() {
            @Override
            public void run() {
                s.stopAudio(CLOSED);
            }
        });
    }

    /** Fills in the bytes this session has received; false when there is no session. */
    public boolean getNetworkUsage(RNetworkUsage usage) {
        Session s;
        synchronized (this) {
            s = current;
        }
        if (s == null || usage == null) {
            return false;
        }
        usage.setTotalBytes(s.totalBytes);
        return true;
    }

    /**
     * Registers the phone for two-factor authentication. The answer
     * onReceiveTwoFactorAuthenticationRegisterResult(result, registerResult) is (1, 1) registered,
     * (1, 2) registered already, (0, 3) the device has no two-factor authentication, (0, 0) no id.
     */
    public boolean requestTwoFactorAuthenticationRegister(final String deviceId) {
        final Session s = connected();
        if (s == null) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                int result = 1;
                int registerResult;
                if (!StandInDevice.TWO_FACTOR) {
                    result = 0;
                    registerResult = 3;
                } else if (deviceId == null || deviceId.isEmpty()) {
                    result = 0;
                    registerResult = 0;
                } else {
                    registerResult = DeviceState.INSTANCE.registerPhone(deviceId) ? 1 : 2;
                }
                RWatcherListener l = listener;
                if (l != null) {
                    l.onReceiveTwoFactorAuthenticationRegisterResult(result, registerResult);
                }
            }
        });
    }

    /**
     * Checks the phone's two-factor registration. The answer
     * onReceiveTwoFactorAuthenticationVerificationResult(1, verificationResult) has 2 registered,
     * 1 not registered, 3 the device has no two-factor authentication.
     */
    public boolean requestTwoFactorAuthenticationVerification(final String deviceId) {
        final Session s = connected();
        if (s == null) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                int verificationResult;
                if (!StandInDevice.TWO_FACTOR) {
                    verificationResult = 3;
                } else {
                    verificationResult = deviceId != null && DeviceState.INSTANCE.isPhoneRegistered(deviceId) ? 2 : 1;
                }
                RWatcherListener l = listener;
                if (l != null) {
                    l.onReceiveTwoFactorAuthenticationVerificationResult(1, verificationResult);
                }
            }
        });
    }

    /** The dates the device has recordings on, oldest first (none when not connected). */
    public RDate[] getRecordedDates() {
        return connected() == null ? new RDate[0] : Recordings.dates();
    }

    /** 24 flags, true for each hour of the date with recordings. */
    public boolean[] getRecordedHours(RDate date) {
        return connected() == null || date == null ? new boolean[24] : Recordings.hours(date);
    }

    /** The events recorded on the date, in time order. */
    public REvent[] getEvents(RDate date) {
        return connected() == null || date == null ? new REvent[0] : Recordings.events(date);
    }

    /**
     * Switches to playback, paused at the time: one frame of each selected camera for that time
     * follows, then the status. False when nothing is recorded at that time.
     */
    public boolean seek(RDateTime time) {
        final Session s = connected();
        if (s == null || time == null) {
            return false;
        }
        final long t = TimeConverter.toMillis(time);
        if (!Recordings.isRecorded(t)) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.playback = true;
                s.playing = false;
                s.playTime = t;
                s.sendFrames(t);
                s.sendStatus();
            }
        });
    }

    /**
     * Plays the recordings from the time. speed is in tenths of real time and its sign is the
     * direction: 10 normal, 5 half, 40 four times, -10 backwards. Playback pauses (status
     * isPlaying false) where the recordings end. False when nothing is recorded at that time.
     */
    public boolean play(RDateTime from, final int speed) {
        final Session s = connected();
        if (s == null || from == null || speed == 0) {
            return false;
        }
        final long t = TimeConverter.toMillis(from);
        if (!Recordings.isRecorded(t)) {
            return false;
        }
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.playback = true;
                s.playing = true;
                s.playTime = t;
                s.playSpeed = speed;
                s.lastTick = System.currentTimeMillis();
                s.sendStatus();
            }
        });
    }

    /** Pauses playback at the current frame. */
    public void pause() {
        final Session s = connected();
        if (s == null) {
            return;
        }
        s.post(new Runnable() {
            @Override
            public void run() {
                if (s.playback && s.playing) {
                    s.playing = false;
                    s.sendStatus();
                }
            }
        });
    }

    private synchronized Session connected() {
        return current != null && current.state == CONNECTED ? current : null;
    }

    /** The self-guard changed: the session that changed it and every session watching hear it. */
    private static void tellGuard(Session changer) {
        final int status = DeviceState.INSTANCE.getSelfGuard();
        List<Session> targets = DeviceState.INSTANCE.guardWatchers();
        if (!targets.contains(changer)) {
            targets.add(changer);
        }
        for (final Session t : targets) {
            t.post(new Runnable() {
                @Override
                public void run() {
                    t.sendGuard(status);
                }
            });
        }
    }

    /** The device state changed: every connected session gets the status. */
    private static void tellStatus() {
        for (final Session t : DeviceState.INSTANCE.sessions()) {
            t.post(new Runnable() {
                @Override
                public void run() {
                    t.sendStatus();
                }
            });
        }
    }

    /** A solid frame of the camera's colour, RGBA bytes per pixel. */
    private static byte[] solidFrame(int camera, RSize size) {
        int rgb = cameraColour(camera);
        byte r = (byte) (rgb >> 16);
        byte g = (byte) (rgb >> 8);
        byte b = (byte) rgb;
        byte[] frame = new byte[size.getWidth() * size.getHeight() * 4];
        for (int i = 0; i < frame.length; i += 4) {
            frame[i] = r;
            frame[i + 1] = g;
            frame[i + 2] = b;
            frame[i + 3] = (byte) 0xFF;
        }
        return frame;
    }

    /** Cameras get hues spread evenly round the colour wheel. */
    private static int cameraColour(int camera) {
        float h = camera * 6f / StandInDevice.CAMERA_COUNT;
        int sector = (int) h;
        float f = h - sector;
        float v = 0.9f;
        float p = v * 0.2f;
        float q = v * (1 - 0.8f * f);
        float t = v * (1 - 0.8f * (1 - f));
        float r, g, b;
        switch (sector % 6) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** One connection: its thread, and the fields used on that thread. */
    final class Session {
        final ScheduledThreadPoolExecutor worker;
        volatile int state = CONNECTING;
        volatile long totalBytes;

        private String address;
        private RString[] titles;
        private long[] frames;
        private RSize frameSize;
        private RSize originalSize;
        private int[] held;
        boolean[] selected;
        private ScheduledFuture<?> ticker;
        private ScheduledFuture<?> audio;
        private int audioChannel;
        private long audioSamples;
        boolean playback;
        boolean playing;
        long playTime;
        int playSpeed;
        long lastTick;

        Session() {
            worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "RWatcher session");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        }

        /** Runs the task on this session's thread while it stays connected; false when closed. */
        boolean post(final Runnable task) {
            return postLater(task, 0);
        }

        boolean postLater(final Runnable task, long delayMs) {
            if (state != CONNECTED) {
                return false;
            }
            try {
                worker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (state == CONNECTED) {
                            task.run();
                        }
                    }
                }, delayMs, TimeUnit.MILLISECONDS);
                return true;
            } catch (RejectedExecutionException e) {
                return false;
            }
        }

        void login(int connectionType, String address, String userId, String password) {
            if (state != CONNECTING) {
                return;
            }
            RCore core = RCore.getInstance();
            if (!StandInDevice.isThisMachine(address)) {
                close(UNREACHABLE, new RDisconnectInfo("No recorder answers at " + address
                        + ": the stand-in device is on this machine only (localhost or 127.x.x.x)."));
                return;
            }
            if (connectionType == 1 && !StandInDevice.isThisMachine(core.getRelayServer())) {
                close(UNREACHABLE, new RDisconnectInfo("The relay server " + core.getRelayServer()
                        + " does not answer: the stand-in relay is on this machine only."));
                return;
            }
            if (!StandInDevice.USER.equals(userId) || !StandInDevice.PASSWORD.equals(password)) {
                close(LOGIN_FAILED, new RDisconnectInfo("Wrong user or password for user " + userId + " at " + address + "."));
                return;
            }

            int count = StandInDevice.CAMERA_COUNT;
            this.address = address;
            titles = new RString[count];
            originalSize = new RSize(StandInDevice.FRAME_WIDTH, StandInDevice.FRAME_HEIGHT);
            RSize render = core.getRenderSize();
            frameSize = render != null && render.getWidth() > 0 && render.getHeight() > 0 ? render : originalSize;
            frames = new long[count];
            for (int i = 0; i < count; i++) {
                titles[i] = new RString(String.format(StandInDevice.CAMERA_TITLE, i + 1));
                frames[i] = PeerMemory.wrap(solidFrame(i, frameSize));
            }
            held = new int[count];
            Arrays.fill(held, -1);
            selected = new boolean[count];
            Arrays.fill(selected, true);

            state = CONNECTED;
            core.sessionOpened(address);
            DeviceState.INSTANCE.join(this);
            RWatcherListener l = listener;
            if (l != null) {
                l.onConnected();
            }
            sendStatus();
            long period = 1000L / Math.max(1, StandInDevice.FRAMES_PER_SECOND);
            ticker = worker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, period, period, TimeUnit.MILLISECONDS);
        }

        /** Ends the session (on its thread) and reports the reason, once. */
        void close(int reason, RDisconnectInfo info) {
            if (state == IDLE) {
                return;
            }
            boolean wasConnected = state == CONNECTED;
            state = IDLE;
            synchronized (RWatcher.this) {
                if (current == this) {
                    current = null;
                }
            }
            if (wasConnected) {
                ticker.cancel(false);
                stopAudio(reason);
                for (long frame : frames) {
                    PeerMemory.free(frame);
                }
                DeviceState.INSTANCE.leave(this);
                RCore.getInstance().sessionClosed(address);
            }
            worker.shutdown();
            RCore.getInstance().log("session ended, reason " + reason + (info != null ? ": " + info : ""));
            RWatcherListener l = listener;
            if (l != null) {
                l.onDisconnected(reason, wasConnected ? (1 << frames.length) - 1 : 0, info);
            }
        }

        void tick() {
            if (state != CONNECTED) {
                return;
            }
            for (int i = 0; i < held.length; i++) {
                if (held[i] >= 0) {
                    DeviceState.INSTANCE.step(i, held[i]);
                }
            }
            long now = System.currentTimeMillis();
            if (!playback) {
                sendFrames(now);
                return;
            }
            if (!playing) {
                return;
            }
            long next = playTime + (now - lastTick) * playSpeed / 10;
            lastTick = now;
            if (!Recordings.isRecorded(next)) {
                playing = false;
                sendStatus();
                return;
            }
            playTime = next;
            sendFrames(next);
        }

        void sendFrames(long time) {
            RDateTime t = TimeConverter.toTime(time);
            int bytes = frameSize.getWidth() * frameSize.getHeight() * 4;
            for (int i = 0; i < frames.length; i++) {
                if (!selected[i]) {
                    continue;
                }
                count(bytes);
                RWatcherListener l = listener;
                if (l != null) {
                    l.onFrameLoaded(i, titles[i], t, frames[i], frameSize, originalSize);
                }
            }
        }

        void sendStatus() {
            DeviceState d = DeviceState.INSTANCE;
            RStatus status = new RStatus(titles, d.getAlarmOuts(), d.isAlarmBeepOn(), StandInDevice.AUDIO,
                    d.getPtz(), d.getPtzModes(), playback && playing);
            RWatcherListener l = listener;
            if (l != null) {
                l.onStatusLoaded(status);
            }
        }

        void sendGuard(int status) {
            RWatcherListener l = listener;
            if (l != null) {
                l.onReceiveSelfGuardStatus(status);
            }
        }

        void ptz(final int channel, int command, int mode) {
            DeviceState d = DeviceState.INSTANCE;
            if (command == 17) {
                RWatcherListener l = listener;
                if (l != null) {
                    l.onReceivePtzAutoFocusBegin(channel);
                }
                // the lens focuses for the current zoom
                d.setPtz(channel, DeviceState.FOCUS, d.getPtz()[channel][DeviceState.ZOOM]);
                postLater(new Runnable() {
                    @Override
                    public void run() {
                        RWatcherListener l = listener;
                        if (l != null) {
                            l.onReceivePtzAutoFocusEnd(channel);
                        }
                        tellStatus();
                    }
                }, AUTO_FOCUS_MS);
                return;
            }
            if (command == 8) {
                held[channel] = -1;
            } else if (command == 20) {
                held[channel] = -1;
                d.home(channel);
            } else {
                d.step(channel, command);
                held[channel] = mode == 1 ? command : -1;
            }
            tellStatus();
        }

        void startAudio(int channel) {
            if (audio != null) {
                audio.cancel(false);
            }
            audioChannel = channel;
            RWatcherListener l = listener;
            if (l != null) {
                l.onReceiveReceivingAudioFormat(new RAudioFormat(AUDIO_RATE, 16, 1));
                l.onAudioConnected();
            }
            audio = worker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTED) {
                        sendAudio();
                    }
                }
            }, 0, AUDIO_BLOCK_MS, TimeUnit.MILLISECONDS);
        }

        void stopAudio(int reason) {
            if (audio == null) {
                return;
            }
            audio.cancel(false);
            audio = null;
            RWatcherListener l = listener;
            if (l != null) {
                l.onAudioDisconnected(reason);
            }
        }

        /** 100 ms of a tone, 16-bit little-endian mono; each camera has its own pitch. */
        private void sendAudio() {
            int samples = (int) (AUDIO_RATE * AUDIO_BLOCK_MS / 1000);
            double hz = 300 + 100 * audioChannel;
            byte[] pcm = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * hz * (audioSamples + i) / AUDIO_RATE));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            audioSamples += samples;
            count(pcm.length);
            RWatcherListener l = listener;
            if (l != null) {
                l.onReceiveAudioData(pcm);
            }
        }

        private void count(int bytes) {
            totalBytes += bytes;
            RCore.getInstance().countBytes(address, bytes);
        }
    }

    /**
     * Push-to-talk: the phone's PCM audio for the camera's speaker (16-bit mono, 8000 Hz). The
     * stand-in device plays nothing; it counts the bytes. False when not connected or for an
     * unknown camera.
     */
    public boolean sendAudioData(int channel, byte[] pcm) {
        final Session s = connected();
        if (s == null || pcm == null || !StandInDevice.AUDIO || channel < 0 || channel >= StandInDevice.CAMERA_COUNT) {
            return false;
        }
        final int bytes = pcm.length;
        return s.post(new Runnable() {
            @Override
            public void run() {
                s.count(bytes);
            }
        });
    }
}
