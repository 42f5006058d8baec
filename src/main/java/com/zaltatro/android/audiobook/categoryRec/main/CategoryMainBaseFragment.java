/*
 * Base fragment for a category page that loads a tag's sub-tags and switches between a placeholder
 * area, a list container and a failure view. onCreate reads the tag from the fragment arguments
 * into the shared tagsBean and creates a TagPartitionPresenter that reports back through the
 * TagsView callbacks. onViewCreated binds the views and builds the title bar with a search entry.
 * Subclasses supply the list container through createContainer, call requestData once their own
 * views exist, and receive updated sub-tags through onTagChanged. The presenter is unsubscribed in
 * onDestroyView.
 */
package com.zaltatro.android.audiobook.categoryRec.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.categoryRec.TagPartitionPresenter;
import com.zaltatro.android.audiobook.categoryRec.contract.CategoryRecContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情首页Fragment父类
 *
 */

@FragmentId(id = 242459976)
public class CategoryMainBaseFragment extends BaseLongAudioBarFragment implements CategoryRecContract.TagsView {

    private View contentView;
    private KGLoadFailureCommonView1 loadFailureView;
    private LoadInfo loadingHandle = null;
    /**
     * Created eagerly so it is never null. readArguments fills it, showTags replaces its son list,
     * and subclasses pass it on to their child fragments.
     */
    protected ProgramTagsModel.TagsBean tagsBean = new ProgramTagsModel.TagsBean();
    private TagPartitionPresenter dataManager;
    private ViewGroup listContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read here so that tagsBean already holds the tag name when
        // onViewCreated builds the title.
        readArguments();
        dataManager = new TagPartitionPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupTitle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataManager != null)
            dataManager.unsubscribe();
    }

    /**
     * Falls back to a new ProgramLoadState when no presenter exists yet. Subclasses hand the
     * result to child fragments through setFilterEntity.
     */
    protected ProgramLoadState getDataEntity(){
        return dataManager!=null ? dataManager.getLoadState() : new ProgramLoadState();
    }

    private void readArguments() {
        Bundle bd = getArguments();
        if (null != bd) {
            // getInt returns 0 when the key is absent, so a missing id becomes the tag id "0".
            int tagId = bd.getInt(AudioBookNavigator.tagIdKey);
            String tagName = bd.getString(AudioBookNavigator.tagNameKey);
            ArrayList<ProgramPartitionsContentBean.ProgramTagsBean> subTags = bd.getParcelableArrayList(AudioBookNavigator.tagSubsKey);
            int isAudioNovel = bd.getInt(AudioBookNavigator.isAudioNovelKey, 0);
            int isShowVip = bd.getInt(AudioBookNavigator.isShowVipKey, 0);

            // The sub-tag list is cleaned by TagFilterHelper before it is stored as the son list.
            TagFilterHelper.removeEmptySons(subTags);

            tagsBean.setTag_id(String.valueOf(tagId));
            tagsBean.setTag_name(tagName);
            tagsBean.setIs_audio_novel(isAudioNovel);
            tagsBean.setShow_vip(isShowVip);
            tagsBean.setSon(subTags);
        }
    }

    private void bindViews(View v) {
        contentView = v.findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonView1) v.findViewById(R.id.d5t);

        // listContainer stays null unless a subclass overrides createContainer.
        listContainer = createContainer();

        // onClick first records the click with DataCollector and swallows any Throwable from it,
        // so the retry in onRetryClick still runs.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                retryLoad();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClickEvent(v);
                } catch (Throwable e) {
                }
                onRetryClick(v);
            }
        });
    }

    /**
     * Hook for subclasses. It returns the view shown in place of the placeholder once content
     * arrives.
     */
    protected ViewGroup createContainer() {
        return null;
    }

    private void setupTitle() {
        // The title delegate is enabled first, then onSetupDelegates lets subclasses enable
        // further delegates before initDelegates. The mix subclass relies on this to create its
        // swipe delegate.
        enableTitleDelegate();
        onSetupDelegates();
        initDelegates();
        // An empty or null tag name falls back to the generic title resource.
        if (TextUtils.isEmpty(tagsBean.getTag_name()))
            getTitleDelegate().setTitleRes(com.zaltatro.common.R.string.kg_longaudio_new_title);
        else {
            getTitleDelegate().setTitle(tagsBean.getTag_name());
        }
        getTitleDelegate().setSearchVisible(true);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                onTitleLeftClick();
            }
        });

        getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                // Opens the search page with arguments marking that it was entered from this
                // section, then reports a search click carrying the tag id.
                Bundle args = new Bundle();
                args.putBoolean("isFromToProgram", true);
                args.putString("search_entrance", "/发现/电台听书");
                startFragment(SearchMainFragment.class, args, true);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CATEGORY_SEARCH_CLICK).setIvar1(tagsBean.getTag_id()));
            }
        });
    }

    protected void onSetupDelegates() {
        ;
    }

    protected void requestData() {
        // A fresh LoadInfo is bound to the failure view on every request. It must exist before
        // loadTags, because the presenter's callbacks pass loadingHandle to LoadingViewHelper.
        loadingHandle = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
        dataManager.loadTags(tagsBean.getTag_id(), tagsBean);
    }

    protected void onTitleLeftClick() {
        ;
    }

    /**
     * Without a network no request is made, and the retry view is shown again through onResume2.
     */
    protected void retryLoad() {
        if (!MusicStoreUtils.isNetworkAvailable(getActivity())) {
            onResume2();
        } else {
            requestData();
        }
    }

    @Override
    public void showTags(List<ProgramPartitionsContentBean.ProgramTagsBean> son) {
        // A null or empty result is ignored, so the sub-tags that came with the arguments stay in
        // place.
        if (!CollectionUtils.isNotEmpty(son)) return;
        tagsBean.setSon(son);
        onTagChanged(tagsBean);
    }

    protected void onTagChanged(ProgramTagsModel.TagsBean tagsBean) {
        ;
    }

    @Override
    public void showLoading() {
        PlayerUtils.showViews(contentView);
        PlayerUtils.hideViews(listContainer);
        LoadingViewHelper.showLoadingView(loadingHandle, loadFailureView);
    }

    @Override
    public void onResume2() {
        // Returns early when the failure view is already visible. Otherwise it hides both content
        // areas and shows the retry state.
        if (PlayerUtils.isViewVisible(loadFailureView)) return;
        PlayerUtils.hideViews(contentView, listContainer);
        LoadingViewHelper.showRetryView(loadingHandle, loadFailureView);
    }

    @Override
    public void showContent() {
        // Returns early when the list is already visible, so repeated calls do not redo the
        // switch. Otherwise it swaps the placeholder for the list and then stops the loading
        // handle.
        if (PlayerUtils.isViewVisible(listContainer)) return;
        PlayerUtils.hideViews(contentView);
        PlayerUtils.showViews(listContainer);
        LoadingViewHelper.showLoadingView(loadingHandle, loadFailureView);

        LoadingViewHelper.stopLoading(loadingHandle);
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }
}
