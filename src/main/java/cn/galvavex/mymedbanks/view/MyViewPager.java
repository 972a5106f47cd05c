/*
 * A ViewPager with swiping off until setScrollable(true). While off, it neither consumes nor
 * intercepts touches, so they reach the pages. setCurrentItem is not overridden, so page changes
 * made in code still work.
 */
package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager  {
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean scrollable=false;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return scrollable ? super.onTouchEvent(e) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercept = false;
		if (scrollable) {
			// An IllegalArgumentException from the base interception is swallowed and treated as
			// not intercepting.
			try {
				intercept = super.onInterceptTouchEvent(e);
			} catch (IllegalArgumentException ex) {
				// 忽略该异常，不拦截事件
			}
		}
		return intercept;
	}

	public boolean getScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
