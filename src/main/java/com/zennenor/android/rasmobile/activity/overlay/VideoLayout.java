/*
 * Shows one channel's video panes as pages in a PageScrollView and passes commands on to the
 * ImageSaver that ChannelRegistry holds for the channel. setPage rebuilds one PagedLayout per page
 * inside pageContainer, sizes the pager from PageMetrics and registers a one-shot layout listener;
 * updatePage and showPage scroll to a page. After a rebuild or scroll, bindPane binds the
 * OverlayController to the current page and the ScreenChangeListener is told. pendingChange
 * decides whether the layout listener or the pager's page-change callback does this.
 * PageMetrics.initMetrics must have run before cameras are set.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.overlay.RectGestureSource.CaptureCallbacks;
import com.zennenor.android.rasmobile.activity.overlay.control.OverlayController;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.AppFeatures.AppSettings;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SearchEvent;
import com.zennenor.android.rasmobile.redx.PaneStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.util.PeerMemory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoLayout extends FrameLayout {
    private static final String TAG = "VideoLayout";
    /**
     * Key for the ChannelRegistry and RRendererWrapper lookups and for the overlay controller.
     */
    private final int channelId;
    /**
     * Compared only in setCamerasWithPane, against one fixed value that enables the second-layout
     * preference.
     */
    private final int productId;

    /**
     * Null until setOnVideoScreenChangedListener; each use checks for null.
     */
    private ScreenChangeListener screenListener = null;

    /**
     * Built in the constructor, handed to the ImageSaver by setCamerasWithPane and detached by
     * release.
     */
    private CameraPane.OnScreenPaneListener paneCallback = null;
    /**
     * Held so that it can be unregistered; null before the first setPage.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /**
     * These delegates reach the ImageSaver only in setCamerasWithPane, so setting one afterwards
     * has no effect there until cameras are set again.
     */
    private VideoScaleDelegate scaleDelegate = null;
    private VideoRoiDelegate roiDelegate = null;
    private ScrollDelegate scrollDelegate = null;

    private OverlayController overlayController = null;

    /**
     * Local copy of the audio state; toggleAudio and toggleAudioFlag flip it even when no
     * ImageSaver is registered.
     */
    private boolean audioOn = true;

    /**
     * Number of cameras from the last setCamerasWithPane; it bounds pane selections and sets the
     * page count.
     */
    private int paneCount = 0;
    private PageScrollView pager = null;
    private LinearLayout pageContainer = null;

    /**
     * Page types that fit paneCount, from PageMetrics.getPageTypesFor; empty when there are no
     * cameras.
     */
    private List<Integer> availablePageTypes = new ArrayList<>();

    /**
     * Maps a page index to its PagedLayout; cleared and refilled by each setPage.
     */
    private SparseArray<PagedLayout> paneViews = new SparseArray<>();
    /**
     * -1 until the first setPage.
     */
    private int pageType = -1;
    /**
     * Type before the last setPage, used by onPageChanged to tell whether the type changed;
     * onConfigurationChanged sets it equal to pageType.
     */
    private int lastPageType = -1;

    /**
     * True while updatePage has a page or type change in flight. The layout listener then stays
     * silent, and the pager's page-change callback reports and clears the flag.
     */
    private AtomicBoolean pendingChange = new AtomicBoolean(false);

    /**
     * Set by startSnapshot; at most one capture waits for the next deliverSnapshot.
     */
    FrameCapturer pendingSnapshot = null;

    public static class VideoPane extends PagedLayout.LayoutHelper {

    }

    /**
     * Pane indexes passed to onPaneSelected are always below the current camera count.
     */
    public interface ScreenChangeListener {
        void onPaneSelected(int pane);

        void onRatioToggleRequested(int layoutId, int page);

        void onPageChanged(int pageType, int page, boolean changed);

        void onOptionsRequested(int layoutId);
    }

    /**
     * This FrameLayout holds the pager, the pager holds pageContainer, and pageContainer gets one
     * PagedLayout per page only when setPage runs.
     */
    public VideoLayout(int channelId, Context context, int productId) {
        super(context);

        setKeepScreenOn(true);
        this.channelId = channelId;
        this.productId = productId;

        createPaneListener();

        // This id is the layoutId passed to onRatioToggleRequested and onOptionsRequested.
        setId(hashCode());
        setBackgroundColor(Color.TRANSPARENT);

        // Wraps its content, so it widens as setPage adds pages.
        pageContainer = new LinearLayout(context);
        pageContainer.setGravity(Gravity.CENTER_VERTICAL);
        pageContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pageContainer.setBackgroundColor(Color.TRANSPARENT);

        // These first params fill the width; setPage and onConfigurationChanged replace them with
        // the exact page size.
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.gravity = Gravity.CENTER;

        pager = new PageScrollView(context);
        pager.addView(pageContainer);
        pager.setLayoutParams(scrollParams);
        pager.setBackgroundColor(Color.TRANSPARENT);

        overlayController = new OverlayController();
        overlayController.init(context, this.channelId, 0);

        addView(pager);
    }

    /**
     * Posting runs the scroll later on the UI thread, not inside the caller; the container hidden
     * by updatePage is shown again in the same step.
     */
    private void showPage(final int page) {
        post(new Runnable() {
            @Override
            public void run() {
                pager.goToPage(page);
                pageContainer.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The page index picks the PagedLayout, while the camera mapping always comes from the pager's
     * current page. Returns false when no page exists at that index, e.g. before setPage.
     */
    private boolean bindPane(int pane) {
        final int[] mapping = getCameraListInCurrentPage();
        final PagedLayout target = paneViews.get(pane);
        if(target == null) {
            return false;
        }

        overlayController.bindPage(target, mapping);
        // Relayout uses the orientation at the time of the call.
        target.relayout(ScreenUtil.isPortrait());

        return true;
    }

    private void createPaneListener() {
        paneCallback = new CameraPane.OnScreenPaneListener() {

            @Override
            public void onPaneSelected(int pane) {
                // Pane indexes at or past the number of cameras are dropped before they reach the
                // host.
                if(pane >= paneCount) {
                    return;
                }

                if (screenListener != null) {
                    screenListener.onPaneSelected(pane);
                }
            }

            @Override
            public void onRatioToggleRequested(int page) {
                if (screenListener != null) {
                    screenListener.onRatioToggleRequested(getId(), page);
                }
            }

            @Override
            public void onOptionsRequested(int page) {
                if (screenListener != null) {
                    screenListener.onOptionsRequested(getId());
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeLayoutListener() {
        // The listener-removal method has a different name before Jelly Bean, so each branch calls
        // the one the platform has.
        if (DeviceUtil.isJellyBeanOrLater()) {
            pageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            pageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Pager notifications stay off until the first global layout after a rebuild, so laying out
     * the new pages does not report a page change by itself.
     */
    private void addLayoutListener() {
        pager.setSkipNotifyListener(true);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: it unregisters on its first call.
                removeLayoutListener();
                pager.setSkipNotifyListener(false);

                // With a change pending, the scroll from showPage reaches the pager's
                // onPageChanged, which binds and reports; reporting here as well would do it
                // twice.
                if (!pendingChange.get()) {
                    if (screenListener != null) {
                        screenListener.onPageChanged(pageType, pager.getCurrentPage(), true);
                    }
                    // Fails when no page exists at the current index.
                    if (!bindPane(pager.getCurrentPage())) {
                        Log.w(TAG, "onVideoPageChanged failed");
                    }
                }
            }
        };

        pageContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public int getChannelId() {
        return channelId;
    }

    public void updatePage(final int pageType, final int page) {
        // Computed before setPage so that the layout listener setPage installs sees it. The same
        // type and page give false and do nothing; a new page on the same type hides the container
        // and scrolls without a rebuild.
        pendingChange.set(page != pager.getCurrentPage() || this.pageType != pageType);
        if (this.pageType != pageType) {
            setPage(pageType);
        }

        if(pendingChange.get()) {
            pageContainer.setVisibility(INVISIBLE);
            showPage(page);
        }
    }

    /**
     * The capturer is taken and cleared before delivery, so each startSnapshot gets at most one
     * frame and frames with nothing pending are dropped. The bytes are read as ARGB_8888, so length
     * should be width*height*4, e.g. 640x480 gives 1228800.
     */
    public void deliverSnapshot(int pane, long frame, int length, RSize size) {
        FrameCapturer capturer = pendingSnapshot;
        pendingSnapshot = null;

        if (capturer != null) {
            byte[] payload = PeerMemory.allocateByteArray(frame, length);
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            buffer.position(0);

            capturer.captureFrame(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888, buffer);
        }
    }

    public void setFilterListener(int camera, SmartFilterView.FilterListener listener) {
        // The ImageSaver is looked up on every call; wrappers like this do nothing when the
        // channel has none, e.g. after release has removed it.
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setFilterListener(camera,listener);
        }
    }

    public void setPaneStatus(int pane, PaneStatus status) {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setPaneStatus(pane, status);
        }
    }

    public void applyDewarp(int pane, RVideoDewarpInfo info) {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setDewarpInfo(pane, info);
        }
    }

    public void applyStringOption(int camera, String value) {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyStringOption(camera, value);
        }
    }

    public void applyFlagOption(int camera, boolean enable) {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyFlagOption(camera, enable);
        }
    }

    public void startSnapshot(Context ctx, String prefix, ImageSaver.CaptureListener listener) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            // The frame source is the camera mapped to the first pane of the current page.
            int pane = n1.getCameraOfPane(getFirstPaneInCurrentPage());
            FrameCapturer capturer = new FrameCapturer(ctx, prefix, overlayController, n1.getPageFrame(pane), listener);
            // Any earlier pending capture is replaced, not queued. Without an ImageSaver nothing
            // is stored, and deliverSnapshot then drops its frames.
            capturer.reset();

            pendingSnapshot = capturer;
        }
    }

    public void applyDataEvent(SearchEvent event) {
        // The time is recorded even without a registered ImageSaver; recordFrameTime ignores a
        // null event, but the event is still passed on.
        recordFrameTime(event);
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setSearchEvent(event);
        }
    }

    public void applyAudio(boolean on) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyAudio(on);
        }
    }

    public void setCameras(int[] cameras) {
        setCamerasWithPane(cameras, -1, 0);
    }

    public void setCamerasWithPane(final int[] cameras, final int preferredPage, final int lastIndex) {
        // Null changes nothing. An empty array still clears the ImageSaver and sets paneCount to
        // 0, then returns without building pages, because no type fits.
        if (cameras == null) {
            return;
        }

        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            // Cleared first, then given the new cameras and every listener, delegate and the
            // overlay.
            n1.clear();
            n1.setCameras(cameras);
            n1.setOnScreenPaneListener(paneCallback);
            n1.setVideoScaleDelegate(scaleDelegate);
            n1.setVideoRoiDelegate(roiDelegate);
            n1.setVideoScrollDelegate(scrollDelegate);
            n1.setOverlayController(overlayController);
        }

        paneCount = cameras.length;
        availablePageTypes = PageMetrics.getPageTypesFor(paneCount);
        if (availablePageTypes.isEmpty()) {
            return;
        }

        // preferredPage is a page type, -1 for none, used only when the new camera count allows
        // it.
        if (preferredPage != -1 && availablePageTypes.contains(preferredPage)) {
            final int type;
            // Types 2 and up are capped to type 1 when splitting is limited; e.g. preferred 2 with
            // lastIndex 5 becomes type 1 on page 5 / 4 = 1.
            if (preferredPage >= 2 && AppSettings.isMaxSplitLimited()) {
                type = 1;
            } else {
                type = preferredPage;
            }

            // Page that holds pane lastIndex under the chosen type.
            int page = PageMetrics.getPageOfPane(type, lastIndex);
            updatePage(type, page);
        } else {
            // The default is the largest fitting type; e.g. 5 cameras give [0, 1, 2] and type 2.
            // With the preference set on the matching product, it is the second entry, type 1, or
            // type 0 when only one type fits.
            int type = availablePageTypes.get(availablePageTypes.size() - 1);
            if (AppSettings.preferSecondLayout() && productId == 11212420) {
                type = availablePageTypes.get(availablePageTypes.size() <= 1 ? 0 : 1);
            }

            // Rebuilds without scrolling and leaves pendingChange as it was.
            setPage(type);
        }
    }

    public void setCameraState(PaneStatus[] states) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setPaneStatuses(states);
        }
    }

    public void setCameraNames(String[] names) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setCameraNames(names);
        }
    }

    /**
     * 0 when no ImageSaver is registered.
     */
    public final int getCameraCountAt(int pageType, int pageOffset) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.getCameraCountAt(pageType, pageOffset);
        }

        return 0;
    }

    /**
     * The ImageSaver is detached and removed from the registry, so later wrapper calls do nothing;
     * the overlay is reset even when no ImageSaver was found.
     */
    public void release() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.clear();
            n1.setOnScreenPaneListener(null);
            n1.setVideoScaleDelegate(null);
            n1.setCaptureCallback(null);
            ChannelRegistry.getInstance().remove(channelId);

            pager.setOnPageChangedListener(null);
        }
        overlayController.reset();
    }

    public void focusPane(final int pane) {
        overlayController.focusPane(pane);
    }

    public void applyFlagAt(int pane, boolean enable) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyFlagAt(pane, enable);
        }
    }

    public void applyFlag(boolean enable) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyFlag(enable);
        }
    }

    public void applyIntArray(int[] value) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyIntArray(value);
        }
    }

    public void applyCameraAt(int pane) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyCameraAt(pane);
        }
    }

    public void applyCameraPane(int camera, int mode) {
        // Mode 2 locks page scrolling; other modes leave the lock as it is, and only
        // setScrollLock(false) releases it.
        if (mode == 2 && !pager.isScrollLocked()) {
            pager.setScrollLock(true);
        }

        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyCameraPane(camera, mode);
        }

        // Overlay focus moves even when no ImageSaver exists.
        overlayController.focusCamera(camera);
    }

    public boolean isRecording() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.isRecording();
        }

        return false;
    }

    public void toggleAudio() {
        // Derived from the local flag, which flips even with no registered ImageSaver.
        final boolean enabled = !audioOn;

        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setAudioOn(enabled);
        }
        audioOn = enabled;

        // Only a single-pane page names its camera to the overlay; other page types pass -1.
        final int id = pageType == 0 ?
                getFirstCameraInCurrentPage() : -1;

        overlayController.updateAudio(audioOn, id);
    }

    public void applyDisplayAt(int pane) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyDisplayAt(pane);
        }
    }

    /**
     * Same flip as toggleAudio, but without the overlay update.
     */
    public void toggleAudioFlag() {
        boolean enabled = !audioOn;

        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setAudioOn(enabled);
        }
        audioOn = enabled;
    }

    public void applyEnabledAt(int pane) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyEnabledAt(pane);
        }
    }

    public void applyStart() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.start();
        }
    }

    public void applyMode(int mode) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyMode(mode);
        }
    }

    public void applyRefresh() {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.refresh();
        }
    }

    public void applyState(int pane) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyState(pane);
        }
    }

    public final List<Integer> getAvailablePageTypes() {
        return availablePageTypes;
    }

    /**
     * Null when no ImageSaver is registered; bindPane passes the result on unchanged.
     */
    public final int[] getCameraListInCurrentPage() {
        final int page = pager.getCurrentPage();
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.getCameraList(pageType, page);
        }

        return null;
    }

    public int getCurrentPage() {
        return pager.getCurrentPage();
    }

    /**
     * Falls back to 0 when no ImageSaver is registered.
     */
    public final int getFirstCameraInCurrentPage() {
        final int page = pager.getCurrentPage();
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.getFirstCamera(pageType, page);
        }

        return 0;
    }

    public final int getFirstPaneInCurrentPage() {
        final int page = pager.getCurrentPage();
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.getFirstPane(pageType, page);
        }

        return 0;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * 1, 4, 9 or 16 for types 0 to 3.
     */
    public final int getPaneCapacityInCurrentPage() {
        return PageMetrics.getPageLayout(pageType).capacity;
    }

    public final int[] getPaneListInCurrentPage() {
        final int page = pager.getCurrentPage();
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            return n1.getPaneList(pageType, page);
        }

        return null;
    }

    /**
     * Height comes from the span and width from the base size; on a type 2 page the span is
     * divided by 3, e.g. 1794 gives 598.
     */
    public final  int getScreenHeight() {
        return PageMetrics.getSpanForType(ScreenUtil.isPortrait(), pageType);
    }

    public final int getScreenWidth() {
        return PageMetrics.getSizeForType(ScreenUtil.isPortrait(), pageType);
    }

    public void applyLevel(int level) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.applyLevel(level);
        }
    }

    public boolean isProductLocked() {
        // Only single-pane pages are checked; renderer state 2 for the first camera counts as
        // locked.
        if (pageType == 0) {
            int firstCamera = getFirstCameraInCurrentPage();
            int state = RRendererWrapper.getInstance().getRenderer(channelId).getCameraState(firstCamera);
            if (state == 2) {
                return true;
            }
        }

        return false;
    }

    public void applyReset() {
        final ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.reset();
        }
    }

    public void focusCamera(int camera) {
        overlayController.focusCamera(camera);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any other orientation value, e.g. undefined, leaves the pager as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            PageLayout pageLayout = PageMetrics.getPageLayout(pageType);

            Point size = portrait ? pageLayout.portraitPageSize : pageLayout.landscapePageSize;
            int width = size.x;
            // Sizes come from the layouts initMetrics computed once, not from a new measurement.
            int height = portrait ? pageLayout.portraitPageSize.x : pageLayout.landscapePageSize.y;
            // With lastPageType equal to pageType, the next page-change report counts as changed
            // only if the page index differs.
            lastPageType = pageType;

            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            pager.setLayoutParams(params);
            pager.applyPageWidth(width);
        }
    }

    public void setOnVideoScreenChangedListener(ScreenChangeListener listener) {
        screenListener = listener;

        pager.setOnPageChangedListener(new PageScrollView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                // A failed bind clears pendingChange without telling the host.
                if (!bindPane(newPage)) {
                    pendingChange.set(false);
                    return;
                }

                if (screenListener != null) {
                    // && binds tighter than ||, so this is true when the type changed after an
                    // earlier type or the page moved; e.g. after the first setPage (lastPageType
                    // -1), staying on the same page gives false.
                    final boolean changed = lastPageType != -1 && lastPageType != pageType || oldPage != newPage;
                    screenListener.onPageChanged(pageType, newPage, changed);
                    // On success pendingChange is cleared here, after the host has been told.
                    pendingChange.set(false);
                }
            }
        });

        pager.setOnPageScrollChangedListener(new PageScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollSettled(boolean pageChanged) {
                // A settle that changed the page calls onScrollStarted, otherwise onScrollStopped;
                // scrollDelegate must be set before any scroll settles.
                if(pageChanged) {
                    scrollDelegate.onScrollStarted();
                } else {
                    scrollDelegate.onScrollStopped();
                }
            }
        });
    }

    /**
     * Any earlier listener is dropped before a new one is added, so the layout caused by this
     * rebuild reports once.
     */
    public void setPage(int pageType) {
        removeLayoutListener();
        addLayoutListener();

        // Previous type kept for the changed flag in onPageChanged.
        lastPageType = this.pageType;
        this.pageType = pageType;

        final boolean portrait = ScreenUtil.isPortrait();
        PageLayout pageLayout = PageMetrics.getPageLayout(pageType);

        pageContainer.removeAllViews();

        paneViews.clear();
        // One PagedLayout per page, numbered from 0; zero cameras still get one page.
        final int rowCount = PageMetrics.getRowCount(pageType, paneCount);
        for (int i = 0; i < rowCount; i++) {
            PagedLayout row = new PagedLayout(getContext(), channelId, i, pageLayout, portrait);
            row.setBackgroundColor(Color.TRANSPARENT);
            pageContainer.addView(row);

            paneViews.append(i, row);
        }

        Point size = portrait ? pageLayout.portraitPageSize : pageLayout.landscapePageSize;
        int width = size.x;
        int height = portrait ? pageLayout.portraitPageSize.x : pageLayout.landscapePageSize.y;

        ViewGroup.LayoutParams params = new LayoutParams(width, height);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;

        pager.setLayoutParams(params);
        // The requested layout leads to the global layout that the listener waits for.
        pager.setPageWidth(width);
        pager.requestLayout();
    }

    public void setScrollLock(boolean enabled) {
        pager.setScrollLock(enabled);
    }

    public void setVideoRoiDelegate(VideoRoiDelegate listener) {
        roiDelegate = listener;
    }

    public void setVideoScaleDelegate(VideoScaleDelegate listener) {
        scaleDelegate = listener;
    }

    public void setVideoScrollDelegate(ScrollDelegate listener) {
        scrollDelegate = listener;
    }

    // ---- live screen (WatchActivity) members

    private boolean expanded = false;
    /**
     * Camera index to the last "WxH" text sent; each access synchronizes on the array because
     * updateFrameInfo may run off the UI thread.
     */
    private final android.util.SparseArray<String> frameSizes = new android.util.SparseArray<>();

    public VideoLayout(int channelId, Context context) {
        this(channelId, context, 0);
    }

    /** Expanded view shows the video alone: the pane titles and info lines are hidden. */
    public void toggleExpanded() {
        expanded = !expanded;
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            // The flag is the inverse of expanded, so it is false while expanded.
            n1.applyFlag(!expanded);
        }
    }

    /** Switches the first pane of the page between the video's ratio and filling the pane. */
    public void toggleAspectRatio() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.toggleAspectRatio(getFirstPaneInCurrentPage());
        }
    }

    /** True while the first pane of the page is zoomed in. */
    public boolean isScaled() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        return n1 != null && n1.isScaled(getFirstPaneInCurrentPage());
    }

    /** The filter applies to the whole picture again: the region layer closes and it is redrawn. */
    public void applyFilter(int camera) {
        resetRoi();
        RRendererWrapper.getInstance().requestRender(camera);
    }

    /** The camera's filter panel goes back to its start and is hidden. */
    public void closeFilter(int camera) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.closeFilter(camera);
        }
    }

    /** Redraws the camera's picture with the filter now set. */
    public void refreshFilter(int camera) {
        RRendererWrapper.getInstance().requestRender(camera);
    }

    /** Closes the region layer of every pane. */
    public void resetRoi() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.closeRoi();
        }
    }

    /** Shows or closes the smart-filter panel on the first pane of the page. */
    public void setSmartFilterMode(boolean on) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setFilterShown(getFirstPaneInCurrentPage(), on);
        }
    }

    public void setListenIndicator(int camera, boolean on) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setListenIndicator(camera, on);
        }
    }

    public void setTalkIndicator(int camera, boolean on) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setTalkIndicator(camera, on);
        }
    }

    /** The page of the given page type that holds the pane. */
    public int findPagePosition(int pageType, int pane) {
        return PageMetrics.getPageOfPane(pageType, pane);
    }

    /** Labels for the panes' info lines, by camera. */
    public void setCameraInfo(String[] labels) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setCameraLabels(labels);
        }
    }

    /** Whether the info lines show the label beside the detail. */
    public void setDisplayInfo(boolean labelWithName) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setLabelWithName(labelWithName);
        }
    }

    /** Shows a camera's frame size in its info line; may be called off the UI thread. */
    public void updateFrameInfo(FrameInfo info) {
        final int camera = info.cameraIndex;
        final String size = info.resolution.getWidth() + "x" + info.resolution.getHeight();
        synchronized (frameSizes) {
            // A repeat for the same camera, e.g. a second 1920x1080, returns before anything is
            // posted.
            if (size.equals(frameSizes.get(camera))) {
                return;
            }
            frameSizes.put(camera, size);
        }
        // The ImageSaver lookup and update run later, on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
                if (n1 != null) {
                    n1.setCameraDetail(camera, size);
                }
            }
        });
    }

    /** Redraws the pane's camera. */
    public void updatePane(int pane) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        // A negative camera means the pane has none, and nothing is redrawn.
        if (n1 != null && n1.getCameraOfPane(pane) >= 0) {
            RRendererWrapper.getInstance().requestRender(n1.getCameraOfPane(pane));
        }
    }

    // ---- playback screen (SearchActivity) members

    private int selectedCamera = -1;
    /**
     * Shares the frameTimes lock with the per-camera map.
     */
    private long lastFrameTime = 0;
    /**
     * Camera index to the recorded time of its last frame.
     */
    private final android.util.SparseArray<Long> frameTimes = new android.util.SparseArray<>();

    /** Keeps the recorded time of a played-back frame, for its camera and as the last one. */
    private void recordFrameTime(SearchEvent event) {
        if (event == null) {
            return;
        }
        synchronized (frameTimes) {
            frameTimes.put(event.camera, event.time);
            lastFrameTime = event.time;
        }
    }

    /** Recorded time (ms) of the last played-back frame shown, 0 before any. */
    public long getLastFrameTime() {
        synchronized (frameTimes) {
            return lastFrameTime;
        }
    }

    /** Recorded time (ms) of the camera's last frame; the last frame's time when it has none. */
    public long getFrameTime(int camera) {
        synchronized (frameTimes) {
            Long time = frameTimes.get(camera);
            // e.g. camera 3, never seen, with a last frame time of 5000 gives 5000.
            return time != null ? time : lastFrameTime;
        }
    }

    /** Marks the camera as the selected one. */
    public void selectCamera(int camera) {
        selectedCamera = camera;
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            // Focus goes to whichever pane currently shows the camera.
            n1.setFocusedPane(n1.getPaneOfCamera(camera));
        }
    }

    /**
     * Clears the selection and passes -1 to the ImageSaver as the focused pane.
     */
    public void resetSelection() {
        selectedCamera = -1;
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setFocusedPane(-1);
        }
    }

    /** The camera shown on a single-pane page, else the selected one (or the page's first). */
    public int getSelectedChannel() {
        // selectedCamera is -1 until selectCamera runs, so the first camera of the page is used
        // until then.
        if (pageType == 0 || selectedCamera < 0) {
            return getFirstCameraInCurrentPage();
        }
        return selectedCamera;
    }

    /** The current page back to plain view: its panes unzoomed and the page scrolled in place. */
    public void restorePage() {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        int[] cameras = getCameraListInCurrentPage();
        if (n1 != null && cameras != null) {
            // Only the cameras on the current page have their zoom reset.
            for (int camera : cameras) {
                n1.resetZoom(camera);
            }
        }
        // Runs even without an ImageSaver, which also makes the container visible again.
        showPage(pager.getCurrentPage());
    }

    /** A single pane fills the page: its info line shows the label beside the detail. */
    public void setSinglePageMode(boolean single) {
        ImageSaver n1 = ChannelRegistry.getInstance().get(channelId);
        if (n1 != null) {
            n1.setLabelWithName(single);
        }
    }

    /** In full screen the status bar is hidden while the video is shown. */
    public void setFullScreen(boolean fullScreen) {
        setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN : SYSTEM_UI_FLAG_VISIBLE);
    }
}
