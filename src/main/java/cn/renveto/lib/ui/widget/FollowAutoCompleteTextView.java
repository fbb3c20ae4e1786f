/*
 * Repositions an autocomplete drop-down so that it sits directly above the field each time it
 * opens. showDropDown lets the superclass open the list first. relocate then uses reflection to
 * reach the private popup fields of the framework classes, realigns the popup to its anchor and
 * moves it so that its bottom edge meets the anchor's top edge.
 */
package cn.renveto.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 下拉列表显示后，根据控件位置重新定位下拉列表
 */
public class FollowAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public FollowAutoCompleteTextView(Context context) {
        super(context);
    }

    public FollowAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        // This must run after super.showDropDown, because it moves the popup window that the
        // superclass call has just shown.
        relocate();
    }

    /**
     * 根据控件位置，重新定位下拉列表的所处的位置
     */
    private void relocate() {
        View anchorView;
        PopupWindow popup;
        WindowManager.LayoutParams params;
        try {
            // Two levels up from this class is AutoCompleteTextView, which holds the private
            // ListPopupWindow field. The inner PopupWindow is read from that list popup's own
            // private field of the same name.
            Class<?> c = this.getClass().getSuperclass().getSuperclass();
            Field mPopup_field = c.getDeclaredField("mPopup");
            mPopup_field.setAccessible(true);
            ListPopupWindow listPopupWindow = (ListPopupWindow) mPopup_field.get(this);//缓冲下拉框滴引用
            Field mPopupListPopup_field = listPopupWindow.getClass().getDeclaredField("mPopup");
            mPopupListPopup_field.setAccessible(true);
            anchorView = listPopupWindow.getAnchorView();
            popup = (PopupWindow) mPopupListPopup_field.get(listPopupWindow);
            Class<?> popupWindowCls = popup.getClass();
            Method alignToAnchor = popupWindowCls.getDeclaredMethod("alignToAnchor");
            alignToAnchor.setAccessible(true);
            Method getDecorViewLayoutParams = popupWindowCls.getDeclaredMethod("getDecorViewLayoutParams");
            getDecorViewLayoutParams.setAccessible(true);
            params = (WindowManager.LayoutParams) getDecorViewLayoutParams.invoke(popup);
            alignToAnchor.invoke(popup);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null == anchorView) anchorView = this;
        int[] sloc = new int[2];
        anchorView.getLocationOnScreen(sloc);
        // The popup's top is the anchor's screen top minus the popup height, so the list ends
        // where the field begins: an anchor at y 800 with height 300 gives y 500. Passing -1 for
        // width and height keeps the current size.
        int y = sloc[1] - params.height;
        popup.update(params.x, y, -1, -1, true);
    }

}
