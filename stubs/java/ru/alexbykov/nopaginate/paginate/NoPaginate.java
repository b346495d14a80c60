package ru.alexbykov.nopaginate.paginate;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.item.LoadingItem;

/**
 * Stand-in for the NoPaginate library, which no registry serves, written from the app's callers.
 * Wraps the RecyclerView's adapter; when the last visible row comes within the threshold of the
 * end (checked at build and on every scroll), it shows the loading row as an extra last row and
 * asks for more once, and again only after the list has grown.
 */
public class NoPaginate {
    private static final int LOADING_VIEW_TYPE = Integer.MIN_VALUE + 7;

    private final RecyclerView mRecyclerView;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private final OnLoadMoreListener mListener;
    private final LoadingItem mLoadingItem;
    private final int mThreshold;
    private final Wrapper mWrapper = new Wrapper();
    private boolean mShowLoading;
    private int mCountAtLastLoad = -1;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            checkEnd();
        }
    };

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mAdapter.getItemCount() > mCountAtLastLoad) {
                mShowLoading = false;
            }
            mWrapper.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    @SuppressWarnings("unchecked")
    private NoPaginate(Builder builder) {
        mRecyclerView = builder.mRecyclerView;
        mAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) mRecyclerView.getAdapter();
        mListener = builder.mListener;
        mLoadingItem = builder.mLoadingItem;
        mThreshold = builder.mThreshold;
        mAdapter.registerAdapterDataObserver(mObserver);
        mRecyclerView.setAdapter(mWrapper);
        mRecyclerView.addOnScrollListener(mScrollListener);
        checkEnd();
    }

    public static Builder with(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    /**
     * Shows or hides the loading row. A change asked for while the list is laid out (from a
     * bind) is posted until the layout is done.
     */
    public void showLoading(final boolean show) {
        if (mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showLoading(show);
                }
            });
            return;
        }
        if (show == mShowLoading) {
            return;
        }
        mShowLoading = show;
        if (show) {
            mWrapper.notifyItemInserted(mAdapter.getItemCount());
        } else {
            mWrapper.notifyItemRemoved(mAdapter.getItemCount());
        }
    }

    public void unbind() {
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mAdapter.unregisterAdapterDataObserver(mObserver);
        if (mRecyclerView.getAdapter() == mWrapper) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void checkEnd() {
        int count = mAdapter.getItemCount();
        if (count <= mCountAtLastLoad || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisible != RecyclerView.NO_POSITION && count - 1 - lastVisible <= mThreshold) {
            mCountAtLastLoad = count;
            showLoading(true);
            mListener.onLoadMore();
        }
    }

    public static class Builder {
        private final RecyclerView mRecyclerView;
        private OnLoadMoreListener mListener;
        private LoadingItem mLoadingItem;
        private int mThreshold;

        Builder(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        public Builder setOnLoadMoreListener(OnLoadMoreListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            mThreshold = threshold;
            return this;
        }

        public Builder setCustomLoadingItem(LoadingItem loadingItem) {
            mLoadingItem = loadingItem;
            return this;
        }

        public NoPaginate build() {
            return new NoPaginate(this);
        }
    }

    /**
     * The app's adapter plus the loading row after its last item while loading is shown.
     */
    private class Wrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + (mShowLoading ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == mAdapter.getItemCount() ? LOADING_VIEW_TYPE : mAdapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == LOADING_VIEW_TYPE ? mLoadingItem.onCreateViewHolder(parent, viewType) : mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == mAdapter.getItemCount()) {
                mLoadingItem.onBindViewHolder(holder, position);
            } else {
                mAdapter.onBindViewHolder(holder, position);
            }
        }
    }
}
