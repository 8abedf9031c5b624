/*
 * Relative layout that watches for a rightward swipe and then calls a listener.
 * onInterceptTouchEvent sees touches meant for children and takes the gesture once a move goes
 * right further than the touch slop and further than it goes vertically. From then on onTouchEvent
 * gets the events, and on release it fires the listener if the finger ended more than a third of
 * the width to the right of the recorded start.
 */
package com.telnovan.pda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 向右滑动关闭页面的布局
 */
public class SlidingRelativeLayout extends RelativeLayout {

    public interface OnTouchActivitySlidingListener {
        void SlidingFinish();
    }

    private OnTouchActivitySlidingListener listener;
    private final int touchSlop;
    private float downX, downY;

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnTouchActivitySlidingListener(OnTouchActivitySlidingListener listener) {
        this.listener = listener;
    }

    // 横向右滑时拦截，子控件照常点击和上下滚动
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start is recorded here because once a child consumes the down event,
            // onTouchEvent never receives it.
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // Example: with a slop of 8 px, a move of dx 20 and dy 5 is taken over, while dx 20
            // and dy 30, or any leftward move, is left to the child.
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    // 右滑超过三分之一宽度即关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() - downX > getWidth() / 3f && listener != null) {
            listener.SlidingFinish();
        }
        // Returning true claims every event, including a down that no child took, so the matching
        // up also arrives here.
        return true;
    }
}
