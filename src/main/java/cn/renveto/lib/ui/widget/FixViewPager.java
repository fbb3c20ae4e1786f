/*
 * A ViewPager whose touch paging is switched on and off by setScrollEnable; the flag starts false,
 * so swiping does nothing until it is enabled.
 */
package cn.renveto.lib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixViewPager extends ViewPager {

    private boolean isScrollEnable;

    public FixViewPager(Context context) {
        super(context);
    }

    public FixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.isScrollEnable = scrollEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, returning false here and in onTouchEvent means the pager
        // neither takes nor consumes the gesture, so child views and parents still receive it.
        if(isScrollEnable){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isScrollEnable){
            return super.onTouchEvent(event);
        }
        return false;
    }
}
