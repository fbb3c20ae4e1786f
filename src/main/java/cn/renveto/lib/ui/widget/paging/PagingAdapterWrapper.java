/*
 * Wraps a RecyclerView adapter and appends one footer row after its items. The footer is a loading
 * view that asks the loader for the next page when it is bound, or a no-more view once the loader
 * reports the end. Positions, view types and data observers pass through to the inner adapter
 * unchanged, because the footer always comes last.
 */
package cn.renveto.lib.ui.widget.paging;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PagingAdapterWrapper extends RecyclerView.Adapter {
    /**
     * These are the footer view types. onCreateViewHolder checks them first, so the inner
     * adapter's own types must differ from these values.
     */
    private static final int VIEW_TYPE_LOADING = -9001;
    private static final int VIEW_TYPE_NON_MORE = -9002;

    private Context ctx;
    private RecyclerView.Adapter adapter;
    private boolean nonMoreData;
    private View loadingView;
    private View dummyView;
    private View nonMoreView;
    private PagingRecyclerView.IOnLoad loader;
    private Handler handler;

    PagingAdapterWrapper(@NonNull Context context){
        this.ctx = context;
        dummyView = new View(context);
        // A 1x1 transparent placeholder, used as the footer when no view or a null view is given.
        dummyView.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        dummyView.setBackgroundColor(Color.TRANSPARENT);
        loadingView = dummyView;
        nonMoreView = dummyView;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = null!=loadingView?loadingView:dummyView;
    }

    public void setNonMoreView(View nonMoreView) {
        this.nonMoreView = null!=nonMoreView?nonMoreView:dummyView;
    }

    public void setLoader(PagingRecyclerView.IOnLoad loader) {
        this.loader = loader;
        this.nonMoreData = false;
    }

    public void reLoad(){
        // Clearing the flag and refreshing turns the footer back into the loading view, whose next
        // bind calls the loader again.
        nonMoreData = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the inner count plus the footer, so 20 items give 21 rows. With no adapter
        // the list is empty and no footer shows.
        return null!=adapter?(adapter.getItemCount() + 1):0;
    }

    @Override
    public int getItemViewType(int pos) {
        if (pos==getItemCount()-1) return nonMoreData?VIEW_TYPE_NON_MORE:VIEW_TYPE_LOADING;
        return null!=adapter?adapter.getItemViewType(pos):0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==VIEW_TYPE_LOADING)
            return new LoadingItemVH(loadingView);
        if (viewType==VIEW_TYPE_NON_MORE)
            return new NoMoreItemVH(nonMoreView);
        return adapter.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof LoadingItemVH) {
            if (null != loader)
                handler.post(() -> {
                    nonMoreData = loader.onLoad(pos);
                    // Refreshes so the footer becomes the no-more view even when no data changed.
                    if (nonMoreData) notifyDataSetChanged();
                });
            return;
        }

        if (holder instanceof NoMoreItemVH) return;

        if (null != adapter)
            adapter.onBindViewHolder(holder,pos);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // The observer is also registered on the inner adapter so that its own notify calls reach
        // the RecyclerView directly. The adapter must be set before the wrapper is attached.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    static class NoMoreItemVH extends RecyclerView.ViewHolder {
        NoMoreItemVH(View itemView) {
            super(itemView);
        }
    }

    public static class LoadingItemVH extends RecyclerView.ViewHolder {

        LoadingItemVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
