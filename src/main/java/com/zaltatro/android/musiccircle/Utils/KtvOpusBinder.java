/*
 * Binds a karaoke opus carried in a feed entity's detail data onto a DynamicViewHolder. It sets
 * the name, listen count, score icon, cover image and play-button state, plus click handlers for
 * the cover box and media box. bindKtvOpus does all the work; bindKtvOpusNoClick calls it first
 * and then overrides the count text, disables the cover box click and rounds the media box's right
 * corners, so that order must be kept. Click handlers build analytics trace tasks from the
 * fragment's arguments unless the fragment is a user-center page.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.UserCenterBaseFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.record.helper.SongScoreHelper;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;

public class KtvOpusBinder {
    /**
     * Ktv作品相关数据绑定
     *
     * @param holder        holder
     * @param entity        数据
     * @param fragment      fragment
     * @param clickListener 点击事件
     */
    public static void bindKtvOpus(DynamicViewHolder holder, final DynamicEntity entity, final DelegateFragment fragment,
                                   View.OnClickListener clickListener) {
        // Missing opus data hides the header and media box, so a reused row shows no old opus. A
        // null holder just returns.
        if (holder == null || entity == null
                || entity.detailEntity == null
                || entity.detailEntity.getKtvOpusBaseInfo() == null) {
            if (holder != null) {
                holder.headerLayout.setVisibility(View.GONE);
                holder.mediaBox.setVisibility(View.GONE);
            }
            return;
        }

        // Captured once per bind; the click handlers below use it to skip trace reporting on
        // user-center pages.
        final boolean isUserCenter = fragment instanceof UserCenterBaseFragment;
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.mediaBox.setVisibility(View.VISIBLE);
        holder.coverBox.setVisibility(View.VISIBLE);
        holder.actionLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        holder.opusNameText.setText(entity.detailEntity.getKtvOpusBaseInfo().getOpusName());
        holder.listenCountText.setText(StringUtils.formatCount(entity.detailEntity.getListenNum()) + "人听过");

        holder.rankIcon.setVisibility(View.VISIBLE);
        // The one-element array is an out parameter: decryptAverageScore fills index 0 with the region
        // string used to pick the rank icon.
        final String[] mOutPutRegionStr = new String[1];
        float[] mRank = SongScoreHelper.decryptAverageScore(entity.detailEntity.getKtvOpusBaseInfo().getScore(), mOutPutRegionStr);
        holder.scoreIcon.setImageResource(SongScoreHelper.getLevelForSmallIconRest(mRank[0], mOutPutRegionStr[0]));


        // The play icon is reset here and set again at the end from the global player's state, so
        // each bind starts from the idle icon.
        holder.playButton.setImageResource(R.drawable.e0f);
        holder.closeIcon.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.bottomDivider.setVisibility(View.VISIBLE);

        // The right corners are squared here; bindKtvOpusNoClick rounds them to 6dp afterwards.
        holder.mediaBox.setRadiusTopRight(0.0F);
        holder.mediaBox.setRadiusBottomRight(0.0F);

        String opusCover = entity.detailEntity.getKtvOpusBaseInfo().getAlbumUrl();
        // An empty album URL shows the placeholder directly, which also replaces any image left
        // from a reused row.
        if (!TextUtils.isEmpty(opusCover)) {
            com.bumptech.glide.Glide.with(holder.albumCover.getContext()).load(opusCover)
                    .placeholder(R.drawable.f3c).into(holder.albumCover);
        } else {
            holder.albumCover.setImageResource(R.drawable.f3c);
        }

        holder.coverBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures in click collection are swallowed so they never stop the click's real
                // action.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }

                FragmentStartHelper.startOpusPlay(entity.detailEntity.getKtvOpusBaseInfo().getSongId(), entity.detailEntity.getKtvOpusBaseInfo().getOpusId(),
                        0, FragmentStartHelper.PLAY_FROM_TING_MUSIC_CIRCLE);

                if (!isUserCenter) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_OPUS_COVER);
                    // Trace reporting reads "api_title" and "tab_name" from
                    // fragment.getArguments(), so a fragment that is not a user-center page must
                    // have arguments set.
                    task.setSvar1(fragment.getArguments().getString("api_title"));
                    task.setSvar2(entity.buildFormatedBIData());
                    task.setAbsSvar3(fragment.getArguments().getString("tab_name"));
                    StatisticsReporter.report(task);
                }

            }
        });
        holder.albumCover.setOnClickListener(clickListener);

        holder.mediaBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Ignores the tap when checkCanClick rejects it for this fragment, before any
                // reporting or playback.
                if (!CommentCheckHelper.checkCanClick((AbsFrameworkFragment) fragment)) {
                    return;
                }

                if (!isUserCenter) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_DYNAMIC_MEDIA);
                    task.setSty("K歌");
                    task.setFt("主页-媒体");
                    task.setSvar1(fragment.getArguments().getString("api_title"));
                    task.setSvar2(entity.buildFormatedBIData());
                    task.setAbsSvar3(fragment.getArguments().getString("tab_name"));
                    task.setIvar3(MusicCircleHelper.isNotUserCenterPage(fragment) ? "我的动态" : "个人中心");
                    StatisticsReporter.report(task);
                }

                // Recomputes the row type with toItem, which also sets show_follow_button again
                // and refills the entity's content text and images. Types 10 and 12 play the opus,
                // 11 and 13 open the video container, and any other type does nothing.
                ListEntry itemEntry = DynamicEntityHelper.toItem(entity);
                if (itemEntry == null) {
                    return;
                }

                switch (itemEntry.getType()) {
                    case 10:
                    case 12:
                        DynamicActionUtils.playKtvOpus(entity);
                        break;
                    case 13:
                    case 11:
                        FragmentStartHelper.startVideoContainer(entity.detailEntity.getKtvVideoInfo(), entity.mhPack);
                        break;
                }
            }
        });

        GlobalPlayDelegate mPlayDelegate = CommentCheckHelper.getGlobalPlayDelegate(fragment);
        if (mPlayDelegate != null) {
            KtvGenericOpus mCurrentOpus = mPlayDelegate.getCurrentOpus();
        /*
         * 没有作品或不是当前作品,设置为播放
         */
            if (mCurrentOpus == null || mCurrentOpus.getKtvOpusId() != entity.detailEntity.getKtvOpusBaseInfo().getOpusId()) {
                holder.playButton.setImageResource(R.drawable.e0f);
            } else {
                if (mPlayDelegate.getPlayStatus() == 5) {
                    holder.playButton.setImageResource(R.drawable.e0e);
                } else {
                    holder.playButton.setImageResource(R.drawable.e0f);
                }
            }
        } else {
            holder.playButton.setImageResource(R.drawable.e0f);
        }

    }

    /**
     * 绑定数据
     * 封面区域不响应点击
     */
    public static void bindKtvOpusNoClick(DynamicViewHolder holder, DynamicEntity entity,
                                          DelegateFragment fragment, View.OnClickListener clickListener) {
        // Unlike bindKtvOpus, there is no null check on holder, so it must be non-null.
        if (entity == null || entity.detailEntity == null || entity.detailEntity.getKtvOpusBaseInfo() == null) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.mediaBox.setVisibility(View.GONE);
            return;
        }

        bindKtvOpus(holder, entity, fragment, clickListener);
        // Replaces the count text that bindKtvOpus set, without its suffix.
        holder.listenCountText.setText(String.valueOf(StringUtils.formatCount(entity.detailEntity.getListenNum())));

        // Must come after bindKtvOpus, which attached a listener to coverBox. Clearing that
        // listener and turning off click and press leaves the cover unresponsive.
        holder.coverBox.setOnClickListener(null);
        holder.coverBox.setClickable(false);
        holder.coverBox.setEnabledPress(false);

        holder.mediaBox.setRadiusTopRight(DisplayUtils.dpToPx(6f));
        holder.mediaBox.setRadiusBottomRight(DisplayUtils.dpToPx(6f));
    }
}
