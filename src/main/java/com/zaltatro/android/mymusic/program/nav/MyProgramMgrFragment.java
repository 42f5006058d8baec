/*
 * Shows the user's saved programmes as a selectable list and deletes a chosen subset after
 * confirmation. onCreate attaches a ProgramPresenter; the presenter field itself is set only
 * through setPresenter. onViewCreated wires the views, the select-all bar and the RecyclerView,
 * then calls loadPrograms, whose result comes back through showPrograms. A confirmed delete calls
 * saveLocalPrograms and finishes in onSaved, which trims the adapter and picks the empty or edit
 * view. Selection state lives in the adapter, and updateSelectedCount keeps the select-all box and
 * the count text in step with it.
 */
package com.zaltatro.android.mymusic.program.nav;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.presenter.ProgramPresenter;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramFavContract.FavPresenter;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramFavContract.FavView;
import com.zaltatro.android.mymusic.program.toast.ProgramToast;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 423188461)
public class MyProgramMgrFragment extends DelegateFragment implements View.OnClickListener, FavView {

    private KGRecyclerView recyclerView;
    FavPresenter presenter;
    private ProgramListAdapter adapter;

    private View contentLayout, emptyLayout, editLayout;
    private View editBar;

    /**
     * 编辑模式下的全选CheckBox
     */
    private CheckBox selectAllBox;
    private TextView selectedCountText;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not stored here. onViewCreated calls presenter.loadPrograms, so
        // setPresenter must have been called before the view is built.
        new ProgramPresenter().attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached. All lookups happen in onViewCreated.
        View view = inflater.inflate(R.layout.ah7, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initEditBar and initRecyclerView use the editBar,
        // selectAllBox and recyclerView fields it assigns.
        initViews(view);
        initEditBar();
        initRecyclerView();
        enableTitleDelegate();
        enableRxLifeDelegate();
        initDelegates();
        // getArguments must not be null here. A missing or empty "pro_key_title" selects the
        // default title resource below.
        title = getArguments().getString("pro_key_title", "");
        getTitleDelegate().setMenuEnabled(false);
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_longaudio_mgr_fav);
        } else {
            getTitleDelegate().setTitle((CharSequence) title);
        }
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                MyProgramMgrFragment.this.finish();
            }
        });
        // The content view stays until showPrograms switches to the empty view or the edit view.
        // updateSelectedCount needs the adapter, so initRecyclerView must have run.
        showContentView();
        updateSelectedCount(0);
        presenter.loadPrograms();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // itemClickListener is a field initialiser, so it is already set when this runs even
        // though it is declared further down.
        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter = new ProgramListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化编辑底部Bar
     */
    private void initEditBar() {
        // The toggle reads the current state of selectAllBox: checked means deselect all,
        // unchecked means select all. The click is bound to the R.id.xn view rather than to the
        // box itself.
        editBar.setVisibility(View.VISIBLE);
        View.OnClickListener l = new View.OnClickListener() {
            public void onEditBarClick(View view) {
                if(selectAllBox.isChecked()) deselectAll();
                else selectAll();
            }

            @Override
            public void onClick(View view) {
                // Analytics errors are swallowed so that a failing collector never blocks the
                // toggle.
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }

                onEditBarClick(view);
            }
        };
        findViewById(R.id.xn).setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }

        handleClick(v);
    }

    public void handleClick(View v) {
        v.getId();
    }

    private void initTitleBarActions() {
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        // The activity's status widget gets a new listener on every showEditView, and each new one
        // replaces the last. A click on R.id.mn deletes the adapter's current selection. The host
        // activity must be a MediaActivity, or the cast throws.
        mediaActivity.getStatusWidget().setClickListener(new FragmentWidgets.FragmentClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.mn) {
                    handleDeleteSelected(adapter.getSelectedItems());
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        mediaActivity.onPlayerStateChanged(31);
    }

    /**
     * In this class hasPlayingBar returns false, so the panel is toggled with false whatever
     * hasResume returns.
     */
    private void updatePlayingBar() {
        ((MediaActivity) getActivity()).onPanelToggled(hasResume() && hasPlayingBar());
    }

    /**
     * 全部取消选择。 1.更新Adapter选择状态 2.告知RecyclerView更新数据 3.更新SelectedCount
     */
    private void deselectAll() {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // A count of 0 never counts as all selected, so this also unchecks the select-all box.
        updateSelectedCount(0);
    }

    /**
     * 全选。 1.更新Adapter选择状态 2.更新SelectedCount 3.告知RecyclerView更新数据
     */
    private void selectAll() {
        adapter.selectAllItems();
        // On an empty list getCount is 0, so the box stays unchecked even after select all.
        updateSelectedCount(adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedCount(int selectedCount) {
        // The box is checked only when every item is selected and at least one exists. For
        // example, 3 of 3 checks it, 2 of 3 unchecks it, and 0 of 0 unchecks it through the > 0
        // guard.
        if (selectedCount == adapter.getCount() && selectedCount > 0) {
            selectAllBox.setChecked(true);
        } else {
            if (selectAllBox.isChecked()) {
                selectAllBox.setChecked(false);
            }
        }
        // The text is formatted with the selected count and the total, for example 2 and 3.
        selectedCountText.setText(
                getContext().getString(com.zaltatro.common.R.string.cloud_playlist_edit_selected_count, selectedCount, adapter.getCount()));
    }

    private void handleDeleteSelected(ArrayList<LocalProgram> deleteMusics) {
        // An empty selection gets a toast here. confirmDelete would otherwise return with no
        // feedback.
        if(deleteMusics == null || deleteMusics.isEmpty()) {
            ToastUtils.show(getContext(), "请勾选所要删除的电台");
            return ;
        }
        confirmDelete(deleteMusics);
    }

    private KGRecyclerView.OnItemClickListener itemClickListener = new KGRecyclerView.OnItemClickListener() {

        // Selection is toggled by membership in getSelectedItems, which compares through equals.
        // The count is refreshed after each click.
        public void handleItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
            SingerProgram program = (SingerProgram) adapter.getItem(position);
            if(adapter.getSelectedItems().contains(program)) adapter.unselectItem(position);
            else adapter.selectItem(position);
            updateSelectedCount(adapter.getSelectedCount());
        }

        @Override
        public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
            try {
                DataCollector.getInstance().collectItemClick(recyclerView, view, position, id);
            } catch (Throwable e) {
            }

            handleItemClick(recyclerView, view, position, id);
        }
    };

    @Override
    public void showPrograms(List<LocalProgram> data) {
        // The previous selection is not cleared, so the count shown afterwards comes from
        // adapter.getSelectedCount.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        showEmptyOrContent();
    }

    @Override
    public void onSaved(boolean success, List<LocalProgram> programList) {
        // The toast and the dismissal of the progress dialog happen on both outcomes. Only on
        // success are the programs removed from both the data and the selection. Deleting all 3 of
        // 3 items leaves a count of 0 and switches to the empty view. On failure, the list and the
        // selection stay as they were.
        ProgramToast.showBatchDeleteResult(success);
        dismissProgressDialog();
        if (success) {
            adapter.removePrograms(programList);
            adapter.removeSelectedItems(programList);
            adapter.notifyDataSetChanged();
            showEmptyOrContent();
        }
    }

    @Override
    public void setPresenter(FavPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The content view is never shown again from here. A non-empty list always goes to the edit
     * view, which re-registers the title-bar delete action.
     */
    private void showEmptyOrContent() {
        if (adapter.getCount() == 0) {
            showEmptyView();
            updateSelectedCount(0);
        } else {
            showEditView();
            updateSelectedCount(adapter.getSelectedCount());
        }
    }

    /**
     * 删除询问弹窗，确定后 1.显示操作中... 2.开始删除
     */
    private void confirmDelete(ArrayList<LocalProgram> musics) {
        // Returns without a dialog when the list is empty or MusicStoreUtils.isAvailable reports
        // false.
        if (!CollectionUtils.isNotEmpty(musics))
            return;
        if (!MusicStoreUtils.isAvailable(getContext()))
            return;
        MessageDialog dialog = new MessageDialog.Builder(getContext()).setTitle(com.zaltatro.common.R.string.kg_longaudio_mgr_fav_del_title)
                .setMessage(getString(com.zaltatro.common.R.string.kg_longaudio_mgr_del_content_format, musics.size()))
                .setPositiveHint("确定").setOnDialogClickListener(new DeleteConfirmListener(musics)).setNegativeHint("取消")
                .setCanceledOnTouchOutside(true).create();
        dialog.show();
    }

    /**
     * Keeps the list given to confirmDelete. Only the positive button acts, so cancelling or
     * touching outside leaves the selection unchanged.
     */
    class DeleteConfirmListener implements DialogClickListener {
        private List<LocalProgram> programs;

        public DeleteConfirmListener(List<LocalProgram> programList) {
            programs = programList;
        }

        @Override
        public void onOptionClick(DialogOption dialogOption) {
        }

        @Override
        public void onNegativeClick() {
        }

        @Override
        public void onPositiveClick() {
            // The progress dialog stays up until onSaved dismisses it.
            showProgressDialog(true,"正在操作中，请稍候...");
            presenter.saveLocalPrograms(programs);
        }
    }

    // region show views
    private void showContentView() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        updatePlayingBar();
    }

    private void showEditView() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        // Called each time the edit view is shown, so the delete action is bound again on every
        // reload or successful delete.
        initTitleBarActions();
    }

    // endregion show views

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        turnToEditMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the edit-mode delegate is in edit mode leaves edit mode, closes the fragment
        // and consumes the event. Any other key, or Back outside edit mode, goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
                getRecyclerEditModeDelegate().exitEditMode();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews(View contentView) {
        contentLayout = contentView.findViewById(R.id.c6p);
        emptyLayout = contentView.findViewById(com.zaltatro.common.R.id.common_empty);
        editLayout = contentView.findViewById(R.id.gdf);
        // The RecyclerView is looked up through the fragment rather than through contentView.
        recyclerView = (KGRecyclerView) findViewById(android.R.id.list);
        TextView emptyText = (TextView) emptyLayout.findViewById(R.id.dhz);
        emptyText.setText(com.zaltatro.common.R.string.kg_longaudio_mgr_no_data);
        editBar = contentView.findViewById(R.id.y6);
        selectAllBox = (CheckBox) contentView.findViewById(R.id.gn);
        // Two children of the edit bar are hidden, and the selected-count text is forced visible.
        editBar.findViewById(R.id.c3d).setVisibility(View.GONE);
        editBar.findViewById(R.id.zu).setVisibility(View.GONE);
        selectedCountText = (TextView) editBar.findViewById(R.id.fbi);
        selectedCountText.setVisibility(View.VISIBLE);
    }

    @Override
    public AbsFrameworkFragment lifecycle() {
        return this;
    }

    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter may still be null if setPresenter was never called, hence the check.
        if (presenter != null) presenter.detachView();
        updatePlayingBar();
    }

}
