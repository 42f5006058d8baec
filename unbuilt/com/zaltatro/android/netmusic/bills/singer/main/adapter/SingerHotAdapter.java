/*
 * Binds two kinds of item in one singer rank list. SingerEntity rows show heat, rank change and a
 * follow button; SingerEnergyEntity rows show energy, up to three contributor avatars and panels
 * that navigate onward. bindView picks the kind by instanceof and tags the clickable views with
 * the item under R.layout.adl. Click handlers therefore read the most recently bound item instead
 * of keeping a position. A follow click passes network and login checks, then calls the fragment's
 * follow or opens an unfollow dialog; a follow stopped by the login prompt waits in
 * pendingFollowSinger until retryPendingFollow runs.
 */
package com.zaltatro.android.netmusic.bills.singer.main.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.g_2;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerEntity;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerFollowEntity;
import com.zaltatro.android.netmusic.bills.singer.main.data.SingerAvatarItem;
import com.zaltatro.android.netmusic.bills.singer.main.data.SingerEnergyEntity;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.main.ui.DiscoverySingerFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends the raw base type, so items are plain Objects and bindView sorts them by instanceof.
 */
public class SingerHotAdapter extends SingerBaseAdapter implements View.OnClickListener {
    private boolean isEditorPick;
    private boolean fromMyFav;
    private Drawable dropIcon;
    private Drawable riseIcon;
    private Drawable flatIcon;
    private Drawable newIcon;
    /**
     * Pixel width limits for the name. With a label shown it is capped at screen width minus 218
     * dp, and without one nameExtraWidth (37 dp) is added. For example, on a 1080 px screen at
     * density 3 the cap is 1080 - 654 = 426 px, or 537 px without a label.
     */
    private int nameMaxWidth;
    private int nameExtraWidth;
    private Drawable arrowIcon;
    /**
     * Singer whose follow was stopped by the login prompt; only the latest such click is kept, and
     * retryPendingFollow consumes it.
     */
    private SingerEntity pendingFollowSinger;
    private BaseDialog2 followDialog;
    /**
     * Collects the follow-button click subscriptions made in bindView.
     */
    private CommentManager commentSubscriptions;

    public SingerHotAdapter(DiscoverySingerFragment discoverysingerfragment) {
        super(discoverysingerfragment);
        nameMaxWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dip2px(KGApplication.getContext(), 218F);
        nameExtraWidth = DisplayUtils.dip2px(KGApplication.getContext(), 37F);
        // getArguments() must not be null here; the flag is passed on to SingerDetailFragment as
        // is_from_my_fav.
        fromMyFav = discoverysingerfragment.getArguments().getBoolean("isFromMyFav", false);
        commentSubscriptions = CommentManager.getInstance();
        // Each icon is mutated so that the resizing and tinting below stay local to this adapter.
        riseIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.c59).mutate();
        dropIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.c58).mutate();
        flatIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.ex_).mutate();
        newIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.c7u).mutate();
        arrowIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.di1).mutate();
        // The tint is taken from the skin once at this point, so updateSkin must apply it again
        // after a skin change.
        arrowIcon.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
        DrawableUtils.setSize(riseIcon, 4.2F, 7F);
        DrawableUtils.setSize(dropIcon, 4.2F, 7F);
        DrawableUtils.setSize(newIcon, 15F, 5F);
        DrawableUtils.setSize(flatIcon, 7F, 7F);
    }

    @Override
    public void updateSkin() {
        arrowIcon.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int i, com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder viewholder) {
        Object obj = getItems().get(i);
        // The first three positions get their own border colors, and any other position gets 0
        // (transparent). It is set on every bind because a recycled holder keeps the previous
        // row's color.
        int j = 0;
        if (i == 0) {
            j = -342183;
        } else if (i == 1) {
            j = -4597279;
        } else if (i == 2) {
            j = -1457254;
        }
        viewholder.avatarView.setBorderColor(j);
        if (obj instanceof SingerEntity) {
            SingerEntity singerentity = (SingerEntity) obj;
            g_2.a(fragment).a(StringUtils.getSizedImageUrl(singerentity.getAvatarUrl(), 150)).b(R.drawable.c82).d().a(viewholder.avatarView);
            viewholder.nameView.setText(singerentity.getName());
            viewholder.heatView.setText((new StringBuilder()).append(NumberFormatter.format(singerentity.getHeat())).append("热度").toString());
            // rankIndex is zero-based, so 0 shows as rank 1; energy rows use the list position
            // instead.
            viewholder.rankView.setRank(singerentity.rankIndex + 1);
            
            // Follow clicks go through RxViewUtil.clicks with a 500 ms argument to e. Each button
            // subscribes once; the callback acts on the singerentity tagged at the latest bind.
            if (viewholder.followButton.getTag(R.layout.adl) == null) {
                final View followView = viewholder.followButton;
                rx.l subscription = RxViewUtil.clicks(viewholder.followButton).e(500L, TimeUnit.MILLISECONDS).b(new rx.functions.Action1() {
				@Override
				public void call(Object t) {
					onThrottledClick((Void) t);
				}

                public void onThrottledClick(Void void1) {
                    Object tagged = followView.getTag(R.layout.adl);
                    if (tagged instanceof SingerEntity) {
                        handleFollowClick((SingerEntity) tagged);
                    }
                }
                });
                commentSubscriptions.addSubscription(subscription);
            }
            // Retagged on every bind, so a recycled button's single subscription acts on the
            // singer shown now.
            viewholder.followButton.setTag(R.layout.adl, singerentity);
            
            // Follow state is read from the fragment at bind time, so the label changes only after
            // the list is rebound.
            if (isFollowing(singerentity.getId())) {
                viewholder.followButton.setText("已关注");
                viewholder.followButton.setButtonState(followedState);
            } else {
                viewholder.followButton.setText("关注");
                viewholder.followButton.setButtonState(unfollowedState);
            }
            bindNameWidth(viewholder, singerentity.hasLabel());
            viewholder.itemView.setTag(R.layout.adl, singerentity);
            viewholder.itemView.setOnClickListener(this);

            // Placeholder that each branch below replaces.
            viewholder.countView.setText("1");
            int j1;
            // rankType 2 takes riseRankChange, and any other value takes hotRankChange.
            if (singerentity.rankType == 2) {
                j1 = singerentity.riseRankChange;
            } else {
                j1 = singerentity.hotRankChange;
            }

            // Checked before the sign, so a change that would put the previous place past 100
            // shows newIcon with no text. For example, position i = 3 with change 98 gives 3 + 1 +
            // 98 = 102 > 100, so newIcon; with change 5 the sum is 9, so riseIcon and "5".
            if (i + 1 + j1 > 100) {
                viewholder.countView.setCompoundDrawables(newIcon, null, null, null);
                viewholder.countView.setCompoundDrawablePadding(0);
                viewholder.countView.setText("");
            } else if (j1 > 0) {
                viewholder.countView.setCompoundDrawables(riseIcon, null, null, null);
                viewholder.countView.setCompoundDrawablePadding(DisplayUtil.dip2px(getActivity(), 2F));
                viewholder.countView.setText(j1 + "");
            } else if (j1 < 0) {
                viewholder.countView.setCompoundDrawables(dropIcon, null, null, null);
                viewholder.countView.setCompoundDrawablePadding(DisplayUtil.dip2px(getActivity(), 2F));
                // Shows the magnitude, e.g. a change of -3 shows "3" beside dropIcon.
                viewholder.countView.setText((-j1) + "");
            } else {
                viewholder.countView.setCompoundDrawables(flatIcon, null, null, null);
                viewholder.countView.setCompoundDrawablePadding(0);
                viewholder.countView.setText("");
            }

            // Energy rows give energyButton a listener and make it clickable, so singer rows clear
            // both for recycled holders.
            viewholder.energyButton.setOnClickListener(null);
            viewholder.energyButton.setClickable(false);

            // 0 and 8 are View.VISIBLE and View.GONE. The energy branch sets the reverse, so each
            // branch must set all five views to undo the other.
            viewholder.followButton.setVisibility(0);
            viewholder.energyPanel.setVisibility(8);
            viewholder.trendIcon.setVisibility(8);
            viewholder.rankIconsContainer.setVisibility(8);
            viewholder.countView.setVisibility(0);

        } else if (obj instanceof SingerEnergyEntity) {

            final SingerEnergyEntity energyEntity = (SingerEnergyEntity) getItems().get(i);
            viewholder.energyPanel.setTag(R.layout.adl, energyEntity);
            // A new listener is attached on each bind, but it reads the entity from the view's tag
            // at click time.
            viewholder.energyPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Failures in click collection are swallowed so that navigation still
                        // runs.
                        DataCollector.getInstance().collectClick(view);
                    }
                    catch (Throwable throwable) {
                    }
                    onEnergyClick(view);
                }

                public void onEnergyClick(View view) {
                    Object obj1 = view.getTag(R.layout.adl);
                    if (!(obj1 instanceof SingerEnergyEntity)) {
                        return;
                    } else {
                        SingerEnergyEntity energy = (SingerEnergyEntity) obj1;
                        SingerPageNavigator.navigateFromPanel(fragment, energy.getSingerId(), energy.getSingerName(), energy.getNavigationType(), energy.getNavigationParam());
                        // Only the panel path reports this statistic; the button path below
                        // navigates without it.
                        StatisticsReporter.report((new EasyTraceTask(EasyTraceKeys.SINGER_ENERGY_RANK_CLICK)).setSvar1(String.valueOf(energy.getSingerId())));
                        return;
                    }
                }
            });
            viewholder.energyButton.setTag(R.layout.adl, energyEntity);
            viewholder.energyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().collectClick(view);
                    }
                    catch (Throwable throwable) {
                    }
                    onEnergyButtonClick(view);
                }

                public void onEnergyButtonClick(View view) {
                    Object obj1 = view.getTag(R.layout.adl);
                    if (!(obj1 instanceof SingerEnergyEntity)) {
                        return;
                    } else {
                        SingerEnergyEntity energy = (SingerEnergyEntity) obj1;
                        SingerPageNavigator.navigateFromButton(fragment, energy.getSingerId(), energy.getSingerName(), energy.getNavigationType(), energy.getNavigationParam());
                        return;
                    }
                }
            });
            viewholder.energyButton.setClickable(true);
            g_2.a(fragment).a(StringUtils.getSizedImageUrl(energyEntity.getAvatarUrl(), 150)).b(R.drawable.c82).d().a(viewholder.avatarView);
            viewholder.nameView.setText(energyEntity.getSingerName());
            viewholder.heatView.setText((new StringBuilder()).append(NumberFormatter.formatCount((long) energyEntity.getEnergy())).append("能量值").toString());
            // Energy rows take their rank from the list position, not from a field of the entity.
            viewholder.rankView.setRank(i + 1);
            viewholder.subtitleView.setVisibility(8);
            // Passing false gives the name the wider limit and hides the subtitle.
            bindNameWidth(viewholder, false);

            List<SingerAvatarItem> list = energyEntity.getContributors();
            if (!CollectionUtils.isEmpty(list)) {
                viewholder.rankIconsContainer.setVisibility(0);
                // Walks the three fixed slots. Slot k shows contributor k's avatar, or the c82
                // drawable when its URL is empty, and slots past the list or holding null are
                // hidden. For example, two contributors show slots 0 and 1 and hide slot 2; an
                // empty list hides the whole container.
                for (int k = 0; k < viewholder.rankIcons.size(); k++) {
                    if (k < list.size() && list.get(k) != null) {
                        if (!StringUtils.isEmpty(list.get(k).getAvatarUrl())) {
                            g_2.a(fragment).a(StringUtils.getSizedImageUrl(list.get(k).getAvatarUrl(), 100)).b(R.drawable.c82).a(viewholder.rankIcons.get(k));
                        } else {
                            viewholder.rankIcons.get(k).setImageResource(R.drawable.c82);
                        }
                        viewholder.rankIcons.get(k).setVisibility(0);
                    } else {
                        viewholder.rankIcons.get(k).setVisibility(8);
                    }
                }
            } else {
                viewholder.rankIconsContainer.setVisibility(8);
            }
            viewholder.trendIcon.setImageDrawable(arrowIcon);
            viewholder.trendIcon.setVisibility(0);

            // onItemClick reads this tag to choose which detail to open.
            viewholder.itemView.setTag(R.layout.adl, energyEntity);
            viewholder.itemView.setOnClickListener(this);
            viewholder.followButton.setVisibility(8);
            viewholder.energyPanel.setVisibility(0);
            viewholder.countView.setVisibility(8);
        }
    }

    /**
     * flag true means the singer has a label: the subtitle is shown and the name width is capped
     * at nameMaxWidth.
     */
    protected void bindNameWidth(com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder viewholder, boolean flag) {
        if (flag) {
            viewholder.nameView.setMaxWidth(nameMaxWidth);
            viewholder.subtitleView.setVisibility(0);
        } else {
            viewholder.nameView.setMaxWidth(nameMaxWidth + nameExtraWidth);
            viewholder.subtitleView.setVisibility(8);
        }
    }

    /**
     * Rank type 1 counts as the hot ranking; any other value picks the other label in trace
     * sources and detail identifiers.
     */
    private boolean isHotRanking() {
        return fragment.getRankType() == 1;
    }

    /**
     * Follows the remembered singer once and clears it, and does nothing when none is held. The
     * login and id checks of handleFollowClick are not repeated here.
     */
    public void retryPendingFollow() {
        if (pendingFollowSinger != null) {
            fragment.follow(pendingFollowSinger.getId(), buildTraceRunnable(pendingFollowSinger));
            pendingFollowSinger = null;
        }
    }

    /**
     * Checks run in a fixed order. With no network it returns silently. With a non-positive user
     * id it opens login and remembers the singer. Only after that is a null or non-positive singer
     * id rejected with a toast.
     */
    private void handleFollowClick(final SingerEntity singerEntity) {
        if (DebugLog.enabled) {
        	DebugLog.log("SingerHotAdapter", "点击关注按钮");
        }
        
        if (!MusicStoreUtils.checkNetworkAvailable(fragment.getContext())) {
            return;
        }
        if (UserPrefs.getUserId() <= 0L) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), false, "关注");
            pendingFollowSinger = singerEntity;
            return;
        }
        if (singerEntity == null || singerEntity.getId() <= 0L) {
            fragment.showToast("未获取到歌手信息");
            return;
        }
        if (isFollowing(singerEntity.getId())) {
            showUnfollowDialog((SingerFollowEntity) singerEntity);
        } else {
            // Extra traces are sent before the follow only for editor picks or non-hot rankings;
            // the SINGER_RANK_FOLLOW trace is sent through the runnable below.
            if (isEditorPick) {
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EDITOR_RECOMMEND_SINGER_FOLLOW).setSource("主页/乐库歌手tab/乐库歌手tab/点击小编推荐关注"));
            } else if (!isHotRanking()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.RISING_SINGER_FOLLOW).setSource("主页/乐库歌手tab/乐库歌手tab/点击飙升歌手关注"));
            }
            // The runnable carries the follow traces; when it runs is up to fragment.follow.
            fragment.follow(singerEntity.getId(), buildTraceRunnable(singerEntity));
        }
    }

    /**
     * 生成trace对象
     */
    private Runnable buildTraceRunnable(final SingerEntity entity) {
        // A null entity yields a null runnable.
        if (entity == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                // The rank type is read when the runnable runs, not when the click happened.
                String source = "/乐库/歌手/排行榜/" + (isHotRanking() ? "热门" : "飙升");
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.SINGER_RANK_FOLLOW).setSource(source + "/" + entity.getName()).setIvar4(entity.getId() + "").setFt(entity.getName()));
                StatisticsReporter.report(StatEventFactory.createFollowEvent("歌手排行榜", source, "").setIvar4(String.valueOf(entity.getId())));
            }
        };
    }

    /**
     * 展示取消关注对话框
     */
    private void showUnfollowDialog(final SingerFollowEntity artist) {
        // A new dialog is built on each call; the field keeps the latest one so onNegativeClick
        // can dismiss it.
        followDialog = SingerFocusHelper.createDefaultUnfocusDialog(fragment.getContext());
        followDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {

                // The runnable reports the unfollow statistic with the same source format as the
                // follow trace.
                fragment.unfollow(artist.getId(), new Runnable() {
                    @Override
                    public void run() {
                    	String tag = "歌手排行榜";

                        String source = "/乐库/歌手/排行榜/" + (isHotRanking() ? "热门" : "飙升");
                        StatisticsReporter.report(StatEventFactory.createUnfollowEvent(tag, source, "").setIvar4(String.valueOf(artist.getId())));
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                followDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogoption) {
            }
        });
        followDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialoginterface) {
            }
        });
        followDialog.show();
    }

    /**
     * Chooses the detail page by the tagged item's type; any other tag, or none, is ignored.
     */
    public void onItemClick(View view) {
        Object obj = view.getTag(R.layout.adl);
        if (obj instanceof SingerEntity) {
            openSingerDetail((SingerEntity)obj);
        } else if (obj instanceof SingerEnergyEntity) {
            openEnergyDetail((SingerEnergyEntity)obj);
        }
    }

    public void openSingerDetail(SingerEntity singerentity) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerentity.getName());
        bundle.putInt("singer_id_search", singerentity.singerId);
        // Writes to the host fragment's own arguments, not to the new bundle.
        fragment.getArguments().putString("key_custom_identifier", "歌手/" + (isHotRanking() ? "热门榜" : "飙升榜"));
        bundle.putBoolean("is_from_my_fav", fromMyFav);
        fragment.startFragment(SingerDetailFragment.class, bundle);
        isHotRanking();
        if (singerentity.hasLabel()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LABELED_SINGER_CLICK));
        }
    }

    public void openEnergyDetail(SingerEnergyEntity singerenergyentity) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerenergyentity.getSingerName());
        // The (int) cast keeps only the low 32 bits of the long id.
        bundle.putInt("singer_id_search", (int) singerenergyentity.getSingerId());
        fragment.getArguments().putString("key_custom_identifier", "歌手/能量榜");
        bundle.putBoolean("is_from_my_fav", fromMyFav);
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    @Override
    public void onClick(View view) {
    	try {
            DataCollector.getInstance().collectClick(view);
        }
        catch (Throwable throwable) {
        }
        onItemClick(view);
    }
}
