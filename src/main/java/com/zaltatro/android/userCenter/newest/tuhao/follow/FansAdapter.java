/*
 * Backs a recycler list of fan entries. Callers fill the adapter's own list with setFans or
 * appendFans, and each of those triggers a full data-set refresh. The list then asks getCount for
 * the size, onMakeViewHolder for rows and onBoundViewHolder to fill them. Each row's holder looks
 * up its child views once, and bindFan fills them from one entry: avatar, gender badge, nickname,
 * formatted time, a reward summary and, when VIP info is present, a badge whose click also sends a
 * statistics event. The constructor builds the skin-colored pill background, and refreshColor
 * recolors it.
 */
package com.zaltatro.android.userCenter.newest.tuhao.follow;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;
import com.zaltatro.common.base.VIPMusicImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FansAdapter extends KGRecyclerView.Adapter {

    /**
     * Serves as the Glide lifecycle owner for avatar loads and as the source of the context for
     * the VIP-icon click event.
     */
    private DelegateFragment fragment;
    /**
     * Chooses which of two labels the VIP-icon click event reports as svar1.
     */
    private boolean isSelfPage;
    private GradientDrawable vipBackground;
    private GradientDrawable secondaryBackground;
    /**
     * The adapter's own list. setFans and appendFans copy entries into it, so later changes to a
     * caller's list object do not change what is shown.
     */
    private ArrayList<TuHaoFollowersEntity.DataBean.FansBean> fans;

    public FansAdapter(DelegateFragment fragment, boolean isSelfPage) {
        this.fragment = fragment;
        this.isSelfPage = isSelfPage;
        Rect vipBounds = new Rect();
        vipBounds.set(DisplayUtils.dp2px(3), DisplayUtils.dp2px(3), DisplayUtils.dp2px(3), DisplayUtils.dp2px(3));
        // Both backgrounds get a corner radius of 1000px, more than half of any small badge's
        // side, so they draw as fully rounded pills.
        vipBackground = new GradientDrawable();
        vipBackground.setColor(0x71c371);
        vipBackground.setCornerRadius(1000);
        vipBackground.setBounds(vipBounds);
        secondaryBackground = new GradientDrawable();
        // The color comes from the current skin when the adapter is built, and refreshColor reads
        // it again.
        secondaryBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        secondaryBackground.setCornerRadius(1000);
        secondaryBackground.setBounds(vipBounds);
        fans = new ArrayList<>();
    }

    /**
     * Reads the skin color again and rebinds every row, so rows on screen pick up the new color.
     */
    public void refreshColor() {
        if (secondaryBackground != null) {
            secondaryBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list. A null argument leaves it empty: setFans(null) after 20 rows makes
     * getCount return 0.
     */
    public void setFans(List<TuHaoFollowersEntity.DataBean.FansBean> fans) {
        this.fans.clear();
        if (fans != null) {
            this.fans.addAll(fans);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds entries to the end without clearing. A null argument changes nothing and skips the
     * refresh.
     */
    public void appendFans(List<TuHaoFollowersEntity.DataBean.FansBean> fans) {
        if (fans != null) {
            this.fans.addAll(fans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.bdw, parent, false);
        return new FansViewHolder(v);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Only holders made by onMakeViewHolder are FansViewHolder; any other holder is left
        // unbound.
        if (holder instanceof FansViewHolder) {
            ((FansViewHolder) holder).bindFan(getFan(position));
        }
    }

    /**
     * Plain index lookup: a position outside 0..getCount()-1 throws IndexOutOfBoundsException.
     */
    public TuHaoFollowersEntity.DataBean.FansBean getFan(int position) {
        return fans.get(position);
    }

    /**
     * Looks up the row's child views once at creation, so each bind only sets their contents.
     */
    private class FansViewHolder extends KGRecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private KGSexImageView sexView;
        private View sexBackgroundView;
        private TextView timeView;
        private TextView rewardView;
        private VIPMusicImageView vipIconView;

        public FansViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.jir);
            nameView = itemView.findViewById(R.id.jis);
            sexView = itemView.findViewById(R.id.ihd);
            sexBackgroundView = itemView.findViewById(R.id.jit);
            timeView = itemView.findViewById(R.id.jiu);
            rewardView = itemView.findViewById(R.id.jiv);
            vipIconView = itemView.findViewById(R.id.esp);
        }

        /**
         * Shows or hides every optional view in both branches, so nothing from an earlier bind of
         * the same holder stays visible.
         */
        public void bindFan(final TuHaoFollowersEntity.DataBean.FansBean bean) {
            /** 头像 */
            Glide.with(fragment)
                    .load(bean.getIcon())
                    .placeholder(R.drawable.e72)
                    .into(avatarView);
            // Both genders draw the symbol in white; the background view behind it tells them
            // apart.
            sexView.setGenderManColor("#ffffff");
            sexView.setGenderWomanColor("#ffffff");
            // Gender 1 and gender 0 each get their own background drawable and sex value. Any
            // other value, such as -1, hides the background view.
            if (bean.getGender() == 1) {
                sexBackgroundView.setVisibility(View.VISIBLE);
                sexBackgroundView.setBackgroundResource(R.drawable.aaq);
                sexView.setSex(1);
            } else if (bean.getGender() == 0) {
                sexBackgroundView.setVisibility(View.VISIBLE);
                sexBackgroundView.setBackgroundResource(R.drawable.aar);
                sexView.setSex(0);
            } else {
                sexBackgroundView.setVisibility(View.GONE);
            }

            /** 昵称 */
            nameView.setText(bean.getNick());

            /** 关注时间 */
            timeView.setText(MusicZoneUtils.formatTime(DateUtils2.parseTime(bean.getTm()) / 1000));
            // The parsed time is divided by 1000 before formatting. Compound drawables are cleared
            // on each bind, so the time text shows without icons.
            timeView.setCompoundDrawables(null, null, null, null);

            /** 打赏 Vip 天； 专辑 */
            int rewardVipDays = 0;
            // Rewards of type 1 add their quota to VIP days and rewards of type 2 add theirs to
            // the album count. Other types are ignored, and a null reward list leaves both counts
            // at 0.
            int rewardAlbums = 0;
            if (bean.getReward() != null) {
                for (TuHaoFollowersEntity.DataBean.FansBean.RewardBean reward : bean.getReward()) {
                    if (reward.getType() == 1) {
                        rewardVipDays += reward.getQuota();
                    } else if (reward.getType() == 2) {
                        rewardAlbums += reward.getQuota();
                    }
                }
            }
            // The summary is built from whichever counts are positive. Quotas of 3 and 4 of type 1
            // plus 2 of type 2 give "领了 7 天VIP， 2 张专辑". Albums alone give "领了 2 张专辑", and days
            // alone stop after the VIP part.
            StringBuilder rewardBuilder = new StringBuilder();
            if (rewardVipDays > 0) {
                rewardBuilder.append(String.format(Locale.CHINA, "领了 %d 天VIP", rewardVipDays));
                if (rewardAlbums > 0) {
                    rewardBuilder.append("， ");
                }
            } else {
                if (rewardAlbums > 0) {
                    rewardBuilder.append("领了 ");
                }
            }
            if (rewardAlbums > 0) {
                rewardBuilder.append(String.format(Locale.CHINA, "%d 张专辑", rewardAlbums));
            }

            // An empty summary, which means both counts are 0 or less, hides the reward view.
            if (rewardBuilder.length() == 0) {
                PlayerUtils.hideViews(rewardView);
            } else {
                PlayerUtils.showViews(rewardView);
                rewardView.setText(rewardBuilder.toString());
            }

            /** VIP 图标 */
            TuHaoFollowersEntity.DataBean.FansBean.VipInfoBean vipInfo = bean.getVip_info();
            // A present vip_info shows the badge even when its ext info is absent; in that case
            // bindIconWithLevel receives a null svipExtInfo.
            if (vipInfo != null) {
                PlayerUtils.showViews(vipIconView);
                TuHaoFollowersEntity.DataBean.FansBean.VipInfoBean.VipextinfoBean vipextinfo = vipInfo.getVipextinfo();
                SvipExtInfo svipExtInfo = null;
                if (vipextinfo != null) {
                    svipExtInfo = new SvipExtInfo();
                    svipExtInfo.setSvipLevel(vipextinfo.getSvip_level());
                    svipExtInfo.setSvipScore(vipextinfo.getSvip_score());
                }
                new CommentLevelBadge().bindIconWithLevel(vipInfo.getVip_type(),
                        vipInfo.getM_type(), vipIconView, null,
                        vipInfo.getY_type(), false, svipExtInfo);
                // A new listener is set on each bind, so the reported fans_id belongs to the entry
                // currently shown.
                vipIconView.setOnClickListener(new CommentLevelBadge.MusicFeeClickListener(null,
                        2029, -1) {
                    // Runs the base listener's onClick, then posts the event with the page label
                    // and the fan id as text.
                    public void traceClick(View view) {
                        super.onClick(view);
                        BackgroundServiceUtil.trace(new StatisticsEvent(fragment.getContext(),
                                EasyTraceEvent.FANS_VIP_ICON_CLICK)
                                .setSvar1(isSelfPage ? "主态" : "客态")
                                .setSvar2(bean.getFans_id() + ""));
                    }

                    @Override
                    public void onClick(View view) {
                        // Any Throwable from the click collector is swallowed, so traceClick still
                        // runs the base click handling and the statistics event.
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                        }
                        traceClick(view);
                    }
                });
            } else {
                PlayerUtils.hideViews(vipIconView);
            }
        }
    }
}
