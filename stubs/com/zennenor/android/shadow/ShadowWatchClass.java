package com.zennenor.android.shadow;

import com.zennenor.android.rasmobile.DisconnectedReason;
import com.zennenor.android.redx.StandInDevice;
import com.zennenor.android.sdk.FrameInfoParameter;
import com.zennenor.android.sdk.FrameType;
import com.zennenor.android.sdk.util.PeerMemory;
import com.zennenor.android.sdk.watch.CallbackWatch;
import com.zennenor.android.sdk.watch.NetStatusParameter;
import com.zennenor.android.sdk.watch.WatchClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the native library of the older SDK's watch engine (sdk.watch.WatchClass): a
 * Robolectric shadow of WatchClass's native methods, registered in
 * src/test/resources/robolectric.properties (outside com.zennenor.android.sdk, so that it is not
 * instrumented itself). Natives it does not implement (reconnect, PTZ, colour, authority) keep
 * Robolectric's default answers (false, 0, null).
 *
 * The device is the engine stand-in's recorder, with its settings (com.zennenor.android.redx.
 * StandInDevice: account, cameras, titles, frame size and rate). connect succeeds when the
 * address is this machine (localhost or 127.x) and the user and password are the device's: then
 * CallbackWatch.onConnected and onStatusLoaded come (every camera active and not covert, titles
 * from CAMERA_TITLE), and the cameras in the camera list (all of them until setCameraList) stream
 * through onFrameLoaded: a solid colour per camera in the stand-in decoder's format
 * (ShadowDecoderClass), with the current time. Another address ends with onDisconnected reason
 * DisconnectedReason.UNREACHABLE, a wrong account with LOGIN_FAILED; disconnect ends with CLOSED.
 * connectDvrns: the DVRNS server must be this machine (else it returns DVRNS_UNREACHABLE) and the
 * DVR name the device's NAME (else DVR_NOT_FOUND); then it goes on as connect.
 * dropConnections() ends every connection with CLOSED, as when the device goes off the network.
 *
 * Each connection has its own thread; every callback comes on it, never on the UI thread, and
 * only the callbacks registered with registerCallback (one bit per CallbackWatch code) are made.
 */
@Implements(WatchClass.class)
public class ShadowWatchClass {
    private static final long CONNECT_DELAY_MS = 200;
    /** connect's answer when every channel is in use. */
    private static final int NO_FREE_CHANNEL = -3;
    private static final int[] CAMERA_COLOURS = {
        0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1, 0xFB8C00, 0x6D4C41
    };

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Set<ShadowWatchClass> engines = new CopyOnWriteArraySet<ShadowWatchClass>();

    private long handle;
    private volatile int callbackMask;
    private Session[] sessions = new Session[0]; // guarded by this

    /** Ends every connection of every engine with reason CLOSED, as when the device goes away. */
    public static void dropConnections() {
        for (ShadowWatchClass engine : engines) {
            Session[] current;
            synchronized (engine) {
                current = engine.sessions.clone();
                Arrays.fill(engine.sessions, null);
            }
            for (Session session : current) {
                if (session != null) {
                    session.close(DisconnectedReason.CLOSED);
                }
            }
        }
    }

    @Implementation
    protected long nativeInitialize() {
        handle = nextHandle.getAndIncrement();
        engines.add(this);
        return handle;
    }

    @Implementation
    protected void nativeStartup(long watchHandler, int max_channel) {
        synchronized (this) {
            sessions = new Session[max_channel];
        }
    }

    /** Ends the connections without callbacks. */
    @Implementation
    protected void nativeCleanup(long watchHandler) {
        synchronized (this) {
            for (Session session : sessions) {
                if (session != null) {
                    session.worker.shutdownNow();
                }
            }
            Arrays.fill(sessions, null);
        }
    }

    @Implementation
    protected void nativeFinalize(long watchHandler) {
        engines.remove(this);
    }

    @Implementation
    protected void nativeRegisterCallback(long watchHandler, int callback_mask) {
        callbackMask = callback_mask;
    }

    @Implementation
    protected int nativeConnect(long watchHandler, String siteName, String siteAddress, ByteBuffer userNameByte,
            String userPassword, int userPort) {
        return open(siteAddress, userNameByte, userPassword);
    }

    @Implementation
    protected int nativeConnectDvrns(long watchHandler, String siteName, String dvrnsAddress, String dvrName,
            ByteBuffer userName, String userPassword, int dvrnsPort) {
        if (!StandInDevice.isThisMachine(dvrnsAddress)) {
            return DisconnectedReason.DVRNS_UNREACHABLE;
        }
        if (dvrName == null || !dvrName.trim().equalsIgnoreCase(StandInDevice.NAME)) {
            return DisconnectedReason.DVR_NOT_FOUND;
        }
        // the DVRNS server gives the device's address: this machine
        return open("localhost", userName, userPassword);
    }

    @Implementation
    protected void nativeDisconnect(long watchHandler, int channel) {
        Session session;
        synchronized (this) {
            session = sessionAt(channel);
            if (session != null) {
                sessions[channel] = null;
            }
        }
        if (session != null) {
            session.close(DisconnectedReason.CLOSED);
        }
    }

    @Implementation
    protected boolean nativeIsConnecting(long watchHandler, int channel) {
        Session session = sessionOf(channel);
        return session != null && !session.connected;
    }

    @Implementation
    protected boolean nativeIsConnected(long watchHandler, int channel) {
        Session session = sessionOf(channel);
        return session != null && session.connected;
    }

    @Implementation
    protected boolean nativeSetCameraList(long watchHandler, int channel, boolean[] useCamera, int camera_count) {
        Session session = sessionOf(channel);
        if (session == null) {
            return false;
        }
        boolean[] cameras = new boolean[StandInDevice.CAMERA_COUNT];
        for (int i = 0; i < cameras.length && i < camera_count && i < useCamera.length; i++) {
            cameras[i] = useCamera[i];
        }
        session.cameras = cameras;
        return true;
    }

    @Implementation
    protected boolean nativeGetStatus(long watchHandler, int channel, NetStatusParameter netStatus) {
        Session session = sessionOf(channel);
        if (session == null || !session.connected) {
            return false;
        }
        fillStatus(netStatus);
        return true;
    }

    private synchronized Session sessionOf(int channel) {
        return sessionAt(channel);
    }

    private Session sessionAt(int channel) {
        return channel >= 0 && channel < sessions.length ? sessions[channel] : null;
    }

    /** Takes a free channel and starts connecting on it; returns the channel. */
    private int open(String address, ByteBuffer userName, String password) {
        Session session;
        synchronized (this) {
            int channel = Arrays.asList(sessions).indexOf(null);
            if (channel < 0) {
                return NO_FREE_CHANNEL;
            }
            session = new Session(channel);
            sessions[channel] = session;
        }
        session.start(address, cString(userName), password);
        return session.channel;
    }

    /** The bytes of a 0-terminated string in a buffer, without moving the buffer. */
    private static byte[] cString(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return Arrays.copyOf(bytes, end);
    }

    private static void fillStatus(NetStatusParameter status) {
        int count = StandInDevice.CAMERA_COUNT;
        status._cameraCount = count;
        status._sensorCount = 0;
        status._ptzAvailable = new byte[count];
        status._camStatus = new byte[count];
        status._covertLevel = new byte[count];
        status._szSiteDesc = StandInDevice.NAME.getBytes(StandardCharsets.UTF_8);
        status._szCameraDesc = new byte[count][];
        for (int camera = 0; camera < count; camera++) {
            status._camStatus[camera] = NetStatusParameter.CameraStatus.ACTIVE;
            status._covertLevel[camera] = NetStatusParameter.CovertLevel.NORMAL;
            status._szCameraDesc[camera] = String.format(StandInDevice.CAMERA_TITLE, camera + 1).getBytes(StandardCharsets.UTF_8);
        }
    }

    private boolean wants(int callback) {
        return (callbackMask & (1 << callback)) != 0;
    }

    /** One connection on one channel, with its thread. */
    private final class Session {
        final int channel;
        final ScheduledThreadPoolExecutor worker;
        volatile boolean connected = false;
        volatile boolean[] cameras;
        private boolean closed = false; // on the worker thread

        Session(int channel) {
            this.channel = channel;
            boolean[] all = new boolean[StandInDevice.CAMERA_COUNT];
            Arrays.fill(all, true);
            this.cameras = all;
            this.worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "WatchClass stand-in channel " + Session.this.channel);
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        void start(final String address, final byte[] user, final String password) {
            worker.schedule(new Runnable() {
                @Override
                public void run() {
                    login(address, user, password);
                }
            }, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        }

        /** Ends the connection on its thread and reports why, once. */
        void close(final int reason) {
            try {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        end(reason);
                    }
                });
            } catch (RejectedExecutionException e) {
                // already ended
            }
        }

        private void login(String address, byte[] user, String password) {
            if (closed) {
                return; // disconnected while connecting
            }
            if (!StandInDevice.isThisMachine(address)) {
                leave(DisconnectedReason.UNREACHABLE);
                return;
            }
            if (!Arrays.equals(user, StandInDevice.USER.getBytes(StandardCharsets.UTF_8))
                    || !StandInDevice.PASSWORD.equals(password)) {
                leave(DisconnectedReason.LOGIN_FAILED);
                return;
            }

            connected = true;
            if (wants(CallbackWatch.ONCONNECTED)) {
                try {
                    CallbackWatch.onConnected(handle, channel, StandInDevice.CAMERA_COUNT, StandInDevice.AUDIO ? 1 : 0,
                            StandInDevice.ALARM_OUTS);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (wants(CallbackWatch.STATUSLOADED)) {
                NetStatusParameter status = new NetStatusParameter();
                fillStatus(status);
                try {
                    CallbackWatch.onStatusLoaded(handle, status);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            worker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sendFrames();
                }
            }, 0, 1000 / StandInDevice.FRAMES_PER_SECOND, TimeUnit.MILLISECONDS);
        }

        /** The device refuses the connection: the channel is freed, then the reason reported. */
        private void leave(int reason) {
            synchronized (ShadowWatchClass.this) {
                if (sessionAt(channel) == this) {
                    sessions[channel] = null;
                }
            }
            end(reason);
        }

        private void end(int reason) {
            if (closed) {
                return;
            }
            closed = true;
            connected = false;
            worker.shutdown();
            if (wants(CallbackWatch.ONDISCONNECTED)) {
                try {
                    CallbackWatch.onDisconnected(handle, channel, reason);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        private void sendFrames() {
            if (closed || !wants(CallbackWatch.FRAMELOADED)) {
                return;
            }
            boolean[] selected = cameras;
            long now = System.currentTimeMillis() / 1000;
            for (int camera = 0; camera < selected.length; camera++) {
                if (!selected[camera]) {
                    continue;
                }
                int rgb = CAMERA_COLOURS[camera % CAMERA_COLOURS.length];
                long payload = PeerMemory.malloc(3);
                byte[] bytes = PeerMemory.block(payload);
                bytes[0] = (byte) (rgb >> 16);
                bytes[1] = (byte) (rgb >> 8);
                bytes[2] = (byte) rgb;

                FrameInfoParameter frame = new FrameInfoParameter();
                frame._hostcamera = camera;
                frame._lpBuffer = payload;
                frame._szBuffer = 3;
                frame._cxImage = StandInDevice.FRAME_WIDTH;
                frame._cyImage = StandInDevice.FRAME_HEIGHT;
                frame._decoder = ShadowDecoderClass.SOLID_COLOUR;
                frame._frameType = FrameType.I_FRAME;
                frame._tmTime = now;
                frame._fDisplay = true;
                try {
                    CallbackWatch.onFrameLoaded(handle, frame);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    PeerMemory.free(payload);
                }
            }
        }
    }
}
