package com.zennenor.android.rasmobile.redx;

import android.os.Bundle;
import android.os.Parcelable;

import com.zennenor.android.rasmobile.data.SearchEvent;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The search (recorded video) session of the search screens, over an engine RWatcher in playback.
 *
 * open connects to the site; once the device status is in, the listener hears onSearchReady with
 * the camera count (or onNoRecordedData when the device has no recordings). The position is a
 * recorded date and time: it starts at the DATE_TIME extra (an RDateTime) when that is recorded,
 * otherwise on the latest recorded date. Selecting cameras, seeking, stepping and skipping show
 * the recorded frame of each selected camera at the position, paused; play and fast play stream
 * from it at a speed (tenths of real time, negative backward). Frames go to the renderer
 * (RRendererWrapper) and to the listener as SearchEvents. Listener calls are run on the UI
 * thread (through its postToUi), except postToUi itself.
 */
public class RSearcherWrapper implements RWatcherListener {
    private static final String TAG = "RSearcherWrapper";
    private static RSearcherWrapper instance = null;

    private static final long STEP_MILLIS = 1000;
    private static final int NORMAL_SPEED = 10;
    private static final int FAST_SPEED = 20;
    private static final long REDRAW_MILLIS = 500;

    // what a status from the device answers
    private static final int SCENE = 0;
    private static final int SCENE_COMMAND = 1;
    private static final int SCENE_READY = 2;
    private static final int PLAY = 3;
    private static final int PAUSE = 4;

    private RWatcher watcher = null;
    private volatile SearchListener listener = null;
    private final Status status = new Status();

    private SiteInfo site = null;
    private RDateTime startTime = null;
    private boolean connecting = false;
    private boolean connected = false;
    private boolean closing = false;
    private boolean ready = false;

    private String[] cameraNames = new String[0];
    private RDate[] recordedDates = new RDate[0];
    private RDate currentDate = null;
    private REvent[] events = new REvent[0];
    private long position = 0;
    private boolean playing = false;
    private boolean[] receivedFrames = new boolean[0];
    private boolean[] startPending = new boolean[0];
    private boolean[] selected = new boolean[0];
    private long[] lastFrames = new long[0];
    private RSize[] lastSizes = new RSize[0];
    private ScheduledExecutorService redraw = null;
    private final Deque<Integer> expected = new ArrayDeque<Integer>();

    /**
     * What the search screen hears from the session.
     */
    public interface SearchListener {
        /** The session ended; reason 1 is an ordinary close. */
        void onSearchDisconnected(int reason, int code, RDisconnectInfo info);

        /** The device asks for two-factor authentication: the phone is not registered with it. */
        void onTwoFactorRequired(int rc, int min);

        /** Playback has paused as asked. */
        void onStreamUpdated(int param);

        /** The date asked for with a scene report is shown. */
        void onSceneReady(int param);

        void onSearchReady(int cameraCount);

        /** The first frame of the camera after a move or play. */
        void onStreamStarted(int camera);

        void onTextureUpdateFailed(int camera);

        void onFrameReceived(SearchEvent event);

        /** Nothing is recorded on the date asked for. */
        void onNoRecordedDataAt(RDate date);

        /** Runs the task on the UI thread. */
        void postToUi(Runnable runnable);

        /** The device has no recordings at all. */
        void onNoRecordedData();

        void onSearchNotSupported();

        /** The session is connected and the search is ready to stream. */
        void onStreamReady();

        /** A date change has been answered. */
        void onStreamCommand();

        /** Nothing is recorded where the position was asked to go, or playback ran out. */
        void onNoData();

        void onStreamIdle();
    }

    /**
     * What the session knows about the search: the site, cameras, recorded dates, the hours and
     * events of the current date, and which cameras sent a frame for the last move.
     */
    public class Status {
        public SiteInfo getSiteInfo() {
            synchronized (RSearcherWrapper.this) {
                return site;
            }
        }

        /** The recorded dates, oldest first; none before the session is ready. */
        public RDate[] getRecordedDates() {
            synchronized (RSearcherWrapper.this) {
                return recordedDates.clone();
            }
        }

        /** 24 flags for the current date, true for each hour with recordings. */
        public boolean[] getRecordedHours() {
            RWatcher w;
            RDate date;
            synchronized (RSearcherWrapper.this) {
                w = watcher;
                date = currentDate;
            }
            return w == null || date == null ? new boolean[24] : w.getRecordedHours(date);
        }

        /** The events of the current date in time order; moveToEvent takes an index into them. */
        public REvent[] getEvents() {
            synchronized (RSearcherWrapper.this) {
                return events.clone();
            }
        }

        public String[] getCameraNames() {
            synchronized (RSearcherWrapper.this) {
                return cameraNames.clone();
            }
        }

        /** One flag per camera: true when it sent a frame since the last move. */
        public boolean[] getReceivedFrames() {
            synchronized (RSearcherWrapper.this) {
                return receivedFrames.clone();
            }
        }
    }

    public static synchronized RSearcherWrapper getInstance() {
        if (instance == null) {
            instance = new RSearcherWrapper();
        }
        return instance;
    }

    /** Gets the engine session ready; open can follow. */
    public synchronized void initialize() {
        if (watcher == null) {
            watcher = new RWatcher();
            watcher.setListener(this);
        }
    }

    /** Ends the session, if any, and gives up the engine session. */
    public void release() {
        stopRedraw();
        RWatcher w;
        synchronized (this) {
            w = watcher;
            watcher = null;
            connecting = false;
            connected = false;
            ready = false;
            expected.clear();
        }
        if (w != null) {
            w.disconnect();
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to the site; extras may hold DATE_TIME (RDateTime), where the search starts.
     * Returns 0, or a negative value when the session cannot start.
     */
    public int open(SiteInfo site, Bundle extras) {
        RWatcher w;
        synchronized (this) {
            if (watcher == null || site == null) {
                return -1;
            }
            w = watcher;
            this.site = site;
            Parcelable start = extras != null ? extras.getParcelable("DATE_TIME") : null;
            startTime = start instanceof RDateTime ? (RDateTime) start : null;
            connecting = true;
            connected = false;
            closing = false;
            ready = false;
            playing = false;
            cameraNames = new String[0];
            recordedDates = new RDate[0];
            currentDate = null;
            events = new REvent[0];
            expected.clear();
        }
        int rc = w.connect(site.getConnectionType(), site.getAddress(), site.getPort(), site.getUserId(),
                site.getPassword(), site.getConnectOption(), site.getServerId(), site.getServerKey());
        if (rc < 0) {
            synchronized (this) {
                connecting = false;
            }
        }
        return rc;
    }

    /** Ends the session; onSearchDisconnected with reason 1 follows. */
    public void close() {
        RWatcher w;
        synchronized (this) {
            w = watcher;
            if (connecting || connected) {
                closing = true;
            }
            playing = false;
        }
        if (w != null) {
            w.disconnect();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized boolean isClosing() {
        return closing;
    }

    public synchronized int getCameraCount() {
        return cameraNames.length;
    }

    /** True when a recorded date has events of the type (1 is motion). */
    public boolean hasRecordings(int eventType) {
        RWatcher w;
        RDate[] dates;
        synchronized (this) {
            w = watcher;
            dates = recordedDates;
        }
        if (w == null) {
            return false;
        }
        for (RDate date : dates) {
            for (REvent event : w.getEvents(date)) {
                if (event.getType() == eventType) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getNetworkUsage(RNetworkUsage usage) {
        RWatcher w;
        synchronized (this) {
            w = watcher;
        }
        return w != null && w.getNetworkUsage(usage);
    }

    public Status getStatus() {
        return status;
    }

    // ---- camera selection

    /** Only this camera streams; a paused search shows its frame at the position. */
    public void selectCamera(int camera) {
        boolean[] cameras;
        synchronized (this) {
            cameras = new boolean[cameraNames.length];
        }
        if (camera >= 0 && camera < cameras.length) {
            cameras[camera] = true;
        }
        selectCameras(cameras);
    }

    /** The cameras that stream; a paused search shows their frames at the position. */
    public void selectCameras(boolean[] cameras) {
        RWatcher w;
        boolean showScene;
        synchronized (this) {
            w = connectedWatcher();
            if (w == null || cameras == null) {
                return;
            }
            selected = cameras.clone();
            showScene = !playing;
        }
        w.selectCameras(cameras);
        if (showScene) {
            showScene(currentPosition(), SCENE);
        }
    }

    // ---- transport

    /** Plays at normal speed from the position. */
    public void play() {
        startPlay(currentPosition(), NORMAL_SPEED);
    }

    /**
     * Plays the recorded frames of the selected cameras at the time of day on the current date
     * once, and stays paused there: what a screen shows again after its page has changed.
     */
    public void play(RTime time) {
        long at;
        synchronized (this) {
            if (currentDate == null || time == null) {
                return;
            }
            at = millisOf(currentDate, time.getHour(), time.getMinute(), time.getSecond());
        }
        showScene(at, SCENE);
    }

    public void pause() {
        synchronized (this) {
            RWatcher w = connectedWatcher();
            if (w == null || !playing) {
                return;
            }
            playing = false;
            expected.add(PAUSE);
            w.pause();
        }
    }

    /** Plays forward at double speed from the position. */
    public void fastForward() {
        startPlay(currentPosition(), FAST_SPEED);
    }

    /** Plays backward at double speed from the position. */
    public void fastBackward() {
        startPlay(currentPosition(), -FAST_SPEED);
    }

    /**
     * Changes the speed of the playing video, in tenths of real time (5 half, 10 normal, 20
     * double...); a negative value plays backward. Nothing happens while paused.
     */
    public void setSpeed(int value) {
        boolean restart;
        synchronized (this) {
            restart = playing && value != 0;
        }
        if (restart) {
            startPlay(currentPosition(), value);
        }
    }

    /** Shows the frames one second later. */
    public void stepForward() {
        moveTo(currentPosition() + STEP_MILLIS, SCENE);
    }

    /** Shows the frames one second earlier. */
    public void stepBackward() {
        moveTo(currentPosition() - STEP_MILLIS, SCENE);
    }

    /** Goes to the last recorded moment of the current date. */
    public void skipForward() {
        RDate date;
        synchronized (this) {
            date = currentDate;
        }
        moveTo(lastRecordedTime(date), SCENE);
    }

    /** Goes to the first recorded moment of the current date. */
    public void skipBackward() {
        RDate date;
        synchronized (this) {
            date = currentDate;
        }
        moveTo(firstRecordedTime(date), SCENE);
    }

    // ---- position

    /** Shows the frames at the date and time, paused; a time without recordings is ignored. */
    public void seekTo(RDateTime time) {
        if (time == null) {
            return;
        }
        showScene(TimeConverter.toMillis(time), SCENE);
    }

    /**
     * Goes to the first recording of the date. With reportScene the listener then hears
     * onSceneReady, otherwise onStreamCommand; a date without recordings gives onNoRecordedDataAt.
     */
    public void moveToDate(final RDate date, boolean reportScene) {
        if (date == null || connectedWatcher() == null) {
            return;
        }
        long first = firstRecordedTime(date);
        if (first < 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    SearchListener l = listener;
                    if (l != null) {
                        l.onNoRecordedDataAt(date);
                        l.onStreamCommand();
                    }
                }
            });
            return;
        }
        moveTo(first, reportScene ? SCENE_READY : SCENE_COMMAND);
    }

    /** Goes to the time of day on the current date. */
    public void moveToTime(RTime time) {
        long to;
        synchronized (this) {
            if (currentDate == null || time == null) {
                return;
            }
            to = millisOf(currentDate, time.getHour(), time.getMinute(), time.getSecond());
        }
        moveTo(to, SCENE);
    }

    /** Goes to the time of the event (an index into getStatus().getEvents()). */
    public void moveToEvent(int eventIndex) {
        REvent event;
        synchronized (this) {
            if (eventIndex < 0 || eventIndex >= events.length) {
                return;
            }
            event = events[eventIndex];
        }
        moveTo(TimeConverter.toMillis(event.getTime()), SCENE);
    }

    // ---- camera commands

    /** A camera command (0-7 moves, 8 stop); repeat 1 keeps it going until the stop. */
    public boolean sendCommand(int camera, int command, int repeat) {
        RWatcher w = connectedWatcher();
        return w != null && w.sendPtzCommand(camera, command, repeat);
    }

    /** A step command (10 zoom out, 11 zoom in, 17 its release); repeat 1 keeps it going. */
    public boolean sendStep(int camera, int command, int repeat) {
        RWatcher w = connectedWatcher();
        return w != null && w.sendPtzCommand(camera, command, repeat);
    }

    /** Touch PTZ to the camera. A stop also puts the camera's panes back to their plain view. */
    public boolean sendMotion(int camera, RMotionCommand command) {
        if (command != null && command.getType() == RMotionCommand.STOP) {
            RRendererWrapper.getInstance().resetZoom(camera);
        }
        RWatcher w = connectedWatcher();
        return w != null && w.sendMotionCommand(camera, command);
    }

    // ---- inside

    private synchronized RWatcher connectedWatcher() {
        return connected ? watcher : null;
    }

    private synchronized long currentPosition() {
        return position;
    }

    /** Plays from the time; nothing recorded there gives onNoData. */
    private void startPlay(long from, int playSpeed) {
        boolean started;
        synchronized (this) {
            RWatcher w = connectedWatcher();
            if (w == null) {
                return;
            }
            started = w.play(TimeConverter.toTime(from), playSpeed);
            if (started) {
                playing = true;
                position = from;
                Arrays.fill(receivedFrames, false);
                Arrays.fill(startPending, true);
                expected.add(PLAY);
            }
        }
        if (!started) {
            notifyNoData();
        }
    }

    /** A move the listener hears about: nothing recorded there gives onNoData. */
    private void moveTo(long to, int answer) {
        synchronized (this) {
            Arrays.fill(startPending, true);
        }
        if (to < 0 || !showScene(to, answer)) {
            notifyNoData();
        }
    }

    /** Shows the frames of the selected cameras at the time, paused; false when not recorded. */
    private boolean showScene(long time, int answer) {
        RWatcher w;
        synchronized (this) {
            w = connectedWatcher();
            if (w == null) {
                return false;
            }
            if (!w.seek(TimeConverter.toTime(time))) {
                return false;
            }
            playing = false;
            position = time;
            setCurrentDate(TimeConverter.toDate(time));
            Arrays.fill(receivedFrames, false);
            expected.add(answer);
        }
        return true;
    }

    private void setCurrentDate(RDate date) {
        if (currentDate == null || currentDate.getYear() != date.getYear()
                || currentDate.getMonth() != date.getMonth() || currentDate.getDay() != date.getDay()) {
            currentDate = date;
            events = watcher != null ? watcher.getEvents(date) : new REvent[0];
        }
    }

    private static long millisOf(RDate date, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay(), hour, minute, second);
        return c.getTimeInMillis();
    }

    /** The start of the first recorded hour of the date, or -1. */
    private long firstRecordedTime(RDate date) {
        RWatcher w = connectedWatcher();
        if (w == null || date == null) {
            return -1;
        }
        boolean[] hours = w.getRecordedHours(date);
        for (int h = 0; h < hours.length; h++) {
            if (hours[h]) {
                return millisOf(date, h, 0, 0);
            }
        }
        return -1;
    }

    /** The last recorded second of the date (not later than a second ago), or -1. */
    private long lastRecordedTime(RDate date) {
        RWatcher w = connectedWatcher();
        if (w == null || date == null) {
            return -1;
        }
        boolean[] hours = w.getRecordedHours(date);
        for (int h = hours.length - 1; h >= 0; h--) {
            if (hours[h]) {
                long end = millisOf(date, h, 59, 59);
                return Math.min(end, System.currentTimeMillis() - 1000);
            }
        }
        return -1;
    }

    /** Where the search starts: the DATE_TIME extra when recorded, else the latest recorded date. */
    private long startPosition() {
        RDateTime start;
        RDate[] dates;
        synchronized (this) {
            start = startTime;
            dates = recordedDates;
        }
        if (start != null) {
            long t = TimeConverter.toMillis(start);
            RWatcher w = connectedWatcher();
            boolean[] hours = w != null ? w.getRecordedHours(start.getDate()) : new boolean[24];
            if (hours[start.getTime().getHour()] && t <= System.currentTimeMillis()) {
                return t;
            }
        }
        return dates.length == 0 ? -1 : firstRecordedTime(dates[dates.length - 1]);
    }

    /**
     * While paused, the last frames of the selected cameras go to the renderer again every
     * REDRAW_MILLIS, as a renderer keeps drawing a paused picture; a snapshot takes the next
     * frame drawn.
     */
    private synchronized void startRedraw() {
        stopRedraw();
        redraw = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        redraw.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                redrawPaused();
            }
        }, REDRAW_MILLIS, REDRAW_MILLIS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopRedraw() {
        if (redraw != null) {
            redraw.shutdownNow();
            redraw = null;
        }
    }

    private void redrawPaused() {
        long[] frames;
        RSize[] sizes;
        boolean[] cameras;
        synchronized (this) {
            if (!connected || playing) {
                return;
            }
            frames = lastFrames.clone();
            sizes = lastSizes.clone();
            cameras = selected.clone();
        }
        for (int i = 0; i < frames.length && i < cameras.length; i++) {
            if (cameras[i] && frames[i] != 0 && sizes[i] != null) {
                RRendererWrapper.getInstance().deliverFrame(i, frames[i], sizes[i]);
            }
        }
    }

    /** Runs the task on the UI thread through the listener; false when there is no listener. */
    private boolean post(Runnable task) {
        SearchListener l = listener;
        if (l == null) {
            return false;
        }
        l.postToUi(task);
        return true;
    }

    private void notifyNoData() {
        post(new Runnable() {
            @Override
            public void run() {
                SearchListener l = listener;
                if (l != null) {
                    l.onNoData();
                }
            }
        });
    }

    // ---- engine session

    @Override
    public void onConnected() {
        final boolean checkTwoFactor;
        RWatcher w;
        synchronized (this) {
            connecting = false;
            connected = true;
            w = watcher;
            checkTwoFactor = site != null && site.isTfaSupported();
        }
        if (w == null) {
            return;
        }
        // no camera streams live; the search selects its cameras once playback has started
        w.selectCameras(new boolean[0]);
        if (checkTwoFactor) {
            w.requestTwoFactorAuthenticationVerification(RCore.getInstance().getTwoFactorId());
        }
    }

    @Override
    public void onStatusLoaded(RStatus deviceStatus) {
        boolean first;
        synchronized (this) {
            first = !ready && connected;
            if (first) {
                ready = true;
                int count = deviceStatus.getCameraCount();
                cameraNames = new String[count];
                for (int i = 0; i < count; i++) {
                    cameraNames[i] = deviceStatus.getCameraTitle(i).toString();
                }
                receivedFrames = new boolean[count];
                startPending = new boolean[count];
                selected = new boolean[count];
                lastFrames = new long[count];
                lastSizes = new RSize[count];
                recordedDates = watcher != null ? watcher.getRecordedDates() : new RDate[0];
            }
        }
        if (first) {
            onSearchOpened();
            return;
        }

        Integer answer;
        boolean ranOut = false;
        synchronized (this) {
            answer = expected.poll();
            if (answer == null || answer == PLAY) {
                ranOut = playing && !deviceStatus.isPlaying();
                if (ranOut) {
                    playing = false;
                }
            } else if (answer == PAUSE) {
                playing = false;
            }
        }
        if (ranOut) {
            notifyNoData();
            return;
        }
        if (answer == null) {
            return;
        }
        switch (answer) {
            case SCENE_COMMAND:
                post(new Runnable() {
                    @Override
                    public void run() {
                        SearchListener l = listener;
                        if (l != null) {
                            l.onStreamCommand();
                        }
                    }
                });
                break;
            case SCENE_READY:
                post(new Runnable() {
                    @Override
                    public void run() {
                        SearchListener l = listener;
                        if (l != null) {
                            l.onSceneReady(0);
                        }
                    }
                });
                break;
            case PAUSE:
                post(new Runnable() {
                    @Override
                    public void run() {
                        SearchListener l = listener;
                        if (l != null) {
                            l.onStreamUpdated(0);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /** The first status: the search is ready, or there is nothing recorded. */
    private void onSearchOpened() {
        final int count;
        final boolean hasDates;
        synchronized (this) {
            count = cameraNames.length;
            hasDates = recordedDates.length > 0;
        }
        if (!hasDates) {
            post(new Runnable() {
                @Override
                public void run() {
                    SearchListener l = listener;
                    if (l != null) {
                        l.onNoRecordedData();
                    }
                }
            });
            return;
        }
        long start = startPosition();
        synchronized (this) {
            position = start;
            setCurrentDate(TimeConverter.toDate(start));
            // a stream started at the asked DATE_TIME reports its start with its first frame
            Arrays.fill(startPending, startTime != null && start == TimeConverter.toMillis(startTime));
        }
        // the device switches to playback at the start; the frames come once cameras are selected
        showScene(start, SCENE);
        startRedraw();
        post(new Runnable() {
            @Override
            public void run() {
                SearchListener l = listener;
                if (l != null) {
                    l.onSearchReady(count);
                    l.onStreamReady();
                }
            }
        });
    }

    @Override
    public void onFrameLoaded(int channel, RString name, RDateTime time, long frame, RSize size, RSize originalSize) {
        final long millis = TimeConverter.toMillis(time);
        final boolean started;
        synchronized (this) {
            if (channel < 0 || channel >= receivedFrames.length) {
                return;
            }
            // a paused frame of an earlier scene neither moves the position nor starts a stream
            boolean current = playing || millis / 1000 == position / 1000;
            if (current) {
                position = millis;
                setCurrentDate(time.getDate());
            }
            receivedFrames[channel] = true;
            lastFrames[channel] = frame;
            lastSizes[channel] = size;
            started = current && startPending[channel];
            startPending[channel] &= !started;
        }
        RRendererWrapper.getInstance().deliverFrame(channel, frame, size);

        final SearchEvent event = new SearchEvent(channel, name.toString(), millis, size);
        post(new Runnable() {
            @Override
            public void run() {
                SearchListener l = listener;
                if (l == null) {
                    return;
                }
                if (started) {
                    l.onStreamStarted(event.camera);
                }
                l.onFrameReceived(event);
            }
        });
    }

    @Override
    public void onDisconnected(final int whyDisconnect, int channelMask, final RDisconnectInfo info) {
        stopRedraw();
        synchronized (this) {
            connecting = false;
            connected = false;
            ready = false;
            playing = false;
            expected.clear();
        }
        boolean posted = post(new Runnable() {
            @Override
            public void run() {
                SearchListener l = listener;
                if (l != null) {
                    l.onSearchDisconnected(whyDisconnect, 0, info);
                }
                synchronized (RSearcherWrapper.this) {
                    closing = false;
                }
            }
        });
        if (!posted) {
            synchronized (this) {
                closing = false;
            }
        }
    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(final int result, final int verificationResult) {
        // 1 means the phone is not registered with the device
        if (verificationResult != 1) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                SearchListener l = listener;
                if (l != null) {
                    l.onTwoFactorRequired(result, verificationResult);
                }
            }
        });
    }

    // the engine calls below carry nothing the search uses
}
