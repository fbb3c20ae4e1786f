/*
 * Checks two widgets under Robolectric. The view pager only changes page on a swipe after
 * setScrollEnable(true), and FollowAutoCompleteTextView places its drop-down directly above the
 * field. swipe feeds a fast leftward drag to any view and idles the main looper so the scroll
 * settles. The pager is measured and laid out by hand at 1000x500 so the touch points fall inside
 * it. The drop-down test moves the field down with a translation so there is room above it.
 */
package cn.renveto.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Down at x 900, then moves every 100 px down to x 100 at 1 ms per 10 px, and up at 80 ms: 800
     * px to the left in 80 ms on a 1000 px page, enough to turn to the next page.
     */
    private static void swipe(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, 100, 0));
        for (int x = 800; x >= 100; x -= 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + (900 - x) / 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewPagerSwipesOnlyWhenEnabled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The first swipe runs before setScrollEnable is called, and the page stays at 0.
        FixViewPager pager = new FixViewPager(activity);
        // Two empty View pages; isViewFromObject compares identity because each page view is also
        // its own key object.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 500);

        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setScrollEnable(true);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void dropDownShowsAboveTheField() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // Set before setup, because AppCompatActivity needs an AppCompat theme when it is created.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        FrameLayout root = new FrameLayout(activity);
        FollowAutoCompleteTextView field = new FollowAutoCompleteTextView(activity);
        root.addView(field, new FrameLayout.LayoutParams(400, 100));
        // Moving the field 600 px down leaves space above it for the list.
        field.setTranslationY(600);
        activity.setContentView(root);
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        shadowOf(Looper.getMainLooper()).idle();

        field.showDropDown();
        // The popup's root view carries WindowManager.LayoutParams whose y and height show where
        // the drop-down was placed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        int[] location = new int[2];
        field.getLocationOnScreen(location);
        // Above the field means the popup's top is the field's top on screen minus the popup
        // height, so its bottom edge meets the field.
        assertEquals(location[1] - params.height, params.y);
    }
}
