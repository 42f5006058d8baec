/*
 * Renders the recommendation card on the player's right-hand page from one RecommendItem. The card
 * shows a header with the playing track's cover and title, an album link, musician and composer
 * rows, publish year, an extra description, a related-recommend entry and up to three song tags.
 * bind keeps the first list element and refreshViews lays everything out, while unbind clears it
 * so only the empty text shows; long-audio items hide the detail, tag and related sections. Inside
 * refreshViews, updateLayoutOrientation must run before inflateAlbumRows because it sets
 * needsInflate, and inflateAlbumRows must run before updateDetail because it creates the row views
 * that updateDetail fills. Card exposure is reported once per exposureReported reset, and at most
 * once per second.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.comment.diversion.SongTag;
import com.zaltatro.android.app.player.comment.views.SongTagTextView;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.common.entity.SongDetail;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.entity.RecommendItem;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.sharelyric.LyricTextMeasurer;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.CoverImageLoader;
import com.zaltatro.framework.operation.track.TrackOperation;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one card's views; the holder itself is the click listener only for the related-recommend
 * row, and the other listeners are anonymous classes that each track the click first.
 */
public class RightPageRecommendHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener, CardRefreshable<RecommendItem> {
    /**
     * Position handed in by bindHeader.
     */
    private int pageIndex;
    private LayoutInflater inflater;
    /**
     * Looks up a cached cover URL or loads the cover asynchronously for the header image.
     */
    private CoverImageLoader imageLoader;
    private View rootView;
    /**
     * The recommendation on display; null switches the card to its empty state.
     */
    private RecommendItem item;
    private TextView headerTitle, emptyText, trackNameText, songTitleText, artistText, ageText, extraText, firstRowText, secondRowText, relatedText, tagsLabel;
    private ImageView coverImage, artistAvatar;
    private LinearLayout contentLayout, albumInfoLayout, relatedLayout, tagContainer, infoLayout;
    private RelativeLayout tagsLayout;
    /**
     * Created by inflateAlbumRows, so they stay null until the first refresh of an item that is
     * not long audio.
     */
    private View firstRow, secondRow, divider;
    /**
     * Set to true when applyOrientation actually changes the orientation, so the rows are rebuilt
     * with column widths for the new direction.
     */
    private boolean needsInflate;
    /**
     * Time of the last exposure check that shouldReport accepted; zero means no check has happened
     * yet.
     */
    private long lastClickTime;
    /**
     * Once true, refreshViews stops reporting exposure until setExposureReported resets it.
     */
    private boolean exposureReported;
    private Context context;


    /**
     * Looks up every view once at construction, and all later binds reuse these references.
     */
    public RightPageRecommendHolder(View itemView, Context context, RecommendListener listener) {
        super(itemView);
        rootView = itemView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        bindViews(itemView);
        imageLoader = new CoverImageLoader(context);
    }

    /**
     * Caches the card's fixed child views; initListeners then looks up the header views and
     * attaches their click handlers.
     */
    private void bindViews(View view) {
        this.headerTitle = (TextView) view.findViewById(R.id.iq7);
        // This view is hidden here and nothing in this class makes it visible again.
        view.findViewById(R.id.iq9).setVisibility(View.GONE);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.c58);
        this.ageText = (TextView) view.findViewById(R.id.is8);
        this.extraText = (TextView) view.findViewById(R.id.is9);
        this.relatedLayout = (LinearLayout) view.findViewById(R.id.is_);
        this.relatedText = (TextView) view.findViewById(R.id.isa);
        this.emptyText = (TextView) view.findViewById(R.id.is3);
        this.tagContainer = (LinearLayout) view.findViewById(R.id.isd);
        this.divider = view.findViewById(R.id.e_1);
        this.tagsLayout = (RelativeLayout) view.findViewById(R.id.isb);
        this.tagsLabel = (TextView) view.findViewById(R.id.isc);
        this.infoLayout = (LinearLayout) view.findViewById(R.id.is6);
        this.albumInfoLayout = (LinearLayout) view.findViewById(R.id.is7);

        initListeners();
        // Clicks on the related row reach this holder's onClick, which checks the view id before
        // acting.
        relatedLayout.setOnClickListener(this);
    }

    /**
     * Builds the musician and composer rows as two columns or two stacked rows. Example: on a 1080
     * px screen where 60 dp is 180 px, contentWidth is 900, so a horizontal parent gets two 450 px
     * columns; a vertical parent gives each row MATCH_PARENT instead.
     */
    private void inflateAlbumRows(LinearLayout rowParent) {
        // 若已经有完整的行视图且未被标记为需要重建，则直接复用，避免重复 inflate
        if (rowParent.getChildCount() > 0 && !needsInflate) return;
        int totalWidth = DisplayUtils.getScreenWidth(context);
        int parentPadding = DisplayUtils.dp2px(60.0f);
        int contentWidth = totalWidth - parentPadding;
        int columnWidth = rowParent.getOrientation() == LinearLayout.HORIZONTAL? contentWidth / 2 : ViewGroup.LayoutParams.MATCH_PARENT;

        firstRow = inflater.inflate(R.layout.b36, null);
        secondRow = inflater.inflate(R.layout.b35, null);

        // Clears the old rows first, so a rebuild never leaves four rows in the parent.
        rowParent.removeAllViews();
        rowParent.addView(firstRow, new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowParent.addView(secondRow, new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 纵向排列时为第一行增加底部间距
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) firstRow.getLayoutParams();
        if (rowParent.getOrientation() != LinearLayout.HORIZONTAL) {
            layoutParams.bottomMargin = DisplayUtils.dp2px(15.0f);
        }
        firstRow.setLayoutParams(layoutParams);

        firstRowText = (TextView) firstRow.findViewById(R.id.ivi);
        secondRowText = (TextView) secondRow.findViewById(R.id.ivg);

        // Cleared so later refreshes reuse these rows until the orientation changes again.
        needsInflate = false;
    }

    /**
     * Besides attaching listeners, this fetches the header views. Each handler calls DataCollector
     * first and swallows any Throwable from it, so a tracking failure never stops the click
     * action.
     */
    private void initListeners() {
        trackNameText = (TextView) rootView.findViewById(R.id.is5);
        coverImage = (ImageView) rootView.findViewById(R.id.is4);
        artistText = (TextView) rootView.findViewById(R.id.ept);
        artistAvatar = (ImageView) rootView.findViewById(R.id.epr);
        songTitleText = (TextView) rootView.findViewById(R.id.eps);

        int arrowTint = rootView.getResources().getColor(R.color.a6i);
        // Index 2 of getCompoundDrawables is the right-hand drawable, so this tints the arrow
        // shown after the song-title text.
        DrawableCompat.setTint(songTitleText.getCompoundDrawables()[2], arrowTint);

        coverImage.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                // Posts player event 103; the artist text falls back to this same event.
                PlayerEventBus.post(new PlayerEvent((short) 103));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        artistText.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                // For a long-audio album the artist text opens the album page, and in every other
                // case it behaves like the cover.
                if (item != null && item.albumInfo != null && item.albumInfo.longAudio) {
                    openAlbum();
                } else {
                    PlayerEventBus.post(new PlayerEvent((short) 103));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        artistAvatar.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                openAlbum();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        songTitleText.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                openAlbum();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Acts only for the related row's id: it reports the click, then opens the related page with
     * the current item's related data. updateRelated makes the row visible only when item.related
     * has a title.
     */
    public void onRelatedClicked(View related) {
        if (related.getId() == R.id.is_) {
            StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceEvent.CLICK_RELATED_RECOMMEND).setFo("播放页-关联推荐"));
            CommentUtils.openRelatedRecommend((DelegateFragment) FragmentLauncher.getCurrentFragment(), item.related.relatedData);
        }
    }

    /**
     * Opens the album detail page after three guards: the network is reachable, the title is
     * non-empty, and albumId is at least 1. Long-audio albums go to LongAudioDetailFragment and
     * also send an extra statistics task; all other albums go to AlbumDetailFragment.
     */
    private void openAlbum() {
        if (!DisplayUtils.checkNetwork(context)) return;
        RecommendDomain.RecommendAlbumInfo albumInfo = item.albumInfo;
        // For example, an album with albumId 0 returns here, before any report or navigation.
        if (albumInfo == null || TextUtils.isEmpty(albumInfo.title) || albumInfo.albumId < 1) return;
        if (albumInfo.longAudio) {
            StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.CLICK_LONG_AUDIO_ALBUM));
        }

        Bundle args = new Bundle();
        args.putString("apm_from_page_source", "player");
        args.putInt("albumid", albumInfo.albumId);
        args.putString("time", albumInfo.publishTime);
        args.putString("singer", albumInfo.singerName);
        args.putString("mTitle", albumInfo.title);
        args.putString("mTitleClass", albumInfo.title);
        args.putInt("singerid", albumInfo.singerId);
        args.putBoolean("open_from_player", true);
        args.putBoolean("flag_new_instance", true);
        // Tags the arguments of the fragment that is current before the launch, not the new
        // fragment's args.
        FragmentLauncher.getCurrentFragment().getArguments().putString("key_custom_identifier", "侧滑推荐位");
        if (albumInfo.longAudio) {
            FragmentLauncher.startFragment(LongAudioDetailFragment.class, args);
        } else {
            FragmentLauncher.startFragment(AlbumDetailFragment.class, args);
        }
        new TrackOperation().report(EasyTraceEvent.OPEN_ALBUM_DETAIL, "专辑内页");
    }

    /**
     * With item cleared, refreshViews takes its empty branch and hides the content layout.
     */
    @Override
    public void unbind() {
        item = null;
        refreshViews();
    }

    @Override
    public void bind(List<RecommendItem> dataList, int position) {
        // Only the first element is shown; a null or empty list leaves the previous item and views
        // as they are.
        if (dataList == null || dataList.size() <= 0) return;
        item = dataList.get(0);
        refreshViews();
    }

    /**
     * Shows the content or the empty text. For items that are not long audio, the order matters:
     * orientation is decided first, rows are then rebuilt if needed, and only then are rows,
     * related and tags filled in.
     */
    private void refreshViews() {
        if (item != null) {
            emptyText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            updateHeader();
            // Long-audio items keep only the header, so the sections below it are hidden.
            if (item.albumInfo != null && item.albumInfo.longAudio) {
                infoLayout.setVisibility(View.GONE);
                tagsLayout.setVisibility(View.GONE);
                relatedLayout.setVisibility(View.GONE);
            } else {
                updateLayoutOrientation();
                inflateAlbumRows(albumInfoLayout);
                updateDetail();
                updateRelated();
                updateTags();
            }
            // The divider stays only when tags or related are visible; on the non-long-audio path
            // updateTags always shows the tags, so the divider is visible there.
            if (tagsLayout.getVisibility() == View.GONE && relatedLayout.getVisibility() == View.GONE) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // shouldReport is evaluated first, so its timestamp advances on accepted refreshes
            // even when exposure was already reported.
            if (shouldReport() && !exposureReported) {
                exposureReported = true;
                StatisticsReporter.reportEvent(EasyTraceKeys.EXPOSE_RECOMMEND_CARD);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Throttles exposure checks to one per second. Example: accepted at t=0, a call at 600 ms
     * returns false and keeps the old stamp, and a call at 1200 ms returns true and moves the
     * stamp to 1200.
     */
    private boolean shouldReport() {
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else if (System.currentTimeMillis() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Measures the musician and composer lines with the same format strings updateDetail uses, and
     * compares them with half the content width. If there is no item or song detail, orientation
     * and needsInflate stay unchanged.
     */
    private void updateLayoutOrientation() {
        int availableWidth = (DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dp2px(60.0f)) / 2;
        float textSize = context.getResources().getDimension(R.dimen.ac6);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        if (item == null || item.songDetail == null) return;
        // Width of the formatted musician line, or 0 when there are no musicians, so an absent
        // line never forces the vertical layout.
        float maxWidth = item.songDetail.getMusicians() != null && !item.songDetail.getMusicians().isEmpty() ? LyricTextMeasurer.measureText(context.getString(R.string.c5x, item.songDetail.getMusicians().displayName), paint) : 0.0f;
        float minWidth = item.songDetail.getComposers() != null && !item.songDetail.getComposers().isEmpty() ? LyricTextMeasurer.measureText(context.getString(R.string.c5m, item.songDetail.getComposers().displayName), paint) : 0.0f;
        // The result is stored, not returned, so inflateAlbumRows can rebuild the rows in the new
        // direction.
        needsInflate = applyOrientation(maxWidth, minWidth, availableWidth, albumInfoLayout, firstRow);
    }

    /**
     * Chooses vertical when either measured width exceeds the column width, and horizontal
     * otherwise. Example: with a 450 px column, widths 300 and 480 give vertical. Returns true
     * only when the orientation differs from what it was before.
     */
    private boolean applyOrientation(float counts, float countb, int filledWidth, LinearLayout layoutA, View viewA) {
        int originalOrientation = layoutA.getOrientation();
        if (counts > (float) filledWidth || countb > (float) filledWidth) {
            layoutA.setOrientation(LinearLayout.VERTICAL);
        } else {
            layoutA.setOrientation(LinearLayout.HORIZONTAL);
        }
        return layoutA.getOrientation() != originalOrientation;
    }

    private void updateHeader() {
        // The cover always comes from the track now playing, not from the item; with no playback
        // wrapper, the image is left untouched.
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            String coverUrl = imageLoader.getCachedCoverUrl(true, wrapper.getHash(), wrapper.getSingerName(), wrapper.getMixId());
            if (!TextUtils.isEmpty(coverUrl)) {
                // A cached URL is loaded directly at 150x150 with a placeholder, so no
                // asynchronous cover request is made.
                Glide.with(this.context).load(coverUrl).override(150, 150).placeholder(R.drawable.euk).into(coverImage);
            } else {
                imageLoader.loadCover(true, true, wrapper.getHash(), wrapper.getSingerName(), wrapper.getMixId(), new AsyncImageLoader.ImageLoadCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String url) {
                        // A null bitmap falls back to Glide with the URL the loader reported.
                        if (bitmap != null) {
                            coverImage.setImageBitmap(bitmap);
                        } else {
                            // 重新触发加载
                            Glide.with(RightPageRecommendHolder.this.context).load(url).placeholder(R.drawable.euk).override(150, 150).into(coverImage);
                        }
                    }
                }, 15000);
            }
        }
        // refreshViews calls this only when item is non-null, so dereferencing item here does not
        // need a check.
        RecommendDomain.RecommendAlbumInfo albumInfo = item.albumInfo;
        if (albumInfo != null) {
            // Long audio puts the album title in the title slot and moves the track name into the
            // secondary text below it.
            String trackTitle = albumInfo.longAudio ? albumInfo.title : PlaybackServiceUtil.getTrackName();
            trackNameText.setText(trackTitle);
            if (albumInfo.longAudio) {
                // For long audio the track cover is hidden, and the album cover goes into the
                // avatar slot instead.
                coverImage.setVisibility(View.GONE);
                artistText.setText(albumInfo.singerName);
                songTitleText.setVisibility(View.VISIBLE);
                songTitleText.setText(PlaybackServiceUtil.getTrackName());
                Glide.with(this.context).load(albumInfo.coverUrl).placeholder(R.drawable.cxz).into(artistAvatar);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                // An empty singer name falls back to the artist of the track now playing.
                if (TextUtils.isEmpty(albumInfo.singerName)) {
                    artistText.setText(PlaybackServiceUtil.getCurrentArtistName());
                } else {
                    artistText.setText(albumInfo.singerName);
                }
                // Without an album title there is nothing to open, so the link text is hidden and
                // the avatar shows the default image.
                if (TextUtils.isEmpty(albumInfo.title)) {
                    artistAvatar.setImageResource(R.drawable.cxz);
                    songTitleText.setVisibility(View.GONE);
                } else {
                    songTitleText.setText(context.getString(R.string.c5d, TextUtils.isEmpty(albumInfo.title) ? "未知" : albumInfo.title));
                    Glide.with(this.context).load(albumInfo.coverUrl).placeholder(R.drawable.cxz).into(artistAvatar);
                    songTitleText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no album info the header shows only playback data, and the album link stays
            // hidden.
            coverImage.setVisibility(View.VISIBLE);
            artistText.setText(PlaybackServiceUtil.getCurrentArtistName());
            artistAvatar.setImageResource(R.drawable.cxz);
            songTitleText.setVisibility(View.GONE);
            trackNameText.setText(PlaybackServiceUtil.getTrackName());
        }
    }

    /**
     * Fills the rows built by inflateAlbumRows, the year and the extra description. The rows
     * container is hidden when both rows are hidden, and the whole info block is hidden when the
     * song detail is null.
     */
    private void updateDetail() {
        SongDetail songDetail = item.songDetail;
        if (songDetail != null) {
            SongDetail.SongTitleInfo musicianInfo = songDetail.getMusicians();
            if (musicianInfo != null && !TextUtils.isEmpty(musicianInfo.displayName)) {
                firstRow.setVisibility(View.VISIBLE);
                firstRowText.setText(context.getString(R.string.c5x, musicianInfo.displayName));
            } else {
                firstRow.setVisibility(View.GONE);
            }
            // Called even when the row is hidden, so a stale click listener from an earlier item
            // is cleared.
            bindAuthors(musicianInfo, firstRowText, firstRow, false);
            SongDetail.ArtistInfo composerInfo = songDetail.getComposers();
            if (composerInfo != null && !TextUtils.isEmpty(composerInfo.displayName)) {
                secondRowText.setText(context.getString(R.string.c5m, composerInfo.displayName));
                secondRow.setVisibility(View.VISIBLE);
            } else {
                secondRow.setVisibility(View.GONE);
            }
            bindAuthors(composerInfo, secondRowText, secondRow, true);
            String year = songDetail.getPublishYear();
            if (!TextUtils.isEmpty(year)) {
                ageText.setText(context.getString(com.zaltatro.common.R.string.album_age_with_sign, year));
            } else {
                // A missing year shows the fixed unknown-age string rather than hiding the line.
                ageText.setText(com.zaltatro.common.R.string.album_age_unknown);
            }
            if (songDetail.getExtraInfo() != null && !TextUtils.isEmpty(songDetail.getExtraInfo().getDescription())) {
                extraText.setVisibility(View.VISIBLE);
                extraText.setText(context.getString(R.string.c5h, songDetail.getExtraInfo().getDescription()));
            } else {
                extraText.setVisibility(View.GONE);
            }
            if (firstRow.getVisibility() == View.GONE && secondRow.getVisibility() == View.GONE) {
                albumInfoLayout.setVisibility(View.GONE);
            } else {
                albumInfoLayout.setVisibility(View.VISIBLE);
            }
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only authors whose authorId is above 0; for example, ids [0, 12, 7] leave [12, 7].
     * With at least one kept author the row becomes clickable, and it shows an arrow only when the
     * rows are stacked vertically.
     */
    private void bindAuthors(ArrayList<AuthorFollowEntity> authors, TextView clickableText, View clickRow, boolean composer) {
        ArrayList<AuthorFollowEntity> validAuthors = new ArrayList();
        boolean hasAuthors = false;
        if (authors != null) {
            for (AuthorFollowEntity entity : authors) {
                if (entity.authorId > 0) {
                    hasAuthors = true;
                    validAuthors.add(entity);
                }
            }
        }
        if (hasAuthors) {
            if (albumInfoLayout.getOrientation() == LinearLayout.VERTICAL) {
                clickableText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(com.zaltatro.common.R.drawable.kg_playpage_card_right_arrow), null);
            } else {
                clickableText.setCompoundDrawables(null, null, null, null);
            }

            clickRow.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    // When the user is logged out, the followed flag is reset to false on the same
                    // author objects the item holds, before they are posted.
                    if (!UserPrefs.isLoggedIn()) {
                        Iterator<AuthorFollowEntity> iterator = validAuthors.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().followed = false;
                        }
                    }

                    if (composer) {
                        StatisticsReporter.reportEvent(EasyTraceEvent.CLICK_COMPOSER_ROW);
                    } else {
                        StatisticsReporter.reportEvent(EasyTraceEvent.CLICK_MUSICIAN_ROW);
                    }

                    // Posts player event 104 carrying only the filtered authors.
                    PlayerEventBus.post(new PlayerEvent((short) 104, validAuthors));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }
            });
        } else {
            // With no valid author, the row loses both its arrow and its click handler.
            clickableText.setCompoundDrawables(null, null, null, null);
            clickRow.setOnClickListener(null);
        }
    }

    private void updateRelated() {
        // A related entry without a title is treated as absent.
        if (item.related == null || TextUtils.isEmpty(item.related.title)) {
            relatedLayout.setVisibility(View.GONE);
        } else {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedText.setText(context.getString(R.string.c5e, item.related.title));
        }
    }

    /**
     * Rebuilds the tag chips on every refresh. A null tag list gets the label without a colon and
     * 10 dp vertical padding. A non-null list gets the colon label and 15 dp padding, even when it
     * holds no tags. Either way the tag row is shown and opens the tag editor when clicked.
     */
    private void updateTags() {
        tagContainer.removeAllViews();
        if (item.tagInfo ==null || item.tagInfo.tags==null ){
            tagsLabel.setText("歌曲标签");
            tagsLayout.setPadding(0,DisplayUtils.dp2px(10.0f),0,DisplayUtils.dp2px(10.0f));
        }else{
            int count = 0;
            for (SongTag tag : item.tagInfo.tags) {
                // Null entries are skipped and do not count toward the three-tag limit.
                if (tag == null)
                    continue;
                final SongTag tmp = tag;
                // Inflating against tagContainer without attaching gives LinearLayout params,
                // which the left-margin cast below relies on.
                final SongTagTextView tagText = (SongTagTextView) LayoutInflater.from(KGApplication.getContext()).inflate(R.layout.cn1, this.tagContainer,false);
                tagText.setRecommendMode(true);
                tagText.setLimitedText(tmp.getName());
                tagText.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        CommentNavigator.openTagPage((DelegateFragment) FragmentLauncher.getCurrentFragment(), tmp);
                        StatisticsReporter.reportTask(new StatisticsEvent(RightPageRecommendHolder.this.context, EasyTraceEvent.CLICK_SONG_TAG).setFo("播放页-关联推荐").setSvar1(tmp != null ? tmp.getName() : "").setSh(PlaybackServiceUtil.getCurrentHashvalue()));
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                        } catch (Throwable ignored) {
                        }
                        handleClick(v);
                    }
                });
                tagContainer.addView(tagText);
                // Every chip after the first gets a 5 dp left gap.
                if (count > 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagText.getLayoutParams();
                    params.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 5.0f);
                    tagText.setLayoutParams(params);
                }
                count++;
                // Stops after the third chip shown; for example, tags [A, null, B, C, D] show A, B
                // and C.
                if (count >= 3)
                    break;
            }
            tagsLabel.setText("歌曲标签：");
            tagsLayout.setPadding(0, DisplayUtils.dp2px(15.0f), 0, DisplayUtils.dp2px(15.0f));
        }
        tagsLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                openTagEditor();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });

        tagsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Needs a non-empty tag entry and a current fragment. It uses the item's tag hash and mixId,
     * or the playing track's values when the item has no tag info. The click is reported in both
     * cases, with an empty hash if neither source is available.
     */
    private void openTagEditor() {
        String nav = CommentNavigator.getTagEntry();
        AbsFrameworkFragment hostFragment = FragmentLauncher.getCurrentFragment();
        if (!TextUtils.isEmpty(nav) && hostFragment != null) {
            String authorHash = "";
            if (item != null && item.tagInfo != null) {
                authorHash = item.tagInfo.hash;
                CommentNavigator.openTagEditor((DelegateFragment) hostFragment, nav, authorHash, item.tagInfo.mixId);
            } else {
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (wrapper != null) {
                    authorHash = wrapper.getHash();
                    CommentNavigator.openTagEditor((DelegateFragment) hostFragment, nav, authorHash, wrapper.getMixId());
                }
            }
            StatisticsReporter.reportTask(new StatisticsEvent(this.context, EasyTraceEvent.CLICK_SONG_TAG).setFo("播放页-关联推荐").setSvar1("打标签btn").setSh(authorHash));
        }
    }

    /**
     * While long audio is playing, the header shows a fixed label instead of the header's title.
     */
    public void bindHeader(RightPageCards.RecommendHeader header, int position) {
        pageIndex = position;
        if (LongAudioUtils.isLongAudioPlaying()) {
            headerTitle.setText("电台节目信息");
        } else {
            headerTitle.setText(header.title);
        }
    }

    /**
     * Passing false lets the next refresh report exposure again, still subject to the one-second
     * throttle.
     */
    @Override
    public void setExposureReported(boolean reported) {
        exposureReported = reported;
    }

    /**
     * Only the related row registers this holder as its listener; the click is tracked, then
     * handed to onRelatedClicked.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v); // 数据采集-点击/选中事件
        } catch (Throwable ignored) {
        }
        onRelatedClicked(v);
    }
}
