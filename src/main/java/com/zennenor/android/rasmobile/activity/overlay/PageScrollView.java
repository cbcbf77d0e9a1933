/*
 * Horizontal scroller that settles on whole pages of pageWidth pixels. On finger release it
 * consumes the event, locks touch handling and uses a CountDownTimer to animate to the next page
 * boundary in the drag direction. After the animation and a 100 ms delay it unlocks and reports
 * the old and new page to the page listener. onScrollChanged keeps currentPage as the page nearest
 * the scroll position, and goToPage and applyPageWidth jump without animation. pageWidth must be
 * non-zero and the scroll listener set before any scroll or release, since both are used
 * unchecked.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zennenor.android.rasmobile.redx.RedxManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PageScrollView extends HorizontalScrollView implements View.OnTouchListener {
	private static final String TAG = "PageScrollView";
	/**
	 * scrollLocked blocks touches and interception during an animated snap. skipNotify stops the
	 * snap from unlocking or notifying, so the lock then stays set until setScrollLock(false) is
	 * called.
	 */
	private AtomicBoolean scrollLocked = new AtomicBoolean(false), skipNotify = new AtomicBoolean(false);
	private CountDownTimer scrollTimer = null;
	/**
	 * pendingScrollX holds the x of the last settled page, and a release measures its drag against
	 * it.
	 */
	private AtomicInteger pendingScrollX = new AtomicInteger(0), pageWidth = new AtomicInteger(0);
	private AtomicInteger settledPage = new AtomicInteger(0), currentPage = new AtomicInteger(0);
	/**
	 * Set during an applyPageWidth jump so that the jump's scroll changes do not reach the scroll
	 * listener.
	 */
	private boolean programmaticScroll = false;
	private OnPageChangedListener pageListener = null;
	private OnScrollChangedListener scrollListener = null;
	public PageScrollView(final Context context) {
		super(context);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setClickable(false);
		this.setFocusable(false);
		this.setLongClickable(false);
		this.setOnTouchListener(this);
	}
	private void animateToPage(final int dstX, int newX) {
		final int duration = 250, interval = 10;
		this.smoothScroll(dstX, duration, interval, newX);
	}
	private void smoothScroll(final int dstX, final int duration, final int interval, int newX) {
		final int startX = this.getScrollX();
		final int startY = this.getScrollY();
		this.cancelScroll();

		RedxManager.getInstance().refresh();
		this.settledPage.set(this.currentPage.get());
		// newX is the settled x that the drag left, so this is the old page reported when the snap
		// ends.
		final int pageIndex = newX / this.pageWidth.get();
		this.scrollTimer = new CountDownTimer(duration, interval) {
			@Override
			public void onTick(long timeLeft) {
				// Linear interpolation: going from 100 to 1100 over 250 ms, a tick with 150 ms
				// left scrolls to 100 + 1000 × 100 / 250 = 500. onFinish then lands exactly on
				// dstX, since the last tick may fall short.
				int offset = (int)((dstX - startX) * (duration - timeLeft) / (duration));
				PageScrollView.this.scrollTo(startX + offset, startY);
			}
			@Override
			public void onFinish() {
				PageScrollView.this.scrollTo(dstX, startY);
				if (PageScrollView.this.skipNotify.get()) {
					return;
				}
				// The delay lets onScrollChanged update currentPage before it is read as the new
				// page.
				PageScrollView.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						int currentPage = PageScrollView.this.currentPage.get();

						PageScrollView.this.setScrollLock(false);
						if (PageScrollView.this.pageListener != null) {
							PageScrollView.this.pageListener.onPageChanged(pageIndex, currentPage);
						}
					}
				}, 100);
			}
		}.start();
	}
	private void cancelScroll() {
		if (this.scrollTimer == null) {
			return;
		}
		this.scrollTimer.cancel();
		this.scrollTimer = null;
	}
	private void snapToPosition(final int newX) {
		this.settledPage.set(this.currentPage.get());
		final int settledPage = this.settledPage.get(), scrollY = this.getScrollY();
		// The inner post runs after the jump's scroll change is handled, so currentPage is up to
		// date when the listener gets settledPage as the old page. Visibility is restored only
		// when a listener is set.
		this.post(new Runnable() {
			@Override
			public void run() {
				PageScrollView.this.pendingScrollX.set(newX);
				PageScrollView.this.scrollTo(newX, scrollY);
				PageScrollView.this.post(new Runnable() {
					@Override
					public void run() {
						int currentPage = PageScrollView.this.currentPage.get();

						if (PageScrollView.this.pageListener != null) {
							PageScrollView.this.setVisibility(View.VISIBLE);

							PageScrollView.this.pageListener.onPageChanged(settledPage, currentPage);
						}
					}
				});
			}
		});
	}
	public void applyPageWidth(int width) {
		if (this.pageWidth.get() != width) {
			this.pageWidth.set(width);

			this.programmaticScroll = true;
			// Keeps the same page in view: page 2 at a new width of 800 snaps to x 1600.
			// setPageWidth changes the width without moving.
			int value = this.currentPage.get() * width;
			this.snapToPosition(value);
		}
	}
	public boolean isScrollLocked() {
		return this.scrollLocked.get();
	}
	public void goToPage(int pageIndex) {
		final int currentPage = pageIndex, width = this.pageWidth.get();
		int newX = width * currentPage;

		// hidden while jumping; shown again once the page listener is notified
		setVisibility(View.INVISIBLE);

		this.snapToPosition(newX);
	}
	public int getCurrentPage() {
		return this.currentPage.get();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While locked, the scroller never takes a drag away from its children.
		if (this.scrollLocked.get()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		final int width = this.pageWidth.get();
		// Rounds to the nearest page: with width 1000, x 1499 gives page 1 and x 1500 gives page
		// 2.
		final int newPage = (int)((l + (width >> 1)) / width);

		// During a programmatic jump, passing positions on other pages are ignored. The flag
		// clears on the first change that lands on currentPage.
		if (this.programmaticScroll && (this.currentPage.get() != newPage)) {
			return;
		}
		this.currentPage.set(newPage);

		if (this.programmaticScroll == false) {
			this.scrollListener.onScrollSettled(true);
		}
		this.programmaticScroll = false;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.scrollLocked.get()) {
			return true;
		}
		// Returning true keeps the view's own fling from running on release, so the snap below
		// chooses where to stop.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.post(new Runnable() {
				@Override
				public void run() {
					int newX = PageScrollView.this.pendingScrollX.get();

					PageScrollView.this.setScrollLock(true);
					if (newX != PageScrollView.this.getScrollX()) {
						int width = PageScrollView.this.pageWidth.get();
						// Dragging right rounds up and dragging left rounds down, so any movement
						// turns the page. With width 1000 and newX 1000, x 1030 gives offset 2029
						// and dstX 2000, while x 970 gives dstX 0.
						int offset = PageScrollView.this.getScrollX() + (PageScrollView.this.getScrollX() >= newX ? (width - 1) : 0);
						int dstX = (offset / width) * width;
						PageScrollView.this.animateToPage(dstX, newX);
						// Stored when the animation starts, so the next release measures from the
						// target page.
						PageScrollView.this.pendingScrollX.set(dstX);

						return;
					}
					PageScrollView.this.scrollListener.onScrollSettled(false);
				}
			});
			return true;
		}
		return false;
	}
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageListener = listener;
	}
	public void setOnPageScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollListener = listener;
	}
	public void setPageWidth(int width) {
		this.pageWidth.set(width);
	}
	public void setScrollLock(boolean lock) {
		this.scrollLocked.set(lock);
	}
	public void setSkipNotifyListener(boolean skip) {
		this.skipNotify.set(skip);
	}

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	public interface OnScrollChangedListener {
		void onScrollSettled(boolean pageChanged);
	}
}
