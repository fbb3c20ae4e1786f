/*
 * Drives FmtPageAdapter inside a ViewPager in a Robolectric FragmentActivity and checks fragment
 * lifecycle states after each change. After every adapter or page change the main looper is idled
 * so the pending fragment transactions run before the assertions. The steps cover the first
 * layout, switching pages, replacing the list with setFragments and clearing it.
 */
package cn.renveto.lib.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FmtPageAdapterTest {

    @Test
    public void pagesResumeOnlyTheCurrentFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(activity);
        // Fragments are added into a container found by id, so the pager needs one; generateViewId
        // gives a unique value.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        FmtPageAdapter adapter = new FmtPageAdapter(activity.getSupportFragmentManager(), Arrays.asList(first, second));
        pager.setAdapter(adapter);
        // Runs the fragment transactions posted when the adapter was attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
        assertTrue(first.isResumed());
        // The neighbouring page is added, by the pager's default offscreen limit of one, but only
        // the current page is resumed.
        assertTrue(second.isAdded());
        assertFalse(second.isResumed());

        // false skips the smooth scroll, so the page switch completes on the next idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isResumed());
        assertFalse(first.isResumed());

        // New fragments replace the shown pages, and an empty list removes them.
        Fragment alpha = new Fragment();
        Fragment beta = new Fragment();
        Fragment gamma = new Fragment();
        adapter.setFragments(Arrays.asList(alpha, beta, gamma));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertSame(gamma, adapter.getItem(2));
        // The pager stays on item 1, so beta, the new fragment at that index, is resumed and alpha
        // next to it is added, while the old fragments are removed.
        assertTrue(beta.isResumed());
        assertTrue(alpha.isAdded());
        assertFalse(first.isAdded());
        assertFalse(second.isAdded());

        // An empty list removes every page, leaving the pager with no child views.
        adapter.setFragments(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(beta.isAdded());
        assertEquals(0, pager.getChildCount());
    }
}
