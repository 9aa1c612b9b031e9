/*
 * ListView whose rows hold an item_left and an item_right panel. A right-to-left swipe longer than
 * a quarter of the screen width slides the right panel in. Lifting a finger while a panel is open
 * closes the panel of the previously touched row. onInterceptTouchEvent records the down point and
 * the touched row, moving the row touched before it into mPreItemView, and onTouchEvent uses these
 * to decide what to show or hide. One isShown flag covers the whole list. A footer added with the
 * first adapter offers load-more: when enabled, a footer click enters the loading state and calls
 * the listener, and stopLoadMore or loadDone ends it.
 */
package net.talvoria.wengu.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import net.talvoria.wengu.R;

public class SwipeListView extends ListView {

	private static final float OFFSET_RADIO = 1.8f;

	// mCurrentItemView相当于当前点击的Item ,mPreItemView相当于上一个Item
	private View mPreItemView, mCurrentItemView;
	/**
	 * Cast from the constructor's Context, so the list must be created with an Activity. Its
	 * window manager supplies the screen width.
	 */
	private Activity context;
	/**
	 * -1 marks that no reading exists yet. onTouchEvent fills it from the raw Y of the first event
	 * it receives.
	 */
	private float mLastY = -1;
	
	private boolean mIsHorizontal;

    private float mFirstY;
    private float mFirstX;
    /**
     * One flag for the whole list, not one per row. It becomes true when showRight opens a panel
     * and false as soon as hiddenRight starts closing one.
     */
    private boolean isShown;

	private int mScrollBack;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400; // scroll back duration
	private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
	

	/**
	 * * total list items *
	 */
	private int mTotalItemCount;

	private Scroller mScroller;

	private AbsListView.OnScrollListener mScrollListener;

	private XListView.IXListViewListener mListViewListener;

	// -- footer view
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public SwipeListView(Context context) {
		super(context);
		this.context = (Activity) context;
		mFooterView = new XListViewFooter(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		mFooterView = new XListViewFooter(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (Activity) context;
		mFooterView = new XListViewFooter(context);
	}

	public void setXListViewListener(XListView.IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is only added once.
		if (mIsFooterReady == false) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the list wraps the new adapter with the footer.
			// Older platform releases accept footers only before an adapter is set.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);

	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also removes the footer's click handler. Enabling resets mPullLoading and
		// footer state STATE_NORMAL.
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	private void startLoadMore() {
		// Set before the listener runs, so a stopLoadMore or loadDone called from inside
		// onLoadMore finds the loading flag and resets the footer.
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
	
	/**
	 * 停止下拉的状态
	 */
	public void stopLoadMore(){
	
		// Has no effect unless a load is running, so a stray call leaves the footer state alone.
		if(mPullLoading){
			mPullLoading = false  ;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
		
	}
	
	public void loadDone(){
		if(mPullLoading){
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_DONE);
			mFooterView.invalidate();
		}

		// Runs even when no load was running. It hides the footer and drops its click handler, so
		// only a later setPullLoadEnable(true) brings load-more back.
		this.setPullLoadEnable(false);
	}
	
	private void updateFooterHeight(float delta) {
		// The new height is the current bottom margin plus delta. For example, 40 + 15 = 55, which
		// is above 50, so the state becomes STATE_READY, but only while enabled and not loading.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
													// more.
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
		setSelection(mTotalItemCount - 1);

	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHorizontal = false;
                mFirstX = x;
                mFirstY = y;
                // pointToPosition gives an adapter position, or -1 when the point is on no row.
                // Subtracting the first visible position turns it into a child index. On -1, both
                // row references keep their old values.
                int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
                if (motionPosition >= 0) {
                	View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
                	mPreItemView = mCurrentItemView;
                	mCurrentItemView = currentItemView;
                }
                    break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // 判断是否是滑动动作
                if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                    // Both axes must move at least 5 px. For example, dx 20 with dy 3 is not
                    // intercepted and goes on to the base class.
                    return true;
                }
                break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// Closes the earlier row's panel only when this gesture began on a different row.
	        	if (isShown && mPreItemView != mCurrentItemView) {
	        		// 判断是否是上一个View
	        		hiddenRight(mPreItemView);
	        		
				}
	            break;
	        default:
	            break;
        }
		return super.onInterceptTouchEvent(event);

    }
    
    /**
     * 在onTouch中处理Item的左移和右移
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        float offsetY = 0;
        // Initialises the last Y from the first event ever received.
        if (mLastY == -1) {
            mLastY = event.getRawY();
        }
        
        
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mLastY = event.getRawY();
	            // Marking the down event handled means ListView's own onTouchEvent never sees it.
	            handled = true;
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	    	    // While isShown is true, every lift first closes the previously touched row's
	    	    // panel, before the swipe result for the current row is applied.
	    	    if (isShown) {
	    		    hiddenRight(mPreItemView);
	    	    }
	    		//得到屏幕的宽
	    		DisplayMetrics metric = new DisplayMetrics();  
	    		context.getWindowManager().getDefaultDisplay().getMetrics(metric);  
	    		int width = metric.widthPixels; // 屏幕宽度（像素）
	    	    if (mIsHorizontal) {
	    	    	//当X轴滑动距离大于屏幕的四分之一时出现右侧选项
					if (mFirstX - x > width / 4) {
						// Uses the mFirstX recorded in onInterceptTouchEvent. On a 1080 px screen
						// the quarter is 270, so a drag from x 900 to 600 (300 px) opens the
						// panel, and a drag to 700 (200 px) closes it.
						showRight(mCurrentItemView, mFirstX - x);
					} else {
						hiddenRight(mCurrentItemView);
					}
	    	    	handled = true;
	    	    	// Returning here skips ListView's own handling of the lift for a horizontal
	    	    	// swipe.
	    	    	return handled;
				}
	    	    break;
            case MotionEvent.ACTION_MOVE:
                offsetY = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                float dx = x - mFirstX;
	    	    float dy = y - mFirstY;
	    	    
	    	    // Recomputed on every move from the total offset since the down point, so the
	    	    // value at the lift reflects the final position, not the last step.
	    	    mIsHorizontal = isHorizontalDirectionScroll(dx, dy);
	    	    if (mIsHorizontal) {
		    	    if (mIsHorizontal) {
		    	    	// During a horizontal move, an open panel on another row closes at once
		    	    	// instead of waiting for the lift.
		    	    	if (isShown && mPreItemView != mCurrentItemView ) {
		    	    		// 判断是否是上一个View
		    	    		hiddenRight(mPreItemView);
		    	    		
		    			}
		    		} else {
			    		if (isShown) {
			    			hiddenRight(mPreItemView);
			    		}
	                }
	    	    }
	    	   
                break;
            default:
                break;
        }
        
        
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        
        return handled;
    }
    
    /**
     * 从右向左滑动时显示右侧选项 *
     */
    private void showRight(View currentItemView, float moveX) {

    	//得到屏幕的宽
		DisplayMetrics metric = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels; // 屏幕宽度（像素）
		//设置动画时间
		TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
		// The panel slides in from a full screen width to the right, over 600 ms.
		animation.setDuration(600);
		
		//判断是位置选项是否正确
		if (currentItemView != null && pointToPosition((int)mFirstX, (int)mFirstY) >= 0) {
			// Reached only when a row view exists and the recorded down point lies on a row.
			RelativeLayout rl_right = (RelativeLayout) currentItemView.findViewById(R.id.item_right);
    		RelativeLayout rl_left =  (RelativeLayout) currentItemView.findViewById(R.id.item_left);
    		
			// If the right panel is already visible, nothing changes and isShown keeps its value.
			if (!rl_right.isShown()) {
				rl_right.startAnimation(animation);
				rl_right.setVisibility(View.VISIBLE);
				rl_left.setVisibility(View.GONE);
				isShown = true;
			}
		}
		

	}
    
    /**
	 * 隐藏右侧选项，恢复左侧内容 *
	 */
    private void hiddenRight(View currentItemView) {

    	//得到屏幕的宽
		DisplayMetrics metric = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels; // 屏幕宽度（像素）
			
		//判断是位置选项是否正确
		if (currentItemView != null) {
			final RelativeLayout rl_right = (RelativeLayout) currentItemView.findViewById(R.id.item_right);
    		final RelativeLayout rl_left = (RelativeLayout) currentItemView.findViewById(R.id.item_left);
    		//左侧内容隐藏时才执行隐藏右侧选项
			if (!rl_left.isShown()) {
				// Slides the panel right by the screen width minus the panel's own width. For
				// example, 1080 and 300 give 780 px.
				TranslateAnimation animation = new TranslateAnimation(0, width - rl_right.getWidth(), 0, 0);
				animation.setDuration(600);
				rl_right.startAnimation(animation);
				//动画结束后切换可见性
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Visibility swaps only when the slide ends, so the panel stays visible
						// while it moves.
						rl_left.setVisibility(View.VISIBLE);
	    				rl_right.setVisibility(View.GONE);
					}
				});
				// Cleared at once, before the animation has finished.
				isShown = false;
			}
		}

	}

	 /**
	  * 根据滑动方向来判断是否是水平滑动
	  * @param dx
	  * @param dy
	  * @return
	  */
	 private boolean isHorizontalDirectionScroll(float dx, float dy) {
		    // True only when dx > 30 and dx > 2·dy, so a tap's jitter or a short drag stays a tap or
		    // a scroll: dx 10 with dy 15 gives false, dx 40 with dy 10 gives true.
		    boolean isHorizontal = false;
	        if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
	            isHorizontal = true;
	        } else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
	            isHorizontal = false;
	        }
	        return isHorizontal;
	 }
	 
	 
	 public void hideRightView() {
		// Closes whichever of the two rows have been touched; hiddenRight skips a null one.
		if (mCurrentItemView != null || mPreItemView != null) {
			// Tries both rows. hiddenRight does nothing for a row whose left panel is still
			// showing.
			hiddenRight(mCurrentItemView);
			hiddenRight(mPreItemView);
		}
	 }
}
