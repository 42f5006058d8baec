/*
 * Shows the users who played one dynamic entry, inside the detail page. On the first resume it
 * creates a MusicZoneUserListPresenter and runs loadData. loadData checks the network, then asks
 * the presenter for the user list. It uses dynamicBean when that is set and otherwise falls back
 * to dynamicInfo. When dynamicBean is used, it first hands the presenter a profile entry for the
 * signed-in user. pageIndex never changes, and the presenter is released when the view is
 * destroyed.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneUserListPresenter;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneUserPresenter;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.CollectionUtils;

/**
 * 动态详情 播放人数fragment
 */
@FragmentId(id = 771222827)
public class MusicZoneDetailPlayerFragment extends MusicZoneDetailBaseFragment {

    /**
     * Created lazily on the first resume and released in onDestroyView; until it exists, loadData
     * sends no request.
     */
    private MusicZoneUserPresenter presenter;
    /**
     * Never reassigned here, so getPageIndex always reports 0.
     */
    private int pageIndex = 0;
    /**
     * Makes the first load happen once per instance, on the first resume rather than at view
     * creation; later resumes do not refetch.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.asj, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstLoad) {
            if (presenter == null) {
                presenter = new MusicZoneUserListPresenter(this, 0);
            }
            firstLoad = false;
            // firstLoad is cleared before loading, so if loadData bails out for lack of network, a
            // later resume will not retry.
            loadData();
        }
    }

    @Override
    protected void loadData() {
        // With no network, the status view is switched and no request is made.
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            showStatusView(2);
            return;
        }
        // The dynamicBean branch wins when both sources are present; either branch sends a request
        // only while the presenter reports more to load.
        if (presenter != null && presenter.canLoadMore() && dynamicBean != null && dynamicBean.content != null) {
            addSelfToPlayList();
            presenter.requestUserList(dynamicBean.userid, dynamicBean.content.getContentId(), dynamicBean.sourceType);
        } else if (presenter != null && presenter.canLoadMore() && dynamicInfo != null) {
            // Fallback source: queries with the signed-in user's own id, dynamicInfo's content id
            // and a fixed source type of 3.
            presenter.requestUserList(UserPrefs.getValidUserId(), dynamicInfo.contentId, 3);
        }
    }

    /***
     * 将自己添加到播放人数列表
     */
    private void addSelfToPlayList() {
        // Looks for the current user in the entry's play list and stops at the first match; if the
        // list is null or empty or has no match, nothing is set. A match keeps userid, gender and
        // addtime from the listed entry but takes name, avatar and VIP types from local prefs; the
        // star flag is 1 only when the star type equals 3.
        if (dynamicBean.stat != null && !CollectionUtils.isEmpty(dynamicBean.stat.play_list)) {
            for (MusicZoneUserBean bean : dynamicBean.stat.play_list) {
                if (bean.userid == UserPrefs.getValidUserId()) {
                    MusicZoneUserBean userBean = new MusicZoneUserBean();
                    userBean.setUserid(bean.userid);
                    userBean.setName(UserPrefs.getNickname());
                    userBean.setPic(UserPrefs.getAvatarUrl());
                    userBean.setGender(bean.gender);
                    userBean.setIsKugouStar(PreferenceManager2.getInstance().getStarType() == 3 ? 1 : 0);
                    userBean.setVip_type(UserPrefs.getVipType());
                    userBean.setY_type(PreferenceManager2.getInstance().getYType());
                    userBean.setM_type(UserPrefs.getMusicVipType());
                    userBean.setAddtime(bean.getAddtime());
                    presenter.setCurrentUser(userBean);
                    break;
                }
            }
        }
    }

    @Override
    protected int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void onSkinAllChanged() {
        // Redraws every row so it picks up the new skin.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getEmptyTip() {
        return "还没有人播放";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }
}
