/*
 * Shows a rotating row of followed group chats under a title from KuqunUtils, with a background
 * tinted by the current skin. setFollowList copies the list into followList and fills the
 * inherited switcher adapter. The exposure event needs both data and visibility. hasShown is set
 * by refreshSkin and cleared by onHide, hasLoaded is set by the first non-empty list, and
 * whichever arrives second triggers onInitialized.
 */
package com.zaltatro.android.app.navigation.localentry;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunRefreshGuard;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 关注酷群聊
 */

public class KuqunFollowEntry extends LocalEntryBaseView {

    private boolean hasLoaded;
    private boolean hasShown;

    /**
     * Holds a copy of the last list given to setFollowList. Both report methods read its size.
     */
    private final List<MiniChildBean2> followList = Collections.synchronizedList(new ArrayList<MiniChildBean2>());

    private View backgroundView;

    public KuqunFollowEntry(DelegateFragment fragment, View rootView) {
        super(fragment, rootView);
        TextView titleTv = rootView.findViewById(R.id.iaq);
        titleTv.setText(getTitle());
        backgroundView = rootView.findViewById(R.id.iar);
        // The tint is applied at construction and again on every restart, so a skin change is
        // picked up when the view restarts.
        applySkinBackground();
    }

    @Override
    protected String getTitle() {
        return KuqunUtils.getKuqunName();
    }

    @Override
    protected void onItemClick() {
        // The click event always carries the same labels plus the current list size, and it is
        // reported before the network check.
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.KUQUN_FOLLOW_ENTRY_CLICK);
        easyTraceTask.setSvar1("直播间");
        easyTraceTask.setSvar2("有关注开播");
        easyTraceTask.setIvar1(String.valueOf(followList.size()));
        StatisticsReporter.reportTask(easyTraceTask);

        LocalEntryRotator.ItemViewHolder holder = (LocalEntryRotator.ItemViewHolder) viewSwitcher.getCurrentView().getTag();
        if (holder.item != null) {
            if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                // roomId holds the group id here, cast to int. Without a network the tap does
                // nothing after the report.
                KuqunCommonNavUtil.openFragmentWithSource(fragment, (int) holder.item.roomId, 1, "/酷狗首页/我");
            }
        }
    }

    @Override
    public void restart() {
        super.restart();
        applySkinBackground();
    }

    public void setFollowList(List<MiniChildBean2> list) {

        // The list is cleared first, so a null or empty input leaves followList empty while
        // hasLoaded stays unchanged.
        followList.clear();

        if (list != null && list.size() > 0) {
            followList.addAll(list);

            List<EntryItem> items = new ArrayList<>();
            for (MiniChildBean2 bean : list) {
                items.add(toEntryItem(bean));
            }

            switcherAdapter.setItems(items);

            if (!hasLoaded) {
                // If refreshSkin already marked the entry shown while the list was empty, exposure
                // was skipped then and is reported now.
                if (hasShown) {
                    onInitialized();
                }
                showNext();
            }
            hasLoaded = true;
        } else {
            switcherAdapter.setItems((List<EntryItem>) null);
        }
    }

    private EntryItem toEntryItem(MiniChildBean2 bean) {
        EntryItem item = new EntryItem();
        item.roomId = bean.groupId;
        item.imageUrl = bean.imgUrl;
        item.title = bean.name;
        return item;
    }

    public boolean loadAnimations() {
        return hasLoaded;
    }

    public void onInitialized() {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.KUQUN_FOLLOW_ENTRY_SHOW);
        if (followList != null) {
            easyTraceTask.setSvar1(followList.size() > 0 ? "有关注开播" : "无关注开播");
            easyTraceTask.setIvar1(String.valueOf(followList.size()));
        }
        StatisticsReporter.reportTask(easyTraceTask);
    }

    public void refreshSkin() {
        // A one-shot skip: the guard flag is consumed here, and hasShown keeps its previous value
        // for this call.
        if (KuqunRefreshGuard.skipNextRefresh) {
            KuqunRefreshGuard.skipNextRefresh = false;
            return;
        }

        if (!hasShown) {
            // Exposure is reported only on the change to shown, and only when there is data and
            // the root view is visible.
            if (followList.size() > 0 && rootView.getVisibility() == View.VISIBLE) {
                onInitialized();
            }
        }
        hasShown = true;
    }

    public void onHide() {
        hasShown = false;
    }

    private void applySkinBackground() {
        // Only a GradientDrawable background is tinted, using the common widget skin color at 0.06
        // alpha. Any other background is left as it is.
        if (backgroundView != null && backgroundView.getBackground() != null && backgroundView.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) backgroundView.getBackground()).setColor(
                    SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.06f));
        }
    }
}
