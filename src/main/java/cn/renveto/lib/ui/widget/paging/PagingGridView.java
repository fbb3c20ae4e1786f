/*
 * A GridView that asks its loader for more items when scrolling stops with the last item visible.
 * It keeps doing so until the loader returns true, which means no more data.
 */
package cn.renveto.lib.ui.widget.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 分页GridView,具有自动加载功能
 */
public class PagingGridView extends GridView {
    private IOnLoad loader;
    private boolean nonMoreData;


    public PagingGridView(Context context) {
        this(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener field is initialized before this constructor body runs, so a non-null
        // listener is installed.
        setOnScrollListener(onScrollListener);
    }

    public void setLoader(IOnLoad loader) {
        this.loader = loader;
    }

    public void reLoad(){
        // Only clears the flag; no load runs until the next time scrolling comes to rest.
        nonMoreData = false;
    }



    /**
     * 主要用于  上拉加载更多的功能
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {
        /**
         * 滑动状态
         * SCROLL_STATE_IDLE 停止
         * SCROLL_STATE_FLING 惯性滚动
         * SCROLL_STATE_TOUCH_SCROLL 触摸滚动
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当停止移动以后，判断出当最后一个item于可视的item一致后，加载更多
            if (scrollState == SCROLL_STATE_IDLE) {
                if (nonMoreData) return;
                int pos = view.getLastVisiblePosition();
                // Loads when the last item is visible or the grid is empty. With 30 items and
                // position 29 visible it calls onLoad(30); an empty grid reports -1 and calls
                // onLoad(0).
                if ((pos + 1 == getCount() || getCount() == 0) && (null != loader))
                    nonMoreData = loader.onLoad(pos + 1);
            }
        }

        /**
         * firstVisibleItem 当前第一个能看到的ITEM位置
         * visibleItemCount 能看到的个数
         * totalItemCount  总item个数
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public interface IOnLoad {
        boolean onLoad(int pos);
    }
}
