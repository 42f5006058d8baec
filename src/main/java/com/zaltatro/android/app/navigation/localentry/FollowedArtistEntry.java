/*
 * Shows a rotating row on the mine page with the followed streamers who are live, plus an optional
 * live-entry button with an unread badge. updateData turns room infos into EntryItems for the
 * inherited switcher adapter and starts the rotation on the first non-empty update. Tapping the
 * current item opens its room with the whole list attached. Tapping the live button opens either a
 * follow popup or KanLiveFragmentOut, depending on a regulation switch. updateLiveEntry swaps the
 * layout between the plain and live-button forms. Exposure events depend on hasReported, hasLoaded
 * and show.
 */
package com.zaltatro.android.app.navigation.localentry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.advertise.live.ItemInfo;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.bi.extra.ListExtraConfig;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.navigation.minetab.MineTabStatistics;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.FollowPopController;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  实时关注主播入口
 */

public class FollowedArtistEntry extends LocalEntryBaseView {

    /**
     * Set by onFirstVisible and cleared by resetReported. While it is true, every show() reports
     * the entry exposure again.
     */
    private boolean hasReported;
    /**
     * Non-null only while the live-entry button is enabled and wired, so it also marks which
     * layout is active.
     */
    private UnreadBadge liveBadge;
    /**
     * 25dp in pixels, used to request covers resized to the avatar.
     */
    private int avatarSize;

    /**
     * Becomes true after the first non-empty update and is never reset in this class.
     */
    private boolean hasLoaded;

    /**
     * Last result from updateData. A positive pageSize is passed on to openRoom and to
     * IS_INIT_TO_FOLLOW.
     */
    private FollowLiveDataResult followData;

    public FollowedArtistEntry(DelegateFragment fragment, View rootView) {
        super(fragment, rootView);
        avatarSize = DisplayUtil.dip2px(fragment.getContext(), 25);
    }

    @Override
    protected void onItemClick() {
        // Each switcher child holds its ItemViewHolder as a tag, and the item is null when nothing
        // is bound.
        LocalEntryRotator.ItemViewHolder holder = (LocalEntryRotator.ItemViewHolder) viewSwitcher.getCurrentView().getTag();
        if (holder.item != null) {
            openLiveRoom((FollowArtistRoomInfo) holder.item.data);
        }
    }

    @Override
    protected String getTitle() {
        return "关注主播";
    }

    private void openLiveRoom(FollowArtistRoomInfo roomInfo) {
        // Every adapter item is collected in order so the room screen receives the whole live
        // list, not just the tapped room.
        if (switcherAdapter != null && switcherAdapter.getItems() != null) {

            List<EntryItem> items = switcherAdapter.getItems();
            List<FollowArtistRoomInfo> list = new ArrayList<>();
            for (EntryItem item : items) {
                list.add((FollowArtistRoomInfo) item.data);
            }
            StatisticsReporter.report(EasyTraceKeys.FOLLOWED_LIVE_ITEM_CLICK);
            FollowedStarStats.reportClick(roomInfo);

            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
                    "fx_shortvideo_mine_click", null, "3", null);

            Source source = Source.TING_MAIN_FOLLOWED;
            // A from value of "1" or "2" picks a more specific source. Any other value, null
            // included, keeps the followed-list default.
            if ("1".equals(roomInfo.from)) {
                source = Source.FX_MIME_REAL_SING;
            } else if ("2".equals(roomInfo.from)) {
                source = Source.FX_MIME_RECOMMEND;
            }
            // Source values are static and shared, so clearing p1 and p2 keeps values set
            // elsewhere out of this open.
            source.setP1(null);
            source.setP2(null);

            ItemInfo.openRoom(fragment.getContext(), fragment, list, roomInfo, source, "",
                    followData != null && followData.pageSize > 0, true);
        }

        // Reported even when the adapter has no items and no room is opened.
        MineTabStatistics.reportEvent("直播");
    }


    private void onLiveEntryClick(View v) {
        // The report JSON is built before the badge reset below, so it carries the unread state
        // and count as they were before the tap.
        UmsAgent.onEventWithTwoParams(rootView.getContext(), "fx_mine_followed_star_list_entry_click", "", "", buildReportJson());

        if (RegulationManager.getInstance().isEnabled(FanxingKeys.FOLLOW_LIVE_POPUP, false)) {
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNetworkError(fragment.getContext());
                return;
            }
            MainFragmentContainer mainFragmentContainer = fragment.getMainFragmentContainer();
            if (mainFragmentContainer != null) {
                FollowPopController followPopController = mainFragmentContainer.getFollowPopController();
                if (followPopController != null) {
                    // The popup is anchored to the window's decor view and the tapped view, and it
                    // gets the current badge count.
                    followPopController.show(fragment.getActivity().getWindow().getDecorView(), v, liveBadge != null ? liveBadge.getCount() : 0);
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag_new_instance", true);
            // The follow-list flag and extra config are added only when the live button is active.
            if (liveBadge != null) {
                bundle.putBoolean("IS_INIT_TO_FOLLOW", followData != null && followData.pageSize > 0);
                ListExtraConfig extraConfig = new ListExtraConfig();
                extraConfig.source = "mine_followed";
                extraConfig.hasLive = liveBadge.getCount() > 0 ? 1 : 0;
                bundle.putSerializable("EXTRA_CONFIG", extraConfig);
            }
            fragment.startFragment(KanLiveFragmentOut.class, bundle, true);
        }


        // Clearing the badge after navigation makes later reports show no unread items.
        if (liveBadge != null) liveBadge.resetCount();
    }

    public void updateData(FollowLiveDataResult data, List<FollowArtistRoomInfo> roomInfos) {
        followData = data;

        // An empty or null list clears the adapter but leaves hasLoaded and the rotation state as
        // they were.
        if (roomInfos != null && roomInfos.size() > 0) {

            reportListExposure();
            List<EntryItem> items = new ArrayList<>();
            for (FollowArtistRoomInfo info : roomInfos) {
                items.add(toEntryItem(info));
            }
            switcherAdapter.setItems(items);
            // showNext starts the rotation once. Later updates only replace the items.
            if (!hasLoaded) {
                showNext();
            }
            hasLoaded = true;

        } else {
            switcherAdapter.setItems((List<EntryItem>) null);
        }

        if (liveBadge != null) {
            // The badge is also told whether the follow popup is showing, which is false when the
            // container or controller is missing.
            liveBadge.updateCount(roomInfos, fragment.getMainFragmentContainer() != null &&
                    fragment.getMainFragmentContainer().getFollowPopController() != null &&
                    fragment.getMainFragmentContainer().getFollowPopController().isPopupShowing());
        }
    }

    private EntryItem toEntryItem(FollowArtistRoomInfo artistInfo) {
        EntryItem item = new EntryItem();
        item.roomId = artistInfo.roomId;
        String url = artistInfo.logo;
        item.imageUrl = CloudImageHelper.resizeCoverUrl(url, avatarSize, avatarSize);
        // The room's text takes precedence, and the nickname is used when the text is empty.
        item.title = !TextUtils.isEmpty(artistInfo.text) ? artistInfo.text : artistInfo.nickName;
        item.subtitle = "直播中";
        item.data = artistInfo;
        item.official = artistInfo.isOfficialSinger;
        item.iconRes = R.drawable.dqp;
        return item;
    }

    public boolean loadAnimations() {
        return hasLoaded;
    }

    public void onInitialized() {
        // 直播入口曝光
        UmsAgent.onEventWithId(rootView.getContext(), "fx_mine_live_entry_show");
        if (isLiveEntryEnabled())
            UmsAgent.onEventWithTwoParams(rootView.getContext(), "fx_mine_followed_star_list_entry_show", "", "", buildReportJson());

    }

    public void onFirstVisible(boolean hidden) {
        // The first visibility reports exposure only when data has arrived. hasReported is set
        // either way, so later show() calls report it.
        if (!hasReported && hasLoaded) {
            onInitialized();
        }
        hasReported = true;
    }

    public void updateLiveEntry(View parent) {

        if (parent == null)
            return;

        if (isLiveEntryEnabled()) {

            // Each branch returns early when the layout is already in the requested state, judged
            // by whether liveBadge exists, so repeated calls do nothing.
            if (liveBadge != null)
                return;

            // The switcher is anchored left of whichever of ib2 or ib3 is visible, so it never
            // overlaps the shown button.
            parent.findViewById(R.id.ib2).setVisibility(View.GONE);
            parent.findViewById(R.id.ib3).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewSwitcher.getLayoutParams();
            params.removeRule(RelativeLayout.LEFT_OF);
            params.addRule(RelativeLayout.LEFT_OF, R.id.ib3);
            viewSwitcher.setLayoutParams(params);

            liveBadge = new UnreadBadge();
            parent.findViewById(R.id.ib3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 采集异常不影响点击处理
                    }
                    onLiveEntryClick(v);
                }
            });
            liveBadge.setBadgeView((TextView) parent.findViewById(R.id.ib6));

        } else {
            if (liveBadge == null)
                return;

            // Dropping the badge switches back to the plain layout, and later reports then send an
            // empty JSON string.
            liveBadge = null;
            parent.findViewById(R.id.ib2).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.ib3).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewSwitcher.getLayoutParams();
            params.removeRule(RelativeLayout.LEFT_OF);
            params.addRule(RelativeLayout.LEFT_OF, R.id.ib2);
            viewSwitcher.setLayoutParams(params);
        }
    }

    public void resetReported() {
        hasReported = false;
    }

    public boolean isLiveEntryEnabled() {
        return RegulationManager.getInstance().isEnabled(AppConstants.MINE_LIVE_ENTRY, false);
    }

    private String buildReportJson() {
        if (liveBadge == null)
            return "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entry_mark", liveBadge.hasUnread() ? "1" : "0");
            jsonObject.put("live_cnt", String.valueOf(liveBadge.getCount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String st = jsonObject.toString();
        // Double quotes are escaped for embedding. For example, {"entry_mark":"1","live_cnt":"3"}
        // becomes {\"entry_mark\":\"1\",\"live_cnt\":\"3\"}.
        return !TextUtils.isEmpty(st) ? st.replace("\"", "\\\"") : "";
    }

    private void reportListExposure() {
        StatisticsReporter.report(EasyTraceKeys.FOLLOWED_LIVE_LIST_SHOW);
    }

    @Override
    public void show() {
        super.show();
        // The base show runs first, then exposure is reported again if first visibility has
        // already happened.
        if (hasReported) {
            onInitialized();
        }
    }
}
