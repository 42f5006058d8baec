/*
 * Shows a dialog listing category buttons that the user can pick from. On message 1,
 * CategoryLoadHandler runs FanxingCategoryLoader and keeps any non-empty result in categories. It
 * then calls updateDataState, which sets the hasData/showError flags and puts an id-0 default
 * entry at the front. updateDataState posts message 1 to RefreshHandler, whose updateView switches
 * between the list, the error view and the loading view. Both handlers drop messages once the
 * fragment or the dialog is gone or not alive. release clears queued refreshes and cancels the
 * load handler through the fragment.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.api.ClassifyItem;
import com.zaltatro.android.app.fanxing.api.FanxingCategoryLoader;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FanxingCategoryDialog extends BaseFragmentDialog {
    /**
     * Static, so one value is shared by every instance; CategoryLoadHandler sets it after each
     * load attempt, whether or not categories came back.
     */
    public static boolean categoryLoaded;
    private KGCommRecyclerView recyclerView;
    private FanxingCategoryAdapter adapter;
    private AbsBaseFragment fragment;
    private ArrayList<ClassifyItem> categories;
    private RefreshHandler refreshHandler;
    /**
     * Only updateDataState sets hasData and showError, and it makes exactly one of them true; both
     * stay false until it first runs, and that is the only state in which updateView shows the
     * loading view.
     */
    private boolean hasData;
    private boolean showError;
    private CategorySelectListener listener;
    private View loadingView;
    private View errorView;

    @Override
    protected View makeBodyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.ae6, null);
    }

    private void updateDataState() {
        if (categories == null || categories.size() == 0) {
            showError = true;
            hasData = false;
        } else {
            showError = false;
            hasData = true;
            // Runs only for a non-empty list, which insertDefaultCategory needs because it reads
            // index 0.
            this.insertDefaultCategory();
        }

        // Views are only touched later, when RefreshHandler handles message 1 and rechecks that
        // both fragment and dialog are alive.
        if (refreshHandler != null && fragment.isAlive()) {
            refreshHandler.sendEmptyMessage(1);
        }
    }

    private void insertDefaultCategory() {
        // If the ids are [5, 7] the list becomes [0, 5, 7]; a second call sees id 0 first and adds
        // nothing, so repeated refreshes don't duplicate the default entry.
        if (categories.get(0).id != 0) {
            ClassifyItem defaultItem = new ClassifyItem();
            defaultItem.id = 0;
            defaultItem.name = "推荐";
            categories.add(0, defaultItem);
        }
    }

    private void updateView() {
        if (hasData) {
            // setCategories copies the list and resets the selection, so later changes to
            // categories reach the adapter only when this runs again.
            adapter.setCategories(categories);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (showError) {
            displayError();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void displayError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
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

    protected FanxingCategoryDialog() {
        super((Context) null);
    }

    public interface CategorySelectListener {
        void onCategorySelected(ClassifyItem category);
    }

    public class FanxingCategoryAdapter extends KGCommRecyclerView.Adapter {
        /**
         * The row that resetSelection marks as selected; it falls back to 0 when it is past the
         * end of the new list.
         */
        private int selectedIndex;
        private List<ClassifyItem> categories = new ArrayList<ClassifyItem>();
        private List<Boolean> selectedStates = new ArrayList<Boolean>();
        private AbsButtonState selectedButtonState;
        private AbsButtonState normalButtonState;
        private Context context;
        FanxingCategoryDialog owner;

        public void setCategories(List<ClassifyItem> cats) {
            if (cats == null) {
                return;
            }

            categories.clear();
            categories.addAll(cats);
            resetSelection();
        }

        /**
         * An empty list returns early and keeps the old flags; otherwise it rebuilds one flag per
         * category. For example, selectedIndex 3 with 2 categories marks index 0.
         */
        private void resetSelection() {
            if (categories.isEmpty()) {
                return;
            }

            selectedStates.clear();
            for (int i = 0; i < categories.size(); i++) {
                selectedStates.add(false);
            }

            if (!selectedStates.isEmpty()) {
                int idx = selectedIndex < categories.size() ? selectedIndex : 0;
                selectedStates.set(idx, true);
            }
        }

        @Override
        public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
            return new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.za, parent, false));
        }

        @Override
        public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, final int position) {
            final ClassifyItem category = this.getCategory(position);
            final ButtonViewHolder btnHolder = (ButtonViewHolder) holder;
            btnHolder.button.setText(category.name);
            holder.itemView.setTag(btnHolder.button);
            btnHolder.button.setButtonState(selectedStates.get(position) ?
                    selectedButtonState : normalButtonState);

            // The listener keeps the position and item from bind time. A click marks that row,
            // redraws all rows so the old selection's button goes back to normal, and then tells
            // the owner's listener.
            btnHolder.button.setOnClickListener(new View.OnClickListener() {
                public void selectCategory(View v) {
                    selectItem(position);
                    notifyDataSetChanged();

                    if (owner.listener != null) {
                        owner.listener.onCategorySelected(category);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Any tracking failure is swallowed, so every click still reaches
                        // selectCategory.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    selectCategory(v);
                }
            });
        }

        /**
         * Clears every flag and sets only position; position must be below the number of flags or
         * set throws.
         */
        public void selectItem(int position) {
            if (!selectedStates.isEmpty()) {
                for (int i = 0; i < selectedStates.size(); i++) {
                    selectedStates.set(i, false);
                }
                selectedStates.set(position, true);
            }
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        public ClassifyItem getCategory(int position) {
            return categories.get(position);
        }

        class ButtonViewHolder extends KGCommRecyclerView.ViewHolder {
            private KGCommonButton button;

            public ButtonViewHolder(View view) {
                super(view);
                button = (KGCommonButton)view.findViewById(R.id.ga8);
            }
        }
    }

    private static class RefreshHandler extends SafeHandler {
        private WeakReference<AbsBaseFragment> fragmentRef;
        private WeakReference<FanxingCategoryDialog> ownerRef;

        @Override
        public void handleMessage(Message msg) {
            // The references are weak, so a queued message doesn't keep the fragment or the dialog
            // alive.
            AbsBaseFragment frag = fragmentRef.get();
            FanxingCategoryDialog owner = ownerRef.get();

            if (frag == null || !frag.isAlive() || owner == null) {
                return;
            }

            if (msg.what == 1) {
                owner.updateView();
            }
        }
    }

    private static class CategoryLoadHandler extends SafeHandler {
        private WeakReference<AbsBaseFragment> fragmentRef;
        private WeakReference<FanxingCategoryDialog> ownerRef;

        @Override
        public void handleMessage(Message msg) {
            AbsBaseFragment frag = fragmentRef.get();
            FanxingCategoryDialog owner = ownerRef.get();

            if (frag == null || !frag.isAlive() || owner == null) {
                return;
            }

            if (msg.what == 1) {
                FanxingCategoryLoader loader = new FanxingCategoryLoader();
                FanxingCategoryLoader.FanxingCategoryResult result = loader.load();

                // A null or empty result leaves the earlier list in place, so after a failed
                // reload the previously loaded categories still show.
                if (result != null && result.categories.size() > 0) {
                    owner.categories = result.categories;
                }

                categoryLoaded = true;
                if (DebugLog.enabled) {
                    DebugLog.log("arvintest", "Load cagetory from net");
                }

                owner.updateDataState();
            }
        }
    }
}
