/*
 * Checks the loaders of PagingRecyclerView and PagingGridView. The RecyclerView tests wrap a plain
 * TextView adapter, add loading and no-more views as footers, and record every position passed to
 * the loader; a loader returns true when there is no more data. settle advances the main looper by
 * a second so layout, posted loads and adapter changes finish. The grid test reads the grid's
 * scroll listener through ReflectUtils and calls it directly instead of scrolling.
 */
package cn.renveto.lib.ui.widget.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.renveto.lib.utils.ReflectUtils;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Positions passed to the loader, in call order; each test starts with an empty list.
     */
    private final List<Integer> loads = new ArrayList<>();

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each row is a 100x50 TextView showing the item at its position; the adapter reads the list
     * live, so items added before a notify show up.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> adapterOf(List<String> items) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    @Test
    public void recyclerViewLoadsAtTheFooterUntilNoMore() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = adapterOf(items);
        View loading = new View(activity);
        View noMore = new View(activity);
        PagingRecyclerView list = new PagingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setLoadingView(loading);
        list.setNonMoreView(noMore);
        // Each call adds one item and reports no more once the list holds five: the call at 3
        // leaves 4 items and returns false, the call at 4 leaves 5 and returns true.
        list.setLoader(pos -> {
            loads.add(pos);
            items.add("more");
            inner.notifyDataSetChanged();
            return items.size() >= 5;
        });
        list.setAdapter(inner);
        activity.setContentView(list);
        settle();

        // Loads happen at 3 and 4, the item count at each call, which is where the footer sits; 6
        // is the five items plus the no-more footer.
        assertEquals(Arrays.asList(3, 4), loads);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("a", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText());
        assertSame(noMore, list.findViewHolderForAdapterPosition(5).itemView);

        // reLoad lets loading resume, so the loader runs at 5, adds a sixth item, and the no-more
        // footer moves to position 6.
        list.reLoad();
        settle();
        assertEquals(Arrays.asList(3, 4, 5), loads);
        assertSame(noMore, list.findViewHolderForAdapterPosition(6).itemView);
    }

    @Test
    public void loaderWithNoMoreShowsNoMoreViewAndNullAdapterEmptiesTheList() {
        View noMore = new View(activity);
        PagingRecyclerView list = new PagingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setLoadingView(new View(activity));
        list.setNonMoreView(noMore);
        // Returns true on the first call, so one load at 3 is followed straight away by the
        // no-more footer.
        list.setLoader(pos -> {
            loads.add(pos);
            return true;
        });
        list.setAdapter(adapterOf(Arrays.asList("Mon", "Tue", "Wed")));
        activity.setContentView(list);
        settle();
        assertEquals(Arrays.asList(3), loads);
        assertSame(noMore, list.findViewHolderForAdapterPosition(3).itemView);

        // A null adapter leaves the list with no adapter and no child views.
        list.setAdapter(null);
        settle();
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void gridLoadsOnIdleScrollAtTheEnd() throws Throwable {
        PagingGridView grid = new PagingGridView(activity);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        grid.setLoader(pos -> {
            loads.add(pos);
            return true;
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // Read from the grid by the name mOnScrollListener so the test can send scroll states
        // without a real fling.
        AbsListView.OnScrollListener listener = ReflectUtils.get(grid, "mOnScrollListener");

        // The fling followed by the first idle gives one load at position 3, the item count; the
        // loader's true stops the next idle from loading until reLoad.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // No more data until reLoad.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        grid.reLoad();
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One load before reLoad and one after, both at position 3, since the loader adds nothing.
        assertEquals(Arrays.asList(3, 3), loads);
    }
}
