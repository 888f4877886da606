/*
 * Base for a tab page that loads its data through a subclass and then shows either its content
 * view or a refresh control, depending on the result. load() hands the subclass a LoadCallback
 * whose branches set the state field, and update() later reads that field to choose its next
 * action. Every call on the host DailyView is guarded by a null check, so a page with a null view
 * does nothing visible.
 */
package com.syvolor.activity.invitation;

import android.content.Context;
import android.view.View;

public abstract class BasePage {

    public DailyView view;

    /**
     * Loading-overlay flag. startLoading and stopLoading keep it in step with the view, and
     * toggleLoading replays it.
     */
    boolean loading = false;
    /**
     * -1 means never loaded, 0 means loaded and 1 means the last load failed. setState cannot move
     * a page out of -1.
     */
    int state = -1;

    public BasePage(DailyView view) {
        this.view = view;
    }

    public final void update() {
        // When the subclass accepts the current state, nothing happens. Otherwise -1 starts a
        // first load, 1 restores the retry control, and any other value shows the content and
        // hides the refresh control.
        if (!isValidState(state))
            switch (this.state) {
                case -1:
                    load();
                    break;
                case 1:
                    hideView();
                    if (view != null) {
                        view.showRefresh();
                        view.setRefreshListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                BasePage.this.load();
                            }
                        });
                    }
                    break;
                default:
                    showView();
                    if (view != null)
                        view.hideRefresh();
                    break;
            }
    }

    public final void startLoading() {
        loading = true;
        if (view != null)
            view.showLoading();
    }

    public final void stopLoading() {
        loading = false;
        if (view != null)
            view.hideLoading();
    }

    public final Context getContext() {
        return (view != null) ? view.getContext() : null;
    }

    /**
     * Replays the stored flag onto the view rather than flipping it. A page left mid-load gets its
     * overlay back when it becomes current; any other page gets the overlay hidden.
     */
    public final void toggleLoading() {
        if (loading) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    public final void load() {
        if (view != null)
            view.hideRefresh();
        // Success sets state 0 and shows the content. Failure sets state 1, hides the content and
        // wires the refresh control back to load(), so the user can retry any number of times.
        loadData(new LoadCallback() {
            @Override
            public final void onSuccess() {
                BasePage.this.state = 0;

                showView();

                if (view != null)
                    view.hideRefresh();
            }

            @Override
            public final void onError() {
                state = 1;

                hideView();
                if (view != null) {
                    view.setRefreshListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            BasePage.this.load();
                        }
                    });
                    view.showRefresh();
                }
            }
        });
    }

    public final void showDialog(String dialog) {
        if (view != null) {
            if (dialog == null)
                dialog = "";
            view.showMessage(dialog);
        }
    }

    public final void showTitledDialog(String dialog, String title) {
        if (view != null) {
            if (dialog == null)
                dialog = "";
            if (title == null)
                title = "";
            view.showTitledMessage(dialog, title);
        }
    }

    protected final void showView() {
        if (view != null)
            view.showPageView(this);
    }

    protected final void hideView() {
        if (view != null)
            view.hidePageView(this);
    }

    public final void setState(int state) {
        // a page that has never loaded keeps -1
        if (this.state != -1)
            this.state = state;
    }

    /**
     * Hands the stored state to the subclass, for example after setPageState has changed it on
     * every page.
     */
    public final void reapplyState() {
        applyState(this.state);
    }

    public abstract boolean isValidState(int state);

    public abstract View createView();

    protected abstract void loadData(LoadCallback callback);

    protected abstract void applyState(int state);

    public abstract void release();

    public static interface LoadCallback {
        void onSuccess();

        void onError();
    }
}
