/*
 * Shows the user's listen-book VIP status row: avatar, badge, title, subtitle and action button,
 * filled on each bind from ListenBookVipUtils and UserPrefs. The action button, content layout and
 * avatar all use this holder as their click listener; onClick records the tap, then onItemClicked
 * chooses what to do by view id. Taps on the content layout or button act on the button's current
 * text, so the text set during bind decides what a later tap does.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.VipPriceHelper;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReportHelper;

public class VipStatusViewHolder extends AudioBookBaseViewHolder<RadioItem> {
    private View itemRoot;
    private LinearLayout contentLayout;
    private CircleImageView avatarView;
    private ImageView vipBadgeView;
    private TextView titleView;
    private TextView subtitleView;
    private KGTransButton actionButton;

    public VipStatusViewHolder(View itemView,
                               DelegateFragment baseFragment) {
        super(itemView, baseFragment);
        // itemRoot is itemView itself, and the lookups below go through it directly.
        itemRoot = itemView;
        contentLayout = itemRoot.findViewById(R.id.content_layout);
        avatarView = itemRoot.findViewById(com.zaltatro.android.remix.R.id.gsd);
        vipBadgeView = itemRoot.findViewById(com.zaltatro.android.remix.R.id.gse);
        titleView = itemRoot.findViewById(com.zaltatro.android.remix.R.id.gsg);
        subtitleView = itemRoot.findViewById(com.zaltatro.android.remix.R.id.gsh);
        actionButton = itemRoot.findViewById(com.zaltatro.android.remix.R.id.gsi);
        // All three views route to onClick; the row root has no listener of its own.
        actionButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void bind(RadioItem contentItemData, int position) {
        super.bind(contentItemData, position);

        // Read fresh on every bind, so rebinding reflects any change in login or VIP state.
        String avatarImgUrl = UserPrefs.getAvatarUrl();
        boolean isListenBookVip = ListenBookVipUtils.isListenBookVip();
        boolean hasDailyQuota = ListenBookVipUtils.hasDailyQuota();

        // The log string is only built when DebugLog.enabled is on.
        if (DebugLog.enabled) {
            DebugLog.log("TAG", "===DisVipViewHolder==是否为vip===" + isListenBookVip + "" + hasDailyQuota + "" + ListenBookVipUtils.getStoredDate());
        }
        // VIP state takes precedence; hasDailyQuota only matters for non-VIP users.
        if (isListenBookVip) {
            setVipState();
        }else {
            setNonVipState(hasDailyQuota);
        }

        Glide.with(fragment).load(avatarImgUrl).placeholder(com.zaltatro.android.remix.R.drawable.fp1).into(avatarView);
    }

    /**
     * The badge shows only with a daily quota; without one it is hidden and the subtitle includes
     * VipPriceHelper.getDiscountPriceText(). The title is cleared in both cases.
     */
    private void setNonVipState(boolean hasDailyQuota) {
        if (hasDailyQuota) {
            actionButton.setText("");
            vipBadgeView.setVisibility(View.VISIBLE);
            vipBadgeView.setBackgroundResource(com.zaltatro.android.remix.R.drawable.dsn);
        }else {
            actionButton.setText("");
            vipBadgeView.setVisibility(View.GONE);
        }
        titleView.setText("");
        String text = "";
        if (hasDailyQuota){
            text = "";
        } else {
            text = ""+ VipPriceHelper.getDiscountPriceText() + "";
        }
        subtitleView.setText(text);
        // Must run after the subtitle text is set, because it measures that text.
        adjustSubtitlePadding();
    }

    // keeps the title text clear of the subtitle drawn at its end
    private void adjustSubtitlePadding() {
        // Example: a subtitle measuring 120 px on a screen where 7 dp is 21 px gives the title a
        // right padding of 141 px.
        int width = (int)subtitleView.getPaint().measureText(subtitleView.getText().toString());
        int mar = DisplayUtils.dpToPx(7.0F);
        titleView.setPadding(0,0,width + mar,0);
    }

    /**
     * The badge is always visible here, and the title shows the nickname when non-empty, else the
     * user name.
     */
    private void setVipState() {
        String avatarName = UserPrefs.getUserName();
        String nickname = UserPrefs.getNickName();
        vipBadgeView.setVisibility(View.VISIBLE);
        vipBadgeView.setBackgroundResource(com.zaltatro.android.remix.R.drawable.fp2);
        actionButton.setText("");
        titleView.setText(!TextUtils.isEmpty(nickname) ? nickname : avatarName);
        String text="";
        // A missing, empty or "0" stored date is handled like no date; any other value is put into
        // the subtitle.
        if (TextUtils.isEmpty(ListenBookVipUtils.getStoredDate()) || ListenBookVipUtils.getStoredDate().equals("0")){
            text = "";
        } else {
            text = ""+ ListenBookVipUtils.getStoredDate() + "";
        }
        subtitleView.setText(text);
        adjustSubtitlePadding();
    }

    /**
     * The content layout and action button fall through to the button-text handling below; an
     * avatar tap opens the user center when logged in or the login page otherwise; any other id
     * does nothing.
     */
    public void onItemClicked(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id != R.id.content_layout) {
            if (id == com.zaltatro.android.remix.R.id.gsd) {
                if (UserPrefs.isLogin()) {
                    PendantUtils.openUserCenter("", null);
                } else {
                    KGSystemUtil.startLoginFragment(this.fragment.getContext(), true,"");
                }
                return;
            }
            if (id != com.zaltatro.android.remix.R.id.gsi) {
                return;
            }
        }
        if (null == actionButton){
            return;
        }
        String desc = actionButton.getText().toString();
        // A button without text makes the tap do nothing.
        if (TextUtils.isEmpty(desc)){
            return;
        }
        // The action is chosen by comparing the button text with fixed strings, so changing those
        // texts in bind changes what a tap does.
        if (desc.equals("") || desc.equals("")) {
            FunnelReportHelper.reportFunnel(10016, 30006);
            VipJumpHelper.jumpToVipCenterById(10016);
        } else if (desc.equals("")){
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvents.AUDIOBOOK_VIP_ACTION_CLICK));
            // Logged-in users go to the VIP center after the funnel report; others are sent to a
            // Flutter route.
            if (UserPrefs.isLogin()){
                FunnelReportHelper.reportFunnel(10016, 30006);
                VipJumpHelper.jumpToVipCenterById(10016);
            } else {
                NavigationUtils.startFlutterRoute(this.fragment, "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Recording failures are swallowed so the tap is still handled.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }

        onItemClicked(v);
    }
}
