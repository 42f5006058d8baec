/*
 * Base for the black list pages, switching each page between a normal panel and an edit panel.
 * initViews looks up the views once the page view exists and attaches one shared click listener,
 * which records the click and then dispatches by view id to showEditPanel, exitEditMode or hooks
 * that subclasses may override. The edit panel opens only when the list is not empty, judged by
 * emptyView, and exitEditMode is also what BlackListManagerFragment.selectPage calls on the page
 * being left.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;

public class RecBlackListBaseFragment extends RecommendSettingChildBaseFragment {
    /**
     * Dispatches on the clicked view's id; ids other than the five checked fall through with no
     * effect.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){

        public void handleClick(View view) {
            int n = view.getId();
            // The select-all box id and the select-all row id lead to the same hook.
            if (n == R.id.gn) {
                RecBlackListBaseFragment.this.onSelectAllClicked();
                return;
            }
            if (n == R.id.xn) {
                RecBlackListBaseFragment.this.onSelectAllClicked();
                return;
            }
            if (n == R.id.c3d) {
                RecBlackListBaseFragment.this.onEditModeEnter();
                return;
            }
            // exitEditMode runs before onDoneClicked, so the hook sees the normal panels already
            // restored.
            if (n == R.id.ipc) {
                RecBlackListBaseFragment.this.exitEditMode();
                RecBlackListBaseFragment.this.onDoneClicked();
                return;
            }
            if (n == R.id.ipa) {
                // The edit panel opens only when emptyView exists and is not VISIBLE, i.e. the list
                // has rows. In every other case the toast is shown instead.
                if (RecBlackListBaseFragment.this.emptyView != null && RecBlackListBaseFragment.this.emptyView.getVisibility() != 0) {
                    RecBlackListBaseFragment.this.showEditPanel();
                    return;
                }
                ToastUtils.show(RecBlackListBaseFragment.this.getContext(), "\u5217\u8868\u4e3a\u7a7a");
                return;
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            }
            catch (Throwable throwable) {
                // data collection must not affect click handling
            }
            this.handleClick(view);
        }
    };
    View doneButton;
    View editPanel;
    TextView editText;
    TextView countText;
    View selectAllRow;
    View normalPanel;
    TextView headerText;
    CheckBox selectAllBox;
    View deleteButton;
    View managePanel;
    /** The page's empty-state view; the page sets it when its view is created. */
    View emptyView;

    /**
     * Needs getView() to be non-null, which holds when called from onViewCreated. Only editText,
     * deleteButton, selectAllRow and doneButton get the click listener here; selectAllBox gets
     * none.
     */
    private void initViews() {
        View view = this.getView();
        this.normalPanel = view.findViewById(R.id.ip9);
        this.headerText = (TextView)view.findViewById(R.id.ip_);
        this.editText = (TextView)view.findViewById(R.id.ipa);
        this.editPanel = view.findViewById(R.id.a85);
        this.selectAllBox = (CheckBox)view.findViewById(R.id.gn);
        this.selectAllRow = view.findViewById(R.id.xn);
        this.countText = (TextView)view.findViewById(R.id.zu);
        this.deleteButton = view.findViewById(R.id.c3d);
        this.managePanel = this.findViewById(R.id.ipb);
        this.doneButton = this.findViewById(R.id.ipc);
        this.editText.setOnClickListener(this.clickListener);
        this.deleteButton.setOnClickListener(this.clickListener);
        this.selectAllRow.setOnClickListener(this.clickListener);
        this.doneButton.setOnClickListener(this.clickListener);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.initViews();
    }

    /**
     * doneButton and editPanel are shown while managePanel and normalPanel are hidden;
     * exitEditMode below reverses all four.
     */
    protected void showEditPanel() {
        this.doneButton.setVisibility(View.VISIBLE);
        this.managePanel.setVisibility(View.GONE);
        this.editPanel.setVisibility(View.VISIBLE);
        this.normalPanel.setVisibility(View.GONE);
    }

    @Override
    public void exitEditMode() {
        this.managePanel.setVisibility(View.VISIBLE);
        this.doneButton.setVisibility(View.GONE);
        this.editPanel.setVisibility(View.GONE);
        this.normalPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves selection mode and restores the normal panels; pages that hide more views in
     * showEditPanel override it and call super.
     */
    public void onEditModeEnter() {
        this.exitEditMode();
    }

    /**
     * This hook and the two below are empty here, so a page that does not override them gets no
     * effect from those clicks.
     */
    protected void onSelectionChanged(int n) {
    }

    protected void onSelectAllClicked() {
    }

    protected void onDoneClicked() {
    }

}
