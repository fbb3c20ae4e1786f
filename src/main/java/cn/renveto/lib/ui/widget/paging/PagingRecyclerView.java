package cn.renveto.lib.ui.widget.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页RecyclerView,具有自动加载功能：在列表末尾添加一行，显示到该行时加载更多
 */
public class PagingRecyclerView extends RecyclerView {
    private PagingAdapterWrapper wrapper;

    public PagingRecyclerView(Context context) {
        this(context, null);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, androidx.recyclerview.R.attr.recyclerViewStyle);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wrapper = new PagingAdapterWrapper(context);
    }

    /**
     * The given adapter is wrapped, so getAdapter() returns the wrapper. The wrapper is detached
     * first, so its observers leave the adapter they were registered with. A null adapter empties
     * the list.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(null);
        wrapper.setAdapter(adapter);
        if (null != adapter) super.setAdapter(wrapper);
    }

    public void setLoader(IOnLoad loader) {
        wrapper.setLoader(loader);
    }

    public void setLoadingView(View loadingView) {
        wrapper.setLoadingView(loadingView);
    }

    public void setNonMoreView(View nonMoreView) {
        wrapper.setNonMoreView(nonMoreView);
    }

    public void reLoad() {
        wrapper.reLoad();
    }

    public interface IOnLoad {
        /**
         * Return true when there is no more data.
         */
        boolean onLoad(int pos);
    }
}
