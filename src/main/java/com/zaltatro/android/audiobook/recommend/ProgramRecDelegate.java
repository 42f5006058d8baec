/*
 * Keeps a footer under a KGRecyclerView that shows at most six recommended albums in a
 * three-column grid, and hides the footer until a load reports back. The constructor builds the
 * footer and its adapter. requestData asks a RecommendLoader for data, and the loader calls back
 * onYuekuRecLoaded to fill the grid or onYuekuRecFailed to empty and hide it. The close button
 * asks for confirmation, then saves the close time for the current user and clears the footer.
 * Tapping the title posts a MineListItem event. The host can hide, show or reset the footer later
 * through the public methods.
 */
package com.zaltatro.android.audiobook.recommend;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.recommend2.YuekuRecCallbacks;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 在列表底部以footer形式展示推荐电台
 */
public class ProgramRecDelegate implements YuekuRecCallbacks.YuekuRecListener {
    private final String TAG = "MineProgramRecDelegate";

    private DelegateFragment fragment;
    private RecommendLoader loader;
    private KGRecyclerView listView;

    /**
     * 推荐电台所在的footer
     */
    private View footerView;

    private KGBookRecRecyclerView
    	recyclerView;
    private SymbolTextView
    	titleText;

    private AlbumRecAdapter
        adapter;

    /**
     * initViews must run before initRecycler, because initRecycler uses the recyclerView found
     * inside the footer.
     */
    public ProgramRecDelegate(DelegateFragment
    		fragment, KGRecyclerView listView) {
        this.fragment = fragment;
        loader = new RecommendLoader(this);
        this.listView = listView;
        initViews();
        initRecycler();
    }

    public void requestData() {
        // A request is skipped while the loader's state reports loading, so taps or refreshes
        // never overlap loads.
        if (loader.getState().isLoading()){
            return ;
        }
        // Nothing is requested without a network, so the footer keeps whatever it already shows.
        if (DisplayUtils.isNetworkAvailable(fragment.getContext())){
            loader.loadRecommend();
        }
    }

    public boolean isEmpty() {
        if (adapter == null){
            return true;
        }
        // True before the first load and after a close or a failure, since each of those leaves
        // the adapter with no items.
        return adapter.getItemCount() > 0 ? false : true;
    }

    private void initViews() {
        // The footer is inflated without a parent and then handed to the list as a footer.
        footerView = fragment.getLayoutInflater(null).inflate(R.layout.bso,null);
        recyclerView = (KGBookRecRecyclerView) footerView.findViewById(R.id.kir);
        titleText = (SymbolTextView) footerView.findViewById(R.id.kis);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Posts a MineListItem with value 12 on the default EventBus. What happens next is
                // up to its subscribers.
                EventBus.getDefault().post(new MineListItem(12));

            }
        });

        SkinBasicTransBtn
    	closeBtn = (SkinBasicTransBtn) footerView.findViewById(R.id.ied);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                showCloseDialog();

            }
        });
        // The footer stays hidden until onYuekuRecLoaded makes it visible.
        footerView.setVisibility(View.GONE);
        titleText.setText("更多为你推荐");
        // The footer is attached to the list at once, even while it is hidden.
        listView.addFooterView(footerView);
    }

    private void initRecycler() {
        adapter = new AlbumRecAdapter(fragment);
        // Called by hand before setAdapter. RecyclerView calls it again when setAdapter runs.
        adapter.onAttachedToRecyclerView(recyclerView);
        addSpacing();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    private void addSpacing() {
        // The 3 matches the column count in createLayoutManager, so the two must change together.
        GridDividerDecoration dividerDecoration = new GridDividerDecoration(3);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    private GridLayoutManager createLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(fragment.getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every cell takes one span. With the six-item cap, the grid shows at most two
                // rows of three.
                return 1;
            }
        });
        return manager;
    }

    private void showCloseDialog() {
        MessageDialog chooseDialog = new MessageDialog(fragment.
    		getContext());
        // The dialog text tells the user that recommendations will not show again for a week.
        String msg = "一周内不再显示推荐电台，确定关闭吗？";
        chooseDialog.setMessage(msg);
        chooseDialog.setNegativeHint("取消");
        chooseDialog.setPositiveHint("关闭推荐");
        chooseDialog.getmText().setTextColor(SkinManager2.getInstance().getColor(
    		SkinColorType.PRIMARY_TEXT));
        chooseDialog.setTitleVisible(false);
        chooseDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                long currentTime = System.currentTimeMillis();

                // Posts a MineListItem with value 11 for subscribers before the close time is
                // saved.
                EventBus.getDefault().post(new MineListItem(11));
                // The key ends with the current user id, so the saved close time is kept per user.
                SettingPreferences.getInstance().writeLong("key_program_rec_close_time" + UserPrefs.getValidUserId(),currentTime);
                // Empties the grid and hides the footer in the same way as resetView.
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                footerView.setVisibility(View.GONE);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        chooseDialog.show();
    }

	@Override
    public void onYuekuRecLoaded(AudioBookYuekuRecommendEntity entity) {
        // The footer is shown before the data is checked. If the entity has no albums, the adapter
        // keeps its previous items.
        footerView.setVisibility(View.VISIBLE);
        if (entity != null && entity.getData() != null && CollectionUtils.isNotEmpty(entity.getData().getAlbums())){
            // For example, ten albums become the first six, and four albums are kept as they are.
            adapter.setItems(limitList(entity.getData().getAlbums(),6)
);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏
     */
    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示
     */
    public void showFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void resetView() {
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        footerView.setVisibility(View.GONE);
    }

    /**
     * Returns null for null or empty input, the list itself when it is shorter than the limit, and
     * otherwise a subList view of the first limit items rather than a copy.
     */
    private List<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean> limitList(List<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean> list, int limit){
        if (!CollectionUtils.isNotEmpty(list)){
            return null;
        }
        if (list.size() < limit){
            return list;
        }
        return list.subList(0,limit);
    }

    @Override
    public void onYuekuRecFailed() {
        // A failed load empties the grid and hides the footer.
        resetView();
    }
}
