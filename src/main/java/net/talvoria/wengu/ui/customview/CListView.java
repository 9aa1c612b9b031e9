/*
 * XListView that lays out every row at once for use inside a scrolling parent.
 */
package net.talvoria.wengu.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView里的XListView：按全部行的高度测量，不自己滚动。
 */
public class CListView extends XListView {

	public CListView(Context context) {
		super(context);
	}

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the 30 bits a measure spec can hold; AT_MOST
		// with that size lets the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * Lets callers refer to the listener through CListView.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
