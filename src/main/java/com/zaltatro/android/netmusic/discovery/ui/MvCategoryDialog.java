/*
 * Shows a dialog of MV categories from the shared SpecialCategoryManager. On message 1,
 * CategoryLoadHandler fetches the data and stores it in mvCategory, then calls updateDataState to
 * set the hasData/showLoading flags. updateDataState posts message 1 to RefreshHandler, whose
 * updateView flattens the data into one option list and notifies the completion listener. Both
 * handlers ignore messages once the fragment or the dialog is gone or not alive. release clears
 * queued refreshes and cancels the load handler.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.adapter.OptionAdapter;
import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MvCategoryDialog extends BaseFragmentDialog {
    public interface LoadCompleteListener {
        void onCategoriesReady();
    }
    private View loadingView;
    private View errorView;
    private boolean hasData;
    /**
     * True when the data has no categories, so an empty or failed load keeps the loading view up.
     * The error branch in updateView runs only while both flags are still false, as they are
     * before updateDataState first runs.
     */
    private boolean showLoading;
    private KGCommRecyclerView recyclerView;
    private OptionAdapter adapter;
    private AbsBaseFragment fragment;
    private MvCategoryData mvCategory;
    private List<CategoryItem> categories;
    private LoadCompleteListener listener;
    private RefreshHandler refreshHandler;

    @Override
    protected View makeBodyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.ae6, null);
    }

    private void updateDataState() {
        if (mvCategory == null || mvCategory.categories == null || mvCategory.categories.size() == 0) {
            showLoading = true;
            hasData = false;
        } else {
            showLoading = false;
            hasData = true;
        }

        if (refreshHandler != null && fragment.isAlive()) {
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Four fixed entries with ids 0, -2, -3 and -4 come first, then each group followed by its
     * tags. One group with id 12 and tags 30 and 31 gives 7 items: the four fixed ones, then 12,
     * 30, 31.
     */
    private List<CategoryItem> buildCategoryList(MvCategoryData response) {
        List<CategoryItem> list = new ArrayList<>();

        list.add(new CategoryItem("推荐", String.valueOf(0)));
        list.add(new CategoryItem("最热", String.valueOf(-2)));
        list.add(new CategoryItem("最新", String.valueOf(-3)));
        list.add(new CategoryItem("飙升", String.valueOf(-4)));

        if (response != null && response.categories != null) {
            for (int i = 0; i < response.categories.size(); i++) {
                MvCategoryData.MvCategory category = response.categories.get(i);
                // Group entries use the three-argument constructor with 0 in the middle, while
                // fixed entries and tags use the two-argument form.
                list.add(new CategoryItem(category.name, 0, String.valueOf(category.id)));

                if (category.items != null) {
                    for (int j = 0; j < category.items.size(); j++) {
                        MvCategoryData.MvCategory.CategoryGroupItem tag = category.items.get(j);

                        // Null tags are skipped rather than listed.
                        if (tag != null) {
                            list.add(new CategoryItem(tag.name, String.valueOf(tag.id)));
                        }
                    }
                }
            }
        }

        return list;
    }

    private void updateView() {
        if (hasData) {
            // The list is rebuilt from mvCategory on every refresh, so the fixed entries stay
            // first.
            categories = buildCategoryList(mvCategory);
            adapter.setItems(categories);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Fires on every refresh that has data, not just the first one.
            if (mvCategory != null && listener != null) {
                listener.onCategoriesReady();
            }
        } else if (showLoading) {
            showLoading();
        } else {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private CategoryLoadHandler loadHandler;

    /**
     * Call this when the dialog goes away, so that neither a queued refresh nor a pending load
     * touches it afterwards.
     */
    public void release() {
        cancelPendingUpdates();
        fragment.cancleHandler(loadHandler);
    }

    public void cancelPendingUpdates() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    protected MvCategoryDialog() {
        super(null);
    }

    private static class RefreshHandler extends SafeHandler {
        private WeakReference<AbsBaseFragment> fragmentRef;
        private WeakReference<MvCategoryDialog> dialogRef;

        @Override
        public void handleMessage(Message msg) {
            AbsBaseFragment frag = fragmentRef.get();
            MvCategoryDialog dlg = dialogRef.get();

            if (frag == null || !frag.isAlive() || dlg == null) {
                return;
            }

            if (msg.what == 1) {
                dlg.updateView();
            }
        }
    }

    private static class CategoryLoadHandler extends SafeHandler {
        private WeakReference<AbsBaseFragment> fragmentRef;
        private WeakReference<MvCategoryDialog> dialogRef;

        @Override
        public void handleMessage(Message msg) {
            AbsBaseFragment frag = fragmentRef.get();
            MvCategoryDialog dlg = dialogRef.get();

            if (frag == null || !frag.isAlive() || dlg == null) {
                return;
            }

            if (msg.what == 1) {
                SpecialCategoryManager loader = SpecialCategoryManager.getInstance();
                // fetchMvData returns the manager's cached data when it has some. The result
                // replaces mvCategory even when it is null.
                MvCategoryData result = loader.fetchMvData();

                dlg.mvCategory = result;
                if (DebugLog.enabled) {
                    DebugLog.log("arvintest", "Load cagetory from net");
                }

                dlg.updateDataState();
            }
        }
    }
}
