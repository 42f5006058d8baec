package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestAuthView;
import com.zaltatro.android.userCenter.guesthead.GuestFansBadgeSection;
import com.zaltatro.android.userCenter.guesthead.GuestInfoPhotoDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestPersonalInfoView;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The info tab of the user page: the user's personal information, authentications, album and fan
 * badges, one section under the other in a list that scrolls inside the page's sticky header.
 * Each section loads its cached copy and then the network one when the page is created; the
 * sections are shown again whenever the tab becomes visible.
 */
public class UserCenterInfoFragment extends UserCenterBaseFragment {
    private GuestPersonalInfoView personalInfoSection;
    private GuestAuthView authSection;
    private GuestInfoPhotoDelegate photoSection;
    private GuestFansBadgeSection fansBadgeSection;
    private final List<BaseGuestHeadDelegate> sections = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
        scrollView.setFillViewport(true);
        LinearLayout sectionContainer = new LinearLayout(inflater.getContext());
        sectionContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(sectionContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        LinearLayout sectionContainer = (LinearLayout) ((ViewGroup) view).getChildAt(0);

        personalInfoSection = new GuestPersonalInfoView(getContext(), userId);
        authSection = new GuestAuthView(this, userId);
        photoSection = new GuestInfoPhotoDelegate(getContext(), userId);
        fansBadgeSection = new GuestFansBadgeSection(getContext(), userId);
        sections.add(personalInfoSection);
        sections.add(authSection);
        sections.add(photoSection);
        sections.add(fansBadgeSection);
        for (BaseGuestHeadDelegate section : sections) {
            sectionContainer.addView(section.getRootView());
        }

        personalInfoSection.loadLocalData(userId);
        personalInfoSection.loadData(userId);
        authSection.loadLocalData(userId);
        authSection.loadData(userId);
        if (getGuestUserInfo() != null) {
            authSection.bindGuestInfo(getGuestUserInfo());
        }
        photoSection.loadLocalData();
        photoSection.loadData(userId);
        fansBadgeSection.loadData(userId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            for (BaseGuestHeadDelegate section : sections) {
                section.onShow();
            }
        }
    }

    /** The page's profile arrived or changed: the authentications are drawn from it. */
    @Override
    public void setGuestUserInfo(GuestUserInfoEntity guestUserInfo) {
        super.setGuestUserInfo(guestUserInfo);
        if (authSection != null && guestUserInfo != null) {
            authSection.bindGuestInfo(guestUserInfo);
        }
    }

    /** Loads the user's fan badges again, e.g. after one was worn or taken off. */
    public void reloadFanBadge() {
        if (fansBadgeSection != null) {
            fansBadgeSection.loadData(userId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (BaseGuestHeadDelegate section : sections) {
            section.release();
        }
        sections.clear();
    }
}
