/*
 * Extends ViewPager with a flag. While the flag is true, the pager ignores swipe gestures in both
 * its intercept and touch handlers, but page changes made through setCurrentItem still work.
 */
package com.sellario.lib_base.customerView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager禁止滑动功能
 * 
 */
public class NoScrollViewPager extends ViewPager
{
    /**
     * Defaults to true, so swiping stays off until setNoScroll(false) is called.
     */
    private boolean noScroll = true;
 
    public NoScrollViewPager(Context context)
    {
        super(context);
    }
 
    public NoScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
 
    public void setNoScroll(boolean noScroll)
    {
        this.noScroll = noScroll;
    }
    
    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(noScroll){
    		return false;
    	}
 
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        
    	// Returning false here lets child views receive the touch stream instead of the pager
    	// claiming it for a drag.
    	if(noScroll){
    		return false;
    	}
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        super.setCurrentItem(item, smoothScroll);
    }
    
    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(item);
    }
}
