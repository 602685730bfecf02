package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its listener for the next page when the last item comes into view.
 * One flag covers a page being added: set when the request starts, cleared by
 * setStartAddingPage(false) when the page arrives or by setLoadingPage(false) when a new result
 * set replaces the list.
 */
public class DBRecyclerView extends RecyclerView {

    /**
     * Receives the paging requests and shows or hides the list's loading footer.
     */
    public interface OnDBListViewListener {
        void onLoadMore();

        void showLoadingFooter();

        void hideLoadingFooter();
    }

    private int currentPage;
    private boolean allowAddPage;
    private boolean startAddingPage;
    private OnDBListViewListener listener;

    public DBRecyclerView(Context context) {
        super(context);
    }

    public DBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (allowAddPage && !startAddingPage && listener != null && getAdapter() != null
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            startAddingPage = true;
            listener.showLoadingFooter();
            listener.onLoadMore();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
    }

    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    /**
     * True while a further page is being added.
     */
    public boolean isLoadingPage() {
        return startAddingPage;
    }

    public void setLoadingPage(boolean loadingPage) {
        this.startAddingPage = loadingPage;
    }

    public void setOnDBListViewListener(OnDBListViewListener listener) {
        this.listener = listener;
    }
}
