/*
 * Drives the category-preference dialog. It fetches labels through ClassifyLikeApi, shows them in
 * a three-column grid inside a dialog that is built once and reused, tracks the labels the user
 * toggles, and submits their ids. Type 4 works as a prefetch: the loaded labels are cached and a
 * ClassifyBtnShowEvent is posted instead of a dialog, and a later showClassify(4) opens the dialog
 * from that cache. Other types fetch and show at once. Each close is posted as a
 * ClassifyAlertEvent and reported to ClassifyAlertManager, and deactivate clears every list and
 * cancels a showing dialog.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.android.app.fanxing.classify.widget.DialogFactory;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.live.ClassifyAdapter;
import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.android.app.fanxing.live.event.ClassifyAlertEvent;
import com.zaltatro.android.app.fanxing.live.event.ClassifyBtnShowEvent;
import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 分类交互
 */
public class ClassifySelectPresenter extends BaseDelegate {
    /**
     * Created lazily by loadClassify or saveClassify and then reused for both requests.
     */
    private ClassifyLikeApi classifyApi;
    /**
     * Built on the first showDialog; later calls only refill data and re-show it.
     */
    private Dialog dialog;
    private Button confirmButton;
    private ClassifyAdapter classifyAdapter;
    /**
     * Rewritten on every showDialog. The listeners created with the first dialog read this field,
     * so they report the latest type, not the first one.
     */
    private int dialogType;
    /**
     * True once any label has been toggled since the last clearSelection; passed on when the
     * dialog closes.
     */
    private boolean itemsChanged;
    /**
     * Holds the labels fetched for type 4 until showClassify(4) displays them.
     */
    private List<ClassifyEntity> cachedList = new ArrayList<>();
    /**
     * The same list object is handed to the adapter once and is afterwards only cleared and
     * refilled, never reassigned.
     */
    private List<ClassifyEntity> classifyList = new ArrayList<>();
    /**
     * Kept in toggle order: a select appends and a deselect removes. The submitted ids follow this
     * order.
     */
    private LinkedList<ClassifyEntity> selectedList = new LinkedList<>();
    /**
     * While a fetch is pending, further loadClassify calls return at once, so the type of the
     * pending fetch decides what happens with the result.
     */
    private volatile boolean loading = false;
    private boolean fromSource;

    public ClassifySelectPresenter(Activity activity, boolean fromSource) {
        super(activity);
        this.fromSource = fromSource;
    }

    /**
     * Type 4 with a non-empty cache opens the dialog without a request. Type 4 with an empty cache
     * only fetches and caches. Any other type fetches and then shows.
     */
    public void showClassify(int type) {
        if (type == 4 && cachedList != null && !cachedList.isEmpty()) {
            showDialog(type, cachedList);
        } else {
            loadClassify(type);
        }
    }

    /**
     * Run before each show, so a reopened dialog starts with no selection recorded here.
     */
    private void clearSelection() {
        classifyList.clear();
        selectedList.clear();
        itemsChanged = false;
    }

    private void resetState() {
        clearSelection();
        if (cachedList != null) {
            cachedList.clear();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * The selection is cleared before the new labels are copied in, so stale picks never carry
     * into a new type.
     */
    private void showDialog(final int type, List<ClassifyEntity> labels) {
        clearSelection();
        classifyList.addAll(labels);
        dialogType = type;
        if (dialog == null) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.py, null);
            final Button button = (Button) layout.findViewById(R.id.fnq);
            confirmButton = button;
            // selectedList is empty at this point, so the confirm button starts disabled.
            button.setEnabled(!selectedList.isEmpty());
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.fnp);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            RecyclerView.ItemDecoration spacingDecoration = createSpacingDecoration();
            ClassifyAdapter adapter = new ClassifyAdapter(new ClassifyAdapter.OnClassifySelectedListener() {
                @Override
                public void onClassifySelected(ClassifyEntity entity) {
                    // Reads the entity's selected flag as it stands when the adapter reports the
                    // click, and mirrors it into selectedList.
                    if (entity.isSelected()) {
                        selectedList.addLast(entity);
                    } else {
                        selectedList.remove(entity);
                    }
                    button.setEnabled(!selectedList.isEmpty());
                    itemsChanged = true;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(spacingDecoration);
            recyclerView.setAdapter(adapter);
            adapter.setClassifyList(classifyList);
            classifyAdapter = adapter;
            DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
            DialogFactory.DialogListeners listeners = new DialogFactory.DialogListeners();
            listeners.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    ClassifyAlertManager.getInstance().saveGuideState();
                    ClassifyAlertManager.getInstance().reportLayerShow(dialogType, classifyList);
                }
            });
            listeners.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    // Posts the hide event twice, once for each second-argument value. This covers
                    // either fromSource value used when the show event was posted in
                    // onClassifyLoaded.
                    EventBus.getDefault().post(new ClassifyBtnShowEvent(false, true));
                    EventBus.getDefault().post(new ClassifyBtnShowEvent(false, false));
                }
            });
            config.setListeners(listeners);
            config.setLayoutParams(new DialogFactory.DialogLayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true, Gravity.CENTER));
            config.setCanceledOnTouchOutside(false);
            // Neither outside taps nor back close the dialog; only its buttons and the code here
            // do.
            config.setCancelable(false);
            config.setButton1Id(R.id.fnq);
            config.setButton3Id(com.zaltatro.common.R.id.fa_close);
            dialog = DialogFactory.showDialog(getActivity(), layout, config, new DialogFactory.DialogButtonListener() {
                @Override
                public void onPositive(DialogInterface di) {
                    // Does not dismiss. The dialog closes only when the save succeeds, and stays
                    // open after a failure for a retry.
                    saveClassify(dialogType);
                }

                @Override
                public void onNegative(DialogInterface di) {
                    di.dismiss();
                    // The selection is copied so that a later clearSelection cannot empty the list
                    // carried by the event. The event uses result 0, and the report uses code 1.
                    EventBus.getDefault().post(ClassifyAlertEvent.getEvent(dialogType, 0, new ArrayList<>(selectedList), fromSource));
                    ClassifyAlertManager.getInstance().reportLayerDisappear(dialogType, itemsChanged, selectedList, 1);
                }
            });
        }
        // Runs on every call, including the first, so a dialog that is reshown reflects the
        // cleared selection and the new labels.
        confirmButton.setEnabled(!selectedList.isEmpty());
        classifyAdapter.notifyDataSetChanged();
        // Calling this while the dialog is open only refreshes it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void loadClassify(final int type) {
        if (classifyApi == null) {
            classifyApi = new ClassifyLikeApi(getActivity());
        }
        if (loading) return;
        loading = true;
        classifyApi.fetchLikeLabels(getActivity(), new ClassifyLikeApi.LabelsCallback() {
            @Override
            public void onLabels(List<ClassifyEntity> labels) {
                // Cleared before the inactive check in onClassifyLoaded, so a failed or ignored
                // result never blocks later loads.
                loading = false;
                onClassifyLoaded(type, labels);
            }
        });
    }

    private void onClassifyLoaded(final int type, List<ClassifyEntity> labels) {
        if (isInactive()) return;
        // A failed fetch (null) or an empty list shows nothing, posts nothing and leaves the cache
        // as it was.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        if (type == 4) {
            cachedList.clear();
            cachedList.addAll(labels);
            EventBus.getDefault().post(new ClassifyBtnShowEvent(true, fromSource));
        } else {
            showDialog(type, labels);
        }
    }

    private void saveClassify(final int type) {
        if (classifyApi == null) {
            classifyApi = new ClassifyLikeApi(getActivity());
        }
        List<Integer> ids = new ArrayList<>();
        // An empty selection gives no ids; submitLikeCategories then sends nothing and neither
        // callback runs.
        for (ClassifyEntity e : selectedList) {
            ids.add(e.getCId());
        }
        classifyApi.submitLikeCategories(getActivity(), ids, new DataCallback<String>(String.class) {
            @Override
            public void success(String message, long sessionId) {
                if (isInactive()) return;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Success posts result 1 with a copy of the selection and reports code 2. Cancel
                // uses 0 and 1.
                EventBus.getDefault().post(ClassifyAlertEvent.getEvent(type, 1, new ArrayList<>(selectedList), fromSource));
                ClassifyAlertManager.getInstance().reportLayerDisappear(type, itemsChanged, selectedList, 2);
            }

            @Override
            public void fail(int code, String msg, ErrorType type) {
                if (isInactive()) return;
                // Falls back to a fixed message when the server gives none. The dialog stays open.
                String message = TextUtils.isEmpty(msg) ? "保存失败，请稍后重试~" : msg;
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Drops the cached labels too, so the next showClassify(4) has to fetch again.
        resetState();
    }

    @Override
    public String getTag() {
        return ClassifySelectPresenter.class.getSimpleName();
    }

    private RecyclerView.ItemDecoration createSpacingDecoration() {
        int spanCount = 3;
        // Both gaps are converted from dp to pixels for the current screen.
        int spacing = DisplayUtil.dp2px(getActivity(), 10.0F);
        int horizontalSpacing = DisplayUtil.dp2px(getActivity(), 13.0F);
        return new ClassifySpacingDecoration(spanCount, spacing, horizontalSpacing);
    }

    static class ClassifySpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private int edgeSpacing;

        public ClassifySpacingDecoration(int spanCount, int spacing, int edgeSpacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int totalCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Row count is rounded, not ceiled. For example, with 7 items and 3 columns:
            // round(2.33) = 2 and gridSize = 6. Positions 0–2 get top 0 and a bottom gap,
            // positions 3–6 get a top gap and bottom 0. Left and right are never set.
            int rowSize = Math.round(totalCount * 1.f / spanCount);
            int gridSize = rowSize * spanCount;
            outRect.top = position < spanCount ? 0 : spacing;
            outRect.bottom = position + spanCount < gridSize ? spacing : 0;
        }
    }
}
