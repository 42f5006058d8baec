/*
 * List adapter for recently played playlists or albums, chosen once by the isAlbum flag given to
 * the constructor. getView binds each TrackInfo to a recycled row: it picks cover placeholders,
 * loads the cover with Glide, formats the last-played time and tags the delete button with the
 * item. The delete button opens a confirm dialog whose DeleteConfirmListener edits this adapter's
 * data. An item click starts playback by one of three routes: RadioSongLoader (results come back
 * through the listener callbacks below), a paged cloud fetch on a background thread, or a local
 * database read. It then stamps the item's start time and saves it. The fragment, context, isAlbum
 * and playPath are set in the constructor and shared by all of these paths.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.PlaylistUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ConfirmAlertDialog;
import com.zaltatro.common.dialog8.ConfirmDialogBase;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.mymusic.cloudlist.CloudListFetcher;
import com.zaltatro.framework.mymusic.cloudlist.SongSyncGroup;
import com.zaltatro.framework.mymusic.cloudlist.SongSyncItem;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the loader's callbacks because the constructor passes this adapter to RadioSongLoader
 * as its listener.
 */
public class PlaylistAdapter2 extends AbstractKGAdapter<TrackInfo>
        implements RadioSongLoader.RadioSongLoadListener {

    Context context;
    private DelegateFragment fragment;
    /**
     * Fixed at construction. It selects the album or playlist variant of every dialog text, layout
     * margin, cover rule and play route.
     */
    boolean isAlbum = false;//最近播放，专辑还是歌单
    private RadioSongLoader playlistHelper;
    /**
     * Base source path, either "/最近播放/专辑" or "/最近播放/歌单". It is passed to the loader and to cloud
     * page fetches, and it prefixes the per-song paths built in loadSongPage.
     */
    private String playPath;

    /**
     * Shared by every row. getView stores the row's TrackInfo as the delete button's tag, which is
     * how this listener knows which item to delete.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A button whose tag is not yet set gives null, and the click is then ignored.
            TrackInfo playlist = (TrackInfo) v.getTag();
            if (playlist == null) {
                return;
            }
            String msg = "";
            if (isAlbum) {
                msg = "您确定要删除该专辑吗？";
            } else {
                msg = "您确定要删除该歌单吗？";
            }
            ConfirmAlertDialog cad = new ConfirmAlertDialog(context);
            DeleteConfirmListener delteConfirmListener = new DeleteConfirmListener(PlaylistAdapter2.this, playlist);
            cad.setRightButtonBold(true);
            cad.setNegativeHint("取消");
            // The left (cancel) button is the default, and the right, positive button carries the
            // album- or playlist-specific question chosen above.
            cad.setDefaultButton(ConfirmDialogBase.LEFT_BUTTON);
            cad.setPositiveHint(msg);
            cad.setMessage("删除后播放列表中将不再显示");
            cad.setOnDialogClickListener(delteConfirmListener);
            cad.setMessageSingleLine(true);
            cad.setSingleLineGravity(Gravity.NO_GRAVITY);
            cad.show();
        }
    };

    /**
     * Holds a row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public KGCornerImageView coverImage;//cover容器
        public TextView titleView;//歌曲表示文字
        public TextView subtitleView;//时间
        public TextView creatorView;
        public KGCornerImageView blurImage;
        public SkinBasicTransBtn deleteButton;
        public View moreView;
        public ImageView editIcon;
        public View containerView;
        /**
         * The item this holder currently shows. Async image callbacks compare against it so they
         * do not paint over a row that has been recycled for another item.
         */
        public TrackInfo boundItem;
    }

    /**
     * Plays the clicked entry. Albums always go through RadioSongLoader. For playlists the codec
     * value picks the route: 3 goes through the loader, 2 through paged cloud loading and any
     * other value through locally stored songs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void handleItemClick(View view) {
            // Every route is blocked when there is no network, even the local-database route.
            if (!NetworkChecker.isNetworkAvailable()) {
                NetworkChecker.showNetworkError(1001);
                return;
            }
            // The clicked view's tag must be an Integer adapter position. Any other tag type
            // throws ClassCastException, and a null tag throws NullPointerException.
            int position = ((Integer) view.getTag()).intValue();
            TrackInfo item = getItem(position);
            if (item == null) {
                return;
            }
            if (isAlbum) {
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PLAY_ALBUM));
                playlistHelper.setPlayPath("/最近播放/专辑/" + item.getFilePath());
                playlistHelper.playAlbum(view, item.getChannels(),
                        item.getFilePath());
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PLAY_PLAYLIST));
                if (item.getCodec() == 3) {
                    playlistHelper.setPlayPath("/最近播放/歌单/" + item.getFilePath());
                    playlistHelper.playPlaylist(view, item.getModifiedTime(),
                            item.getChannels(), item.getFilePath(), item.getLabel());
                } else if (item.getCodec() == 2) {
                    // Codec 2 also needs the app to be in online mode and the network to be ready.
                    // Each check shows its own message and returns before anything is saved.
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(context);
                        return;
                    }
                    if (!DisplayUtils.isNetworkReady(context)) {
                        KGApplication.showMsg(context.getString(R.string.c2a));
                        return;
                    }

                    playAllSongs(view, item);

                } else {
                    playItemSongs(view, item);
                }
            }
            // Reached only when no branch returned early. The playback routes finish
            // asynchronously, so the item is saved before playback starts. After the redraw, its
            // subtitle shows "刚刚" because the new start time is under 60 seconds old.
            item.setStartTime(System.currentTimeMillis());
            RecentPlaylistManager.savePlaylist(item, true);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // A tracking failure is swallowed so that the click is still handled.
            try {
                DataCollector.getInstance().track(v);
            } catch (Throwable t) {
            }
            handleItemClick(v);
        }
    };

    /**
     * Waits for the play-note animation to end, then loads every cloud page of the playlist on a
     * background thread and queues all collected songs at once.
     */
    private void playAllSongs(View v, final TrackInfo trackInfo) {
        ActionSheetHelper.animateToPlayNoteOffset(context, v, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                BackgroundExecutor.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // This Runnable runs on a background thread, so showing and
                                // dismissing the progress dialog are posted to the UI thread.
                                fragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.showProgressDialog();
                                    }
                                });
                                List<KGMusic> queuedSongs = new ArrayList<KGMusic>();
                                int repeat = 0;
                                int page = 1;
                                // Pages are requested from 1 upward. The loop stops when a page
                                // comes back empty, or when the songs collected so far exceed the
                                // reported total. For example, with a total of 120 and 100-song
                                // pages, page 2 brings the count to 200 > 120 and ends the loop.
                                for (; repeat == 0; ) {
                                    ExposureTracker resp = loadSongPage(page++, trackInfo);
                                    if (!resp.getSongs().isEmpty()) {
                                        queuedSongs.addAll(resp.getSongs());
                                        if (queuedSongs.size() > resp.getTotal()) {
                                            repeat = 1;
                                        }
                                    } else {
                                        repeat = 1;
                                    }
                                }
                                fragment.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.dismissProgressDialog();
                                    }
                                });
                                // Nothing is played when every page was empty, which includes a
                                // fetch whose priority was not 144.
                                if (queuedSongs.size() > 0) {
                                    PlaybackServiceUtil.playMusicList(context, queuedSongs.toArray(new KGMusic[0]), -1, -3L, getInitiator(),
                                            fragment.getContext().getMusicFeesDelegate());
                                } else {
                                    fragment.showToast("获取歌曲列表失败");
                                }
                            }
                        }
                );

            }
        });
    }

    /**
     * Fetches one page of a cloud list for the item. It returns an ExposureTracker holding the
     * server total and the songs converted to KGMusic. The song list is empty when the priority is
     * not 144 or when the page has no items.
     */
    private ExposureTracker loadSongPage(int page, TrackInfo trackInfo) {
        ExposureTracker exposureTracker = new ExposureTracker();
        SongSyncGroup group = CloudListFetcher.fetchPage(trackInfo.getModifiedTime(),
                trackInfo.getChannels(), trackInfo.getSampleRate(), playPath, page);
        List<KGMusic> musics = new ArrayList<KGMusic>();
        exposureTracker.setTotal(group.getTotal());
        // Only priority 144 yields songs. 30203 shows the "该歌单已被删除" toast, and any other value
        // returns an empty list silently.
        if (group.getPriority() == 144) {
            ArrayList<SongSyncItem> songSyncItems = group.getItems();
            // 获取该歌单对应的真实路径
            String playListPath = null;
            if (isAlbum) {
                playListPath = playPath;
            } else {
                // Example for a playlist named "A" with codec 2: "/最近播放/歌单/他人歌单/A". Any other
                // codec gives "/最近播放/歌单/我的歌单/A". Albums use playPath unchanged.
                playListPath = playPath + (trackInfo.getCodec() == 2 ? "/他人歌单/" : "/我的歌单/") + trackInfo.getFilePath();
            }
            int itemsCount = 0;
            if (songSyncItems != null) {
                itemsCount = songSyncItems.size();
                CloudMusicItem music = null;
                for (int i = 0; i < itemsCount; i++) {
                    music = new CloudMusicItem(songSyncItems.get(i), playListPath);
                    music.getMusic().setSourceTag(AppConfig.CLOUD_SOURCE);
                    fillMusicInfo(music.getMusic(), trackInfo);
                    musics.add(music.getMusic());
                }
            }
        } else if (group.getPriority() == 30203) {
            if (fragment != null) {
                fragment.showToast("该歌单已被删除");
            }
        }
        exposureTracker.setSongs(musics);
        return exposureTracker;
    }

    /**
     * Copies the TrackInfo's cloud-list fields onto one song and sets its playlistFlag to 1012, so
     * every song from loadSongPage carries the same list identity.
     */
    private void fillMusicInfo(KGMusic musicItem, TrackInfo trackInfo) {
        //云歌单相关属性
        musicItem.setCloudListId(trackInfo.getChannels());
        musicItem.setCloudCollectionId(trackInfo.getModifiedTime());
        musicItem.setCloudListSequence(trackInfo.getSequence());
        musicItem.setCloudListStatus(trackInfo.getStatus());
        musicItem.setCloudListCreator(trackInfo.getHash());
        musicItem.setCloudListType(trackInfo.getSampleRate());
        musicItem.setCloudListPicType(trackInfo.getRetryCount());
        musicItem.setCloudListName(trackInfo.getFilePath());
        musicItem.setCloudListCover(trackInfo.getArtistName());
        musicItem.playlistFlag = 1012;
    }

    /**
     * Plays a playlist from locally stored songs. It tags each song with source id 1005, a flag
     * computed from sample rate, status and name, and the list's cloud fields. It then plays the
     * whole array after the play-note animation. A null or empty result shows the "no musics"
     * toast instead.
     */
    private void playItemSongs(View v, TrackInfo trackInfo) {
        String name = trackInfo.getFilePath();
        final KGMusic[] musics = loadPlaylistMusics(
                trackInfo.getChannels(), trackInfo.getSampleRate(), name);
        //判断本地和收藏列表的flag
        int flag = PlaylistUtils.getPlaylistFlag(trackInfo.getSampleRate(),
                trackInfo.getStatus(), name);
        if (musics != null && musics.length > 0) {
            for (KGMusic music : musics) {
                if (music == null) {
                    continue;
                }
                music.setSourceId(1005);
                music.playlistFlag = flag;
                music.setCloudListId(trackInfo.getChannels());
                // A zero modified time falls back to the item's duration as the collection id.
                // Likewise, a zero sequence falls back to the channels value.
                if (trackInfo.getModifiedTime() != 0) {
                    music.setCloudCollectionId(trackInfo.getModifiedTime());
                } else {
                    music.setCloudCollectionId(trackInfo.getDuration());
                }
                if (trackInfo.getSequence() != 0) {
                    music.setCloudListSequence(trackInfo.getSequence());
                } else {
                    music.setCloudListSequence(trackInfo.getChannels());
                }
                music.setCloudListStatus(trackInfo.getStatus());
                music.setCloudListType(trackInfo.getSampleRate());
                music.setCloudListName(trackInfo.getFilePath());
                music.setCloudListPicType(trackInfo.getRetryCount());
                music.setCloudListOrigin(trackInfo.getStatus());
                music.setSourceTag(AppConfig.CLOUD_SOURCE);
            }

            // Null entries were skipped above but stay in the array that is passed to playback.
            ActionSheetHelper.animateToPlayNoteOffset(context, v, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    if (musics.length > 0) {
                        PlaybackServiceUtil.playMusicArray(context, musics, -1, -3L, getInitiator(),
                                fragment.getContext().getMusicFeesDelegate());
                    }
                }
            });
        } else {
            fragment.showToast(com.zaltatro.common.R.string.my_cloud_playlist_activity_no_musics);
        }
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] musics, int max, int mark, Channel ch) {
    }

    /**
     * Loader callback that plays the whole returned song array, or shows a failure toast when it
     * is null or empty.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] datas) {
        if (datas != null && datas.length > 0) {
            PlaybackServiceUtil.playSongs(context, datas, -1, -3L, getInitiator(),
                    fragment.getContext().getMusicFeesDelegate());
        } else {
            fragment.showToast("获取歌曲列表失败");
        }
    }

    /**
     * Loader callback for one page of songs, passed on to playback with its collection id and page
     * number. An empty page is ignored without a message.
     */
    @Override
    public void onGetSongDataPage(KGSong[] songs, long globalCollectionId, int page) {
        if (songs != null && songs.length > 0) {
            PlaybackServiceUtil.playSongsPage(context, songs, -1, -3L, getInitiator(),
                    fragment.getContext().getMusicFeesDelegate(),
                    globalCollectionId, page);
        }
    }

    /**
     * Requires a fragment whose getContext() is ready, because the context is captured here and
     * used by every later path.
     */
    public PlaylistAdapter2(DelegateFragment fragment, boolean isAlbum) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.isAlbum = isAlbum;
        this.playPath = "/最近播放/" + (isAlbum ? "专辑" : "歌单");

        // The loader reports back to this adapter through the
        // RadioSongLoader.RadioSongLoadListener methods above.
        this.playlistHelper = new RadioSongLoader(fragment, this, playPath);
        playlistHelper.setSourceType(AppConfig.DEFAULT_MUSIC_SOURCE);
    }

    /**
     * Binds one row and reuses the view and holder when convertView is given. It sets album- or
     * playlist-specific layout, chooses the cover images, starts the Glide loads and fills the
     * title, subtitle and button tags.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ajw, null);
            holder = new ViewHolder();
            holder.coverImage = (KGCornerImageView) convertView.findViewById(R.id.cv_);
            holder.blurImage = (KGCornerImageView) convertView.findViewById(R.id.gdg);
            holder.titleView = (TextView) convertView.findViewById(R.id.cv3);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.cuj);
            holder.creatorView = (TextView) convertView.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            holder.deleteButton = (SkinBasicTransBtn) convertView.findViewById(R.id.kw);
            holder.deleteButton.setColorAlpha(0.6f);
            holder.moreView = convertView.findViewById(R.id.cvb);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.as_);
            holder.containerView = convertView.findViewById(R.id.a5k);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same layout params object is set back in both branches, so the cover's size is left
        // unchanged. The branches differ in edit-icon visibility and the container's left margin
        // (102dp for albums, 82dp for playlists).
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        if (isAlbum) {
            holder.coverImage.setLayoutParams(lp);
            holder.editIcon.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) holder.containerView.getLayoutParams()).leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 102);
            holder.deleteButton.setContentDescription("删除专辑");
        } else {
            holder.coverImage.setLayoutParams(lp);
            holder.editIcon.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) holder.containerView.getLayoutParams()).leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 82);
            holder.deleteButton.setContentDescription("删除歌单");
        }

        final TrackInfo item = getItem(position);
        // Set before any image request starts, so the async callbacks below can tell whether this
        // holder has been rebound since.
        holder.boundItem = item;
        boolean isOffline = !DisplayUtils.isNetworkConnected();//是否是离线状态
        // Both special lists are recognised only for playlists with sample rate 0 whose name
        // exactly matches the fixed text.
        boolean isCollection = !isAlbum && item.getSampleRate() == 0
                && "我喜欢".equals(item.getFilePath());//判断歌单是否是默认歌单
        boolean isDefault = !isAlbum && item.getSampleRate() == 0
                && "默认收藏".equals(item.getFilePath());//判断歌单是否是默认歌单
        // Fallback chain: album rows use the album image. Offline playlist rows use f07 when
        // bitrate > 0 and the small no-song icon otherwise. Online playlist rows use f0_.
        int resourceId = isAlbum ? com.zaltatro.common.R.drawable.kg_localmusic_album_default_img
                : isOffline ? item.getBitrate() > 0 ? R.drawable.f07
                    : com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small : R.drawable.f0_;
        int titleImageLoading = isAlbum ? com.zaltatro.common.R.drawable.kg_localmusic_album_default_img
                : item.getBitrate() > 0 ? R.drawable.f07 : com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small;
        // Glide receives titleImageLoaded as the placeholder and titleImageLoading as the error
        // image. Example: an ordinary online playlist with bitrate 3 shows f0_ while loading and
        // f07 on failure.
        int titleImageLoaded = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;

        // The two special playlists get their own blur background and fixed icons. Every other row
        // takes resourceId as its placeholder.
        if (isCollection) {
            holder.blurImage.setImageResource(R.drawable.fai);
            titleImageLoading = R.drawable.f04;
            titleImageLoaded = R.drawable.f04;
        } else if (isDefault) {
            holder.blurImage.setImageResource(R.drawable.fae);
            titleImageLoading = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;
        } else {
            titleImageLoaded = resourceId;
        }

        // Albums and sample-rate-2 playlists build the cover URL with DisplayUtils.formatImageUrl
        // and never show the blur layer.
        if (item.getSampleRate() == 2 || isAlbum) {
            holder.blurImage.setVisibility(View.GONE);
            String kg_urls = DisplayUtils.formatImageUrl(context, item.getArtistName(),
                        3, false);
            com.bumptech.glide.Glide.with(fragment.getActivity())
                    .load(kg_urls)
                    .placeholder(titleImageLoaded)
                    .error(titleImageLoading)
                    .into(holder.coverImage);
        } else {
            // Cover size is filled into the URL's "{size}" placeholder by resizeCoverUrl.
            final String url = resizeCoverUrl(item.getArtistName(), item);
            if (isDefault || isCollection) {
                // The special lists skip network loading entirely when they have no URL or a
                // bitrate of 0 or less, and show the fixed icon instead.
                if (TextUtils.isEmpty(url) || item.getBitrate() <= 0) {
                    holder.blurImage.setVisibility(View.GONE);
                    holder.coverImage.setImageResource(titleImageLoading);
                } else {
                    // When online, the image is loaded twice: once into the cover view with a
                    // cross-fade, and once into the target below. The target also sets the
                    // drawable and shows the blur layer on success.
                    if (!isOffline) {
                        com.bumptech.glide.Glide.with(fragment.getActivity())
                                .load(url)
                                .placeholder(titleImageLoaded)
                                .error(titleImageLoading)
                                .crossFade()
                                .into(holder.coverImage);
                    }
                    final ViewHolder holderRef = holder;
                    Glide.with(fragment.getActivity())
                            .load(url)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The holder may already show a different item when the load
                                    // completes. Comparing by reference drops the stale result.
                                    if (holderRef.boundItem != item) {
                                        return;
                                    }
                                    holderRef.coverImage.setImageDrawable(drawable);
                                    holderRef.blurImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    if (holderRef.boundItem != item) {
                                        return;
                                    }
                                    holderRef.blurImage.setVisibility(View.GONE);
                                }
                            });
                }
            } else {
                // Ordinary playlist rows load the resized URL without a blur layer.
                holder.blurImage.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(fragment.getActivity())
                        .load(url)
                        .placeholder(titleImageLoaded)
                        .error(titleImageLoading)
                        .into(holder.coverImage);
            }
        }

        //名称
        holder.titleView.setText(item.getFilePath());
        // Only album rows touch the title's right-hand drawable. It is shown for sample rate 1 and
        // cleared otherwise, so a recycled album row never keeps a stale icon.
        if (isAlbum) {
            if (item.getSampleRate() == 1) {
                Drawable nameDrawable = context.getResources().getDrawable(R.drawable.djv);

                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameDrawable, null);
            } else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        //时间
        String startTime = formatRelativeTime(item.getStartTime());
        // When the item's hash is non-empty, it is appended through the local_by_createusername
        // format string.
        if (!TextUtils.isEmpty(item.getHash())) {
            startTime += context.getString(com.zaltatro.common.R.string.local_by_createusername, item.getHash());
        }
        holder.subtitleView.setText(startTime);

        //删除
        holder.deleteButton.setTag(item);
        // Tagging the button with the item, rather than a position, keeps the delete target
        // correct even after the list shifts.
        holder.deleteButton.setOnClickListener(deleteClickListener);

        // The more view keeps the Integer position tag, which is the tag form itemClickListener
        // reads, but it is always hidden here.
        holder.moreView.setTag(position);
        holder.moreView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Fills the "{size}" placeholder. Retry count 2 always gives 100. Otherwise the URL's path
     * marker decides: yzone_songs gives 76, and stdmusic or custom give 150. Any other URL has the
     * placeholder removed. Example: ".../custom/{size}/a.jpg" becomes ".../custom/150/a.jpg". A
     * null or empty URL is returned as it is.
     */
    public String resizeCoverUrl(String coverUrl, TrackInfo item) {
        int retryCount = item.getRetryCount();
        if (!TextUtils.isEmpty(coverUrl)) {
            if (retryCount == 2) {
                return coverUrl.replace("{size}", "100");
            } else if (coverUrl.contains("yzone_songs/{size}")) {
                return coverUrl.replace("{size}", "76");
            } else if (coverUrl.contains("stdmusic/{size}")) {
                return coverUrl.replace("{size}", "150");
            } else if (coverUrl.contains("custom/{size}")) {
                return coverUrl.replace("{size}", "150");
            } else {
                return coverUrl.replace("{size}", "");
            }
        } else {
            return coverUrl;
        }
    }

    /**
     * Reads the playlist's stored songs and returns them as an array with each song's source id
     * set, or null when nothing is stored.
     */
    private KGMusic[] loadPlaylistMusics(int isCreate, int isPublishType,
                                         String listName) {
        String basePath = "/最近播放/歌单/";
        // Example: publish type 0 and name "A" give "/最近播放/歌单/自建歌单/A". Any non-zero type uses
        // "收藏歌单" instead.
        String path = basePath + (isPublishType == 0 ? "自建歌单" : "收藏歌单") + "/" + listName;
        List<CloudMusicItem> list = PlaylistSongDao.getPlaylistSongs(isCreate, path);
        long time = System.currentTimeMillis();
        // A fee query is created for the loaded list and made non-silent. The time taken is only
        // written to the debug log.
        FeesManager.FeeQuery query = FeesManager.getInstance().query(list);
        query.setSilent(false);
        DebugLog.debug("hkp-log", "最近播放消耗时间：" + (System.currentTimeMillis() - time));
        KGMusic[] musics = null;
        if (list != null && list.size() > 0) {
            // Encrypted entries are removed before the array is sized, so its length matches the
            // songs that remain.
            EncryptedMusicChecker.removeEncryptedMusicList(list, isCreate);
            int playlistId = EncryptedMusicChecker.getSpecialPlaylistId(isPublishType, listName);
            if (DebugLog.isEnabled()) {
                DebugLog.logDetail("linqiao-getMusicsBuListId", listName + "," + isPublishType + "," + playlistId);
            }
            musics = new KGMusic[list.size()];
            for (int i = 0; i < list.size(); i++) {
                musics[i] = list.get(i).getMusic();
                if (musics[i] != null) {
                    musics[i].setSourceId(playlistId);
                }
            }
        }
        return musics;
    }

    /**
     * Formats a past timestamp relative to now. A different calendar year gives "year-month-day"
     * without zero padding. Two or more days ago in the same year gives "month-day", and yesterday
     * gives "昨天 HH:mm". For today it gives "刚刚" under 60 seconds, whole minutes under an hour and
     * whole hours under a day.
     */
    public static String formatRelativeTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);

        // The month is Calendar.MONTH + 1 because Calendar months start at 0.
        if (year != currentYear)
            return year + "-" + month + "-" + day_of_month;

        long now = System.currentTimeMillis();
        // Elapsed whole seconds. A timestamp in the future gives a negative value, which falls
        // into the "刚刚" branch.
        long dt = (now - time) / 1000;

        // The day difference uses DAY_OF_YEAR, which is only meaningful because differing years
        // were handled above.
        int interval = currentDay - day;

        // Example for the same day: a time 5400 s ago gives interval 0 and dt 5400. That is not
        // under 3600 but is under 86400, so the result is 5400/3600 = "1小时前".
        if (interval >= 2)//两天或两天以上显示月-日
            return month + "-" + day_of_month;
        else if (interval >= 1)//一天
            return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(time));
        else if (dt < 60)//一分钟内
            return "刚刚";
        else if (dt < 3600)//一小时内
            return (dt / 60) + "分钟前";
        else if (dt < 86400)//24小时内
            return (dt / 3600) + "小时前";
        else
            return "";
    }

    /**
     * isOk selects the success or failure icon. The toast uses the application context, so it does
     * not depend on the fragment still being attached.
     */
    void showToast(String msg, boolean isOk){
        CustomToast.showCustomIconToast(KGApplication.getContext(), isOk ? R.drawable.dp0
                : R.drawable.doy, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every playback started by this adapter is attributed to the fragment's page key with source
     * tag "34".
     */
    private Initiator getInitiator() {
        return Initiator.create(fragment.getPageKey())
                .setSourceTag("34");
    }

}
