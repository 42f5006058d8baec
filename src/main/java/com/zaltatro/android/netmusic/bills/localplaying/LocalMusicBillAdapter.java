/*
 * Adapts the shared playing-item controller for local bill rows. Each bound row gets a publisher
 * line that opens the self-publish page, loses its song-name click listener, and shows a Fanxing
 * live bubble when its hash matches the tracked one. The download icon is chosen from download
 * state and fee type, and its right margin changes with the icon.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.uikit.PlayingText.PlayingViewTextView;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.mymusic.playing.PlayingViewDimens;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.mymusic.widget.NewLocalPlayingItem;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class LocalMusicBillAdapter extends PlayingItemController {

    public LocalMusicBillAdapter(DelegateFragment fragment, BillListView listView,int svarForDFm) {
        super(fragment, listView,svarForDFm);
    }

    @Override
    protected void updateFanxingBubble(LocalPlayingItem item, KGSong song) {

        // The bubble needs all of: select mode on the action listener, the song's hash equal to
        // the tracked hash, and a query result holding a valid result; otherwise the row hides any
        // bubble it already has.
        if (actionListener.isSelectMode() && TextUtils.equals(song.getHash(),
                FanxingLiveEntry.getTrackHash()) && FanxingLiveEntry.getQueryResult() != null
                && FanxingLiveEntry.getQueryResult().getValidOneResult() != null) {
            // Prepares fxView before it is shown and given the shared click listener.
            item.setupFxView();
            final FanxingValidResult result = FanxingLiveEntry.getQueryResult()
                    .getValidOneResult();
            item.fxView.setVisibility(View.VISIBLE);
            item.fxView.setOnClickListener(clickListener);

            if (result != null) {
                // The placeholder head icon shows while the avatar loads.
                Glide.with(context).load(result.avatarUrl)
                        .placeholder(R.drawable.fanxing_live_entry_head_icon)
                        .into(item.avatarView);
            }
        } else {
            // fxView may not exist on a row that never showed a bubble, hence the null check.
            if (item.fxView != null) {
                item.fxView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindItem(KGSong song, int position, final View convertView, boolean isPlaying) {
        // The base binding runs first; convertView must be a NewLocalPlayingItem or the cast
        // fails.
        super.bindItem(song, position, convertView, isPlaying);
        final NewLocalPlayingItem playingItem = (NewLocalPlayingItem) convertView;
        bindPublisherInfo(playingItem, song);

        playingItem.updateCommentColor();

        //清除单歌名监听，用行监听
        if (playingItem.songNameView instanceof PlayingViewTextView) {
            ((PlayingViewTextView) playingItem.songNameView).setContentClickListener(null);
        }
    }

    private void bindPublisherInfo(NewLocalPlayingItem playingItem, KGSong song) {
        // The line is hidden when either value is empty, so a reused row does not keep another
        // song's publisher text.
        if (StringUtils.isEmpty(song.getPublishTime()) || StringUtils.isEmpty(song.getPublisherName())) {
            playingItem.publishView.setVisibility(View.GONE);
            return;
        }

        playingItem.publishNameView.setText("发布者：" + song.getPublisherName());
        playingItem.publishTimeView.setText("发行时间：" + DateUtils2.formatDate(song.getPublishTime()));
        playingItem.publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure in click tracking is swallowed so the page still opens.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                openPublisherPage(v);
            }

            /**
             * 跳转到“我要发歌”
             */
            private void openPublisherPage(View v) {
                SingerPageNavigator.openSelfPublishPage(fragment);
                // Reports the entry click with the fragment's source path, the label, this page
                // and the page path.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUBLISH_SONG_ENTRY)
                        .setFo(fragment.getSourcePath())
                        .setSvar1("我要发歌")
                        .setSvar2(String.valueOf(fragment.getThisPage()))
                        .setAbsSvar3(fragment.getPagePath()));
            }
        });

        // Shown only after the texts and listener are set.
        playingItem.publishView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标志
     */
    @Override
    protected void initDrawables() {
        // mutate gives each drawable its own state, so changing one does not change other uses of
        // the same resource. By name, vipDrawable holds the downloaded icon and feeDrawable the
        // plain download icon, as setFeeIcon uses them.
        feeDrawable = context.getResources()
                .getDrawable(R.drawable.svg_kg_common_btn_download_new2).mutate();
        vipDrawable = context.getResources()
                .getDrawable(R.drawable.svg_kg_common_btn_downloaded_new).mutate();
        downloadFeeDrawable = context.getResources()
                .getDrawable(R.drawable.svg_kg_common_btn_download_fee_new).mutate();

        downloadVipDrawable = context.getResources()
                .getDrawable(R.drawable.svg_kg_common_btn_download_vip_new).mutate();
    }

    @Override
    protected void setFeeIcon(ImageView imageView, KGSong song) {

        int marginRight;
        // Downloaded songs take the downloaded icon whatever their fee; otherwise a non-free song
        // gets the VIP or paid download icon and a free one the plain icon, each with its own
        // right margin. For example, an undownloaded free song gets feeDrawable and a margin of
        // getSize25.
        if (song.hasDownloaded()) {
            imageView.setImageDrawable(vipDrawable);
            marginRight = PlayingViewDimens.getSize22(context);
        } else {
            if (!MusicFeeUtils.isFree(song.getFeeType())) {
                //是否收费
                boolean canPlayVip = MusicFeeUtils.isVipFee(FeeInfoFactory.buildFeeSongBean(song));
                if (canPlayVip) {
                    imageView.setImageDrawable(downloadVipDrawable);
                    marginRight = PlayingViewDimens.getSize14_5(context);
                } else {
                    imageView.setImageDrawable(downloadFeeDrawable);
                    marginRight = PlayingViewDimens.getSize22_5(context);
                }
            } else {
                imageView.setImageDrawable(feeDrawable);
                marginRight = PlayingViewDimens.getSize25(context);
            }
        }

        // The cast needs the icon to sit in a RelativeLayout; setting the params back applies the
        // new margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.rightMargin = marginRight;
        imageView.setLayoutParams(params);
    }
}
