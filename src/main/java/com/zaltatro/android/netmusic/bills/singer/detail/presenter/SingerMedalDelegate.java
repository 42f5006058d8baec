/*
 * Builds the honours block on the singer detail page, but only while a config switch is on.
 * loadMedals fetches a medal entity on the IO scheduler and passes it on the main thread to
 * showMedals. showMedals converts the energy, album and top500 groups into medal lists through
 * TagViewHolder. It makes one row per non-empty group, each with its own click action, attaches
 * the header's "more" link when a config URL exists, and replaces all of this presenter's items
 * with the header followed by the rows. Clicks are reported through trackEvent, and the song row
 * goes through playSong, which toggles or starts playback.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.sv.PlayStateLocker;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerMedalEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.TagViewHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.model.item.SingerMedalItem;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailRequests;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description: 勋章Holder
 */
public class SingerMedalDelegate extends SingerBasePresenter implements View.OnClickListener {

    /**
     * Its "more" text is set in the constructor, but its click listener is attached only in
     * showMedals, and only when the config URL is non-empty.
     */
    private EqTitleItem section;

    public SingerMedalDelegate(DelegateFragment fragment) {
        super(fragment);
        setPageType(3);
        section = new EqTitleItem();
        section.setMoreText("分享/更多");
        section.setTitle("荣誉时刻");
    }

    public void loadMedals() {
        // With the switch off, no request is made and the items already in the list stay
        // untouched.
        boolean enableTheme = ConfigManager.getInstance().getBoolean(AppConstants.SINGER_MEDAL_SWITCH);
        if (!enableTheme) {
            return;
        }
        // Subscribing on IO and observing on the main thread means showMedals always changes items
        // on the main thread. Request errors go to the second action, which leaves the list as it
        // was.
        SingerDetailRequests.getSingerMedal(getSourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerMedalEntity>() {
                    @Override
                    public void call(SingerMedalEntity medalEntity) {
                        showMedals(medalEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void showMedals(SingerMedalEntity medalEntity) {
        // A missing entity, a status other than 1 or missing data clears every item, including the
        // header, so the whole block disappears.
        if (medalEntity == null || medalEntity.getStatus() != 1 || medalEntity.getData() == null) {
            clearItems();
            notifyListener();
            return;
        }
        // The three lists become rows with medal types 1, 2 and 3, in that order.
        List<SingerMedalItem.MedalInfo> center1 = TagViewHolder.toEnergyMedals(medalEntity.getData().getEnergy());
        List<SingerMedalItem.MedalInfo> center2 = TagViewHolder.toAlbumMedals(medalEntity.getData().getAlbum());
        List<SingerMedalItem.MedalInfo> center3 = TagViewHolder.toTop500Medals(medalEntity.getData().getTop500());

        // If all three converted lists are empty, the block is hidden exactly as it is for an
        // invalid response.
        if (CollectionUtils.isEmpty(center1) && CollectionUtils.isEmpty(center2) && CollectionUtils.isEmpty(center3)) {
            clearItems();
            notifyListener();
            return;
        }

        // Rows keep a fixed order and empty groups are skipped; with an empty album list the
        // result is [energy row, top500 row].
        List<SingerItem> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(center1)) {
            SingerMedalItem item = new SingerMedalItem();
            list.add(item);
            item.setSingerId(getSourceId());
            item.setSingerName(getSourceName());
            item.setSourceExtra(getSourceExtra());
            item.setMedalType(1);
            item.setMedals(center1);
            // The energy row has no cover or track; its title is the singer name.
            item.setTitle(

                    getSourceName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click collection must not break the click
                    }
                    SingerPageNavigator.openSingerLayer(fragment, getSourceId(), getSourceName());
                    trackEvent(EasyTraceKeys.SINGER_MEDAL_ENERGY_CLICK);
                }
            });
        }
        if (!CollectionUtils.isEmpty(center2)) {
            SingerMedalItem item = new SingerMedalItem();
            list.add(item);
            item.setSingerId(getSourceId());
            item.setSingerName(getSourceName());
            item.setSourceExtra(getSourceExtra());
            item.setMedalType(2);
            item.setMedals(center2);
            // Cover and title come from the first raw album entry, not from center2, which assumes
            // the raw album list is non-empty whenever center2 is. It is final so the click
            // listener can capture it.
            final SingerMedalEntity.DataBean.AlbumBean album = medalEntity.getData().getAlbum().get(0);
            item.setCoverUrl(album.getAlbum_cover());
            item.setTitle(album.getMedia_name());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click collection must not break the click
                    }
                    NavigationUtils.startFelxoWebFragment(fragment, album.getMedia_name(), album.getTopic_url());
                    trackEvent(EasyTraceKeys.SINGER_MEDAL_ALBUM_CLICK);
                }
            });
        }
        if (!CollectionUtils.isEmpty(center3)) {
            SingerMedalItem item = new SingerMedalItem();
            list.add(item);
            item.setSingerId(getSourceId());
            item.setSingerName(getSourceName());
            item.setSourceExtra(getSourceExtra());
            item.setMedalType(3);
            item.setMedals(center3);
            // As with the album row, the first raw top500 entry supplies the display fields and
            // the data the click needs to build the song.
            final SingerMedalEntity.DataBean.Top500Bean track = medalEntity.getData().getTop500().get(0);
            item.setCoverUrl(track.getAudio_pic());
            item.setTitle(track.getAudio_name());
            item.setHash(track.getHash());
            item.setFileName(track.getFile_name());
            item.setAlbumAudioId(track.getAlbum_audio_id());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click collection must not break the click
                    }
                    if (track == null || v == null) {
                        return;
                    }
                    // If the clicked view holds another View under this tag, that view becomes the
                    // start point for the play animation.
                    Object o = v.getTag(R.id.m35);
                    if (o != null && o instanceof View) {
                        v = (View) o;
                    }
                    // The song is built only from the captured track's ids and hashes, tagged with
                    // this fragment's source path.
                    KGMusic kgMusic = new KGMusic(fragment.getSourcePath());
                    kgMusic.setAlbumAudioId(track.getAlbum_audio_id());
                    kgMusic.setAudioId(track.getAudio_id());
                    kgMusic.setAlbumId(track.getAlbum_id());
                    kgMusic.setH320HashValue(track.getHash_320());
                    kgMusic.setFileName(track.getFile_name());
                    kgMusic.setHash(track.getHash());
                    playSong(v, kgMusic);
                    trackEvent(EasyTraceKeys.SINGER_MEDAL_SONG_CLICK);
                }
            });
        }
        // The URL is read once when the rows are built and is captured by the listener. When it is
        // empty, no listener is set here, so any listener from an earlier call is not replaced.
        final String url = ConfigManager.getInstance().getString(AppConstants.SINGER_MEDAL_MORE_URL);
        if (!StringUtils.isEmpty(url)) {
            section.setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click collection must not break the click
                    }
                    String url1 = url;
                    if (!StringUtils.isEmpty(url1)) {
                        // For a config URL "page?from=1" and singer id 10, the result is
                        // "page?from=1&singer_id=10&singer_name=" followed by the URL-encoded
                        // name; a URL without "?" gets "?" in place of the first "&".
                        String params = "singer_id=" + getSourceId() + "&" + "singer_name=" + EncodeUtils.urlEncode(getSourceName());
                        if (url1.contains("?")) {
                            url1 = url1 + "&" + params;
                        } else {
                            url1 = url1 + "?" + params;
                        }
                        NavigationUtils.startFelxoWebFragment(fragment, "", url1);
                        trackEvent(EasyTraceKeys.SINGER_MEDAL_MORE_CLICK);
                    }
                }
            });
        }
        // Unlike the other delegates, this replaces every item, so the header always comes first
        // and is followed only by the rows just built.
        clearItems();
        addItem(section);
        addItems(list);
        notifyListener();
    }

    /**
     * Each report carries the fragment's source path, and the singer id as svar1.
     */
    private void trackEvent(EasyTraceEvent event) {
        EasyTraceTask task = new EasyTraceTask(event);
        task.setSource(fragment.getSourcePath()).
                setSvar1(String.valueOf(getSourceId()));
        StatisticsReporter.report(task);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * If the song is the one already loaded, it pauses when playing (taking the play-state lock
     * first) and resumes otherwise. A different song plays only after the note animation ends, and
     * only with network or a local or cached copy. The failing path repeats the network check,
     * this time passing true. Playback exceptions are logged, not thrown.
     */
    protected void playSong(View v, KGMusic song) {
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlayStateLocker.getInstance().acquireLock();
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }
        } else {
            if (MusicZoneUtils.checkNetwork(getContext(), false) || ScanUtil.isMusicLocalOrCached(song)) {
                ActionSheetHelper.animateToPlayNoteOffset(getContext(), v, new ActionSheetHelper.ActionSheetCallback() {
                    @Override
                    public void onAnimationEnd() {
                        try {
                            PlaybackServiceUtil.playMusic(getContext(), song, true, Initiator.from(fragment.getPageKey()).withSourcePath(fragment.getSourcePath()),
                                    fragment.getContext().getMusicFeesDelegate());
                        } catch (PlaybackException e) {
                            DebugLog.e(e);
                        }
                    }
                });
            } else {
                MusicZoneUtils.checkNetwork(getContext(), true);
            }
        }
    }

}
