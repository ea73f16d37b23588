/*
 * Watches touches headed to its children and turns them into gestures on the linked chart: a
 * two-finger pinch changes bar width, and in landscape a one-finger horizontal drag pans through
 * the bars. touchModel records the gesture (1 none, 2 pinch, 3 drag). While a gesture runs the
 * parent is told not to intercept, and down, cancel and up reset it. Zooming keeps the last
 * visible bar fixed by shifting the offset of the first visible bar, and panning near the earliest
 * data asks the chart's holder for more, once.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class KlineContentLayout extends LinearLayout {
    private int downX;
    private int touchSlop;
    private KlineView klineView;
    /**
     * 点，以前和现在两点之间的距离
     */
    private float lastDistance=1;
    private int touchModel = 1;//1 正常，2两指放大缩小,3单指左右滑动

    public KlineContentLayout(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public KlineContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public KlineContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index, so a second finger's down event matches
        // ACTION_POINTER_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	// Drag distances are measured from this x.
            	downX = (int) ev.getX();
            	// 继续执行：按下时同样重置触摸模式
            case MotionEvent.ACTION_CANCEL:
            	if((touchModel == 2) || (touchModel == 3)){
            		getParent().requestDisallowInterceptTouchEvent(false);
            		touchModel = 1;
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	if((touchModel == 2) || (touchModel == 3)){
            		getParent().requestDisallowInterceptTouchEvent(false);
            		touchModel = 1;
            		// Returning true on up after a gesture takes the up event away from the child,
            		// so it does not see a tap at the end of a pinch or drag.
            		return true;
            	}else{
            		return super.onInterceptTouchEvent(ev);
            	}
            case MotionEvent.ACTION_POINTER_DOWN:
	        	// A pinch starts only if the fingers are more than 10 px apart and the chart is in
	        	// normal display mode. Either way, control falls through into move handling.
	        	lastDistance = spacing(ev);
	        	if(lastDistance>10 && klineView.getDisplayModel() == KlineView.DisplayMode.NORMAL){
	        		getParent().requestDisallowInterceptTouchEvent(true);
	        		touchModel = 2;
	            }
	            // 继续执行移动处理
            case MotionEvent.ACTION_MOVE:
            	if(touchModel == 2){
            		float distance = spacing(ev);
                    float d = distance - lastDistance;
                    // There is one zoom step per 50 px change in finger distance. lastDistance
                    // moves only after a step, so slow spreads still add up, and jumps of 200 px
                    // or more are ignored.
                    if (d > 50 && d < 200) {
                    	// 放大：增加K线宽度
                    	klineView.dataModel = klineView.holder.stockVo;
                    	if (klineView.dataModel != null && klineView.dataModel.getKData() != null) {
                    		int oldVisibleCount = klineView.visibleCount;
                    		int kLineOffset = klineView.dataModel.getKLineOffset();
                    		// Width grows by 1 per step, up to baseKLineWidth + 11.
                    		if (klineView.kLineWidth < klineView.baseKLineWidth + 11) {
                    			klineView.kLineWidth++;
                    		}
                    		// Integer division, so leftover pixels at the edge hold no bar.
                    		klineView.visibleCount = (klineView.getWidth() - klineView.leftPadding - klineView.rightPadding) / klineView.kLineWidth;
                    		// Visible bars run from offset to offset + count - 1, so adding the
                    		// drop in visible count keeps the end fixed. Example: 100 bars from
                    		// offset 50 falling to 90 bars give offset 60, and both windows end at
                    		// bar 149.
                    		int offset = oldVisibleCount - klineView.visibleCount + kLineOffset;
                    		int maxOffset = Math.max(0, klineView.dataModel.getKData().length - klineView.visibleCount);
                    		if (offset < 0) {
                    			offset = 0;
                    		} else if (offset > maxOffset) {
                    			offset = maxOffset;
                    		}
                    		klineView.setKLineOffset(offset);
                    		klineView.refreshKline(false);
                    	}
                        lastDistance = distance;
                    } else if (d < -50 && d > -200) {
                    	// 缩小：减少K线宽度
                    	klineView.dataModel = klineView.holder.stockVo;
                    	if (klineView.dataModel != null && klineView.dataModel.getKData() != null) {
                    		int oldVisibleCount = klineView.visibleCount;
                    		int kLineOffset = klineView.dataModel.getKLineOffset();
                    		// Width shrinks by 1 per step, but not below minKLineWidthUnit * 2.
                    		if (klineView.kLineWidth > klineView.minKLineWidthUnit * 2) {
                    			klineView.kLineWidth--;
                    		}
                    		klineView.visibleCount = (klineView.getWidth() - klineView.leftPadding - klineView.rightPadding) / klineView.kLineWidth;
                    		int offset = oldVisibleCount - klineView.visibleCount + kLineOffset;
                    		int maxOffset = Math.max(0, klineView.dataModel.getKData().length - klineView.visibleCount);
                    		if (offset < 0) {
                    			// When zooming out runs past the earliest bar, any pending message
                    			// 0 on the chart's handler is replaced by one posted 50 ms later,
                    			// and the offset is clamped to 0.
                    			klineView.handler.removeMessages(0);
                    			klineView.handler.sendEmptyMessageDelayed(0, 50L);
                    			offset = 0;
                    		} else if (offset > maxOffset) {
                    			offset = maxOffset;
                    		}
                    		klineView.setKLineOffset(offset);
                    		klineView.refreshKline(false);
                    	}
                        lastDistance = distance;
                    }
            	}else if (Math.abs(ev.getX() - downX) > touchSlop
                        && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
                        ) {
	        		// Drag mode needs horizontal movement beyond the touch slop, landscape
	        		// orientation and no pinch in progress.
	        		touchModel =3;
	        		getParent().requestDisallowInterceptTouchEvent(true);
	        		// Counts whole bars moved. A drag to the right gives a positive count, which
	        		// lowers the offset and shows earlier bars. Example: 35 px with 10 px bars
	        		// gives 3.
	        		int moveCount = ((int) ev.getX() - downX) / klineView.getKLineWidth();
	        		klineView.dataModel = klineView.holder.stockVo;
	        		if (klineView.dataModel != null && klineView.dataModel.getKData() != null) {
	        			int offset = klineView.dataModel.getKLineOffset() - moveCount;
	        			// If the window would run past the last bar, the offset is pinned so the
	        			// last bar sits at the right edge.
	        			if (klineView.visibleCount + offset > klineView.dataModel.getKData().length) {
	        				klineView.endIndex = klineView.dataModel.getKData().length - 1;
	        				offset = Math.max(klineView.dataModel.getKData().length - klineView.visibleCount, 0);
	        			} else {
	        				klineView.endIndex = klineView.visibleCount - 1;
	        			}
	        			if (offset > 0) {
	        				klineView.setKLineOffset(offset);
	        			} else {
	        				klineView.setKLineOffset(0);
	        				offset = 0;
	        			}
	        			// 接近最早的数据时请求更多数据
	        			if (offset > 50) {
	        				// Within 50 bars of the start, more data is requested once. The flag
	        				// clears when the view scrolls back past 50.
	        				klineView.moreDataRequested = false;
	        			} else if (!klineView.moreDataRequested) {
	        				klineView.moreDataRequested = true;
	        				klineView.holder.requestMoreData();
	        			}
	        			klineView.refreshView();
	        		}
	                // Resetting downX makes the next move count from here.
	                downX = (int) ev.getX();
	            }
                break;
        }
        // Other events use the default interception. This layout changes the chart directly rather
        // than consuming moves.
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * @desc 计算两点位置中间的距离
     * @param ev 
     */
    private static float spacing(MotionEvent ev) {
        // Distance between the first two pointers, or 0 with a single finger.
        if (ev.getPointerCount() > 1) {
            float x = ev.getX(0) - ev.getX(1);
            float y = ev.getY(0) - ev.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else { // 仅点击屏幕一点时
            return 0;
        }
    }

    public void setHolder(KlineView klineView) {
        this.klineView = klineView;
    }

	public int getTouchModel() {
		return touchModel;
	}
}
