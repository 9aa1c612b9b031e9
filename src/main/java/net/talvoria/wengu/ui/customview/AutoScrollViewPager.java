/*
 * ViewPager that turns to the next page on a repeating timer posted to its own message queue.
 */
package net.talvoria.wengu.ui.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 定时自动翻到下一页（最后一页之后回到第一页）的ViewPager。
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between page turns.
	 */
	private static final long INTERVAL = 3000;

	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// without pages there is nothing to turn; the timer keeps running
			if (adapter != null && adapter.getCount() > 1) {
				// Example: with 3 pages, index 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// After stopAutoScroll sets the flag false, a task that is already running does not
			// post itself again.
			if (mAutoScroll) {
				postDelayed(this, INTERVAL);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing any pending task first means repeated starts keep a single timer.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mScrollTask);
	}
}
