/*
 * Builds a singer's basic-info section: a fixed title item and a description item, both created
 * once in the constructor and re-added on each bindInfo call. bindInfo picks the description text,
 * attaches click listeners when there is content, stores the user entity when its getAge() returns
 * 1, and notifies the listener. A click on either item goes to openDetail. openDetail opens
 * SingerDetailInfoFragment when singer info, a user entity and a positive user id are all present,
 * and otherwise a web page keyed by sourceId, then records a trace event.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerDescSectionItem;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailInfoFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SingerInfoPresenter extends SingerBasePresenter {
    private EqTitleItem infoSection;
    private SingerDescSectionItem descSection;
    /**
     * Kept from the latest bindInfo so openDetail can pass it to the detail screen.
     */
    private SingerInfo singerInfo;
    /**
     * Set only in bindInfo, and only when the passed entity's getAge() is 1; a later bind with
     * another value leaves the earlier entity in place.
     */
    private GuestUserInfoEntity userInfo;

    public SingerInfoPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(2);
        infoSection = new EqTitleItem();
        descSection = new SingerDescSectionItem();
        infoSection.setTitle("基本资料");
    }

    public boolean isGuest() {
        // True only when a user entity is stored, its getAge() is 1, and it reports online.
        return userInfo != null && userInfo.getAge() == 1 && userInfo.isOnline();
    }

    /**
     * info must be non-null, since its fields are read directly.
     */
    public void bindInfo(SingerInfo info, GuestUserInfoEntity userInfo) {
        this.singerInfo = info;
        String desc = info.description;

        // The text falls back from description to intro to a fixed placeholder. With an empty
        // description and intro "abc", desc becomes "abc"; with both empty, the placeholder is
        // used.
        if (StringUtils.isEmpty(desc)) {
            if (StringUtils.isEmpty(info.intro)) desc = "该歌手暂无介绍资料";
            else desc = info.intro;
        }

        // The tests use the raw description and intro fields, not desc, so the placeholder alone
        // does not make the items clickable.
        if (isGuest() || !StringUtils.isEmpty(info.description) || !StringUtils.isEmpty(info.intro)
                || info.status == 1) {
            this.infoSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {

                    }
                    onItemClick(v);
                }

                public void onItemClick(View v) {
                    openDetail();
                    reportItemClick(infoSection, true);
                }
            });
            descSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {

                    }
                    onItemClick(v);
                }

                public void onItemClick(View v) {
                    openDetail();
                    reportItemClick(infoSection, "");
                }
            });
        }

        descSection.setDescription(desc);

        // A null entity, or one whose getAge() is not 1, is not stored and is not passed to the
        // description item.
        if (userInfo != null && userInfo.getAge() == 1) {
            this.userInfo = userInfo;
            descSection.setUserInfo(this.userInfo);
        }

        // The same two instances are reused on every bind; they are removed before being added
        // again, title ahead of description.
        removeItem(infoSection);
        removeItem(descSection);

        addItem(infoSection);
        addItem(descSection);

        notifyListener();
    }

    private void openDetail() {
        // The native screen needs all three values; if any one is missing, the web page is opened
        // instead.
        if (singerInfo != null && userInfo != null && getUserId() > 0) {
            Bundle b = new Bundle();
            b.putParcelable("key_singer_info", singerInfo);
            b.putParcelable("key_user_info", userInfo);
            b.putLong("key_user_id", getUserId());
            // Requires the fragment to have arguments; a missing source key defaults to 0.
            b.putInt("source", fragment.getArguments().getInt("source", 0));
            fragment.startFragment(SingerDetailInfoFragment.class, b);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", "https://mobile.example/webapp/singerInfo/info.html?id=" + sourceId);
            bundle.putString("web_title", "歌手详情");
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        }

        trackOpenDetail();
    }


    /**
     * Records the detail click with the singer's source name as the first variable.
     */
    private void trackOpenDetail() {
        EasyTraceTask task = new EasyTraceTask(getContext(),
                EasyTraceEvent.SINGER_DETAIL_INFO_CLICK).setSvar1(sourceName);
        BackgroundServiceUtil.trace(task);
    }
}
