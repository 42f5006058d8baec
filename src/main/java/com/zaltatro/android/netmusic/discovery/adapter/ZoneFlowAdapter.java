/*
 * Binds a list of posted videos or articles to list rows, choosing the layout by articleMode and a
 * compact variant by editMode. getView hands each position to getVideoView or getArticleView,
 * which reuse the holder cached on a recycled row, set per-position padding and fill title, cover,
 * date and counts. Video covers go through loadCover, whose url tag lets late Glide results for a
 * rebound row be dropped, and off-ratio covers get a blurred background from blurBackground.
 * updateUploadStatus renders a video's upload and review state, and the more button opens a
 * VideoEditDialog through itemClickListener.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.video.VideoEditDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZoneFlowAdapter extends BaseListAdapter<BaseFlowBean> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Tint built once from the skin's basic widget colour; updateUploadStatus applies it to the
     * spinning upload icon.
     */
    private ColorFilter colorFilter;
    /**
     * Passed to every VideoEditDialog opened from a row's more button.
     */
    private VideoEditDialog.VideoEditListener editListener;

    /**
     * One Animation instance shared by all rows; updateUploadStatus starts it on the upload icon
     * of each row that is uploading or transcoding.
     */
    private Animation animation;
    /**
     * Used in Glide.with for cover loads, so those requests follow this fragment's lifecycle.
     */
    private DelegateFragment fragment;
    /**
     * Selects the compact row variant: fixed small thumbnail, one combined date and count line, no
     * more button and no status icons.
     */
    private boolean editMode;
    /**
     * Selects the article layout in getView; the data list must then hold ArticleBean items,
     * because getArticleView casts each item to it.
     */
    private boolean articleMode;

    /**
     * Paddings in pixels, converted from dp in the constructor; row 0 gets topPadding above and
     * every later row gets itemSpacing, while the last row gets lastBottomPadding below and the
     * others bottomPadding.
     */
    private int horizontalPadding;
    private int topPadding;
    private int itemSpacing;
    private int bottomPadding;
    private int lastBottomPadding;

    /**
     * The video params have no margin and are used in edit mode; the article params, with a 20dp
     * right margin, are also applied to video titles outside edit mode.
     */
    private LinearLayout.LayoutParams videoTitleParams;
    private LinearLayout.LayoutParams articleTitleParams;

    /**
     * Handles the more button: reports the click for analytics, then opens the edit dialog for the
     * row position stored in the button's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any failure in tracking is swallowed so the dialog still opens.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }
            openEditDialog(v);
        }

        private void openEditDialog(View v) {
            // The position set by getVideoView under the same key; views without an Integer tag
            // are ignored.
            final Object tag = v.getTag(R.id.cjc);

            if (tag == null || !(tag instanceof Integer)) {
                return;
            }
            final Integer index = (Integer) tag;
            if (index.intValue() > -1) {
                // The item is cast to VideoBean, which holds because only video rows wire this
                // listener; the position is handed to the dialog as well.
                VideoEditDialog dialog = new VideoEditDialog(context, (VideoBean) getItem(index), editListener);
                dialog.setPosition(index.intValue());
                dialog.show();
            }
        }
    };

    public ZoneFlowAdapter(DelegateFragment fragment, Animation animation, VideoEditDialog.VideoEditListener editListener) {
        // The fragment's context is read once here and used for the inflater and for every dialog.
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.animation = animation;
        this.editListener = editListener;
        this.inflater = LayoutInflater.from(context);
        colorFilter = SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));

        horizontalPadding = DisplayUtils.dp2px(15.0f);
        topPadding = DisplayUtils.dp2px(15.0f);
        itemSpacing = DisplayUtils.dp2px(9.0f);
        bottomPadding = DisplayUtils.dp2px(9.0f);
        // lastBottomPadding equals bottomPadding at 9dp, so the last row's bottom matches the
        // other rows.
        lastBottomPadding = DisplayUtils.dp2px(9.0f);

        videoTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        articleTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        articleTitleParams.rightMargin = DisplayUtils.dp2px(20.0f);

        // Runs last, after every field above is set.
        initViews();
    }

    /**
     * Turning edit mode on also shrinks the first row's top padding from 15dp to 9dp; rows already
     * bound keep their old look until they are rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            topPadding = DisplayUtils.dp2px(9.0f);
        }
    }


    public void setArticleMode(boolean articleMode) {
        this.articleMode = articleMode;
    }

    public boolean isArticleMode() {
        return articleMode;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // articleMode picks both the layout and the item type the chosen method casts to.
        if (articleMode) {
            return getArticleView(position, convertView, parent);
        }
        return getVideoView(position, convertView, parent);
    }

    /**
     * Scratch holder reassigned on every bind; it only points at the row currently being bound.
     */
    private VideoViewHolder videoViewHolder;

    private View getVideoView(int position, View convertView, ViewGroup parent) {
        // A fresh row inflates the video layout and caches its child views in a holder stored as
        // the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            videoViewHolder = new VideoViewHolder();
            convertView = inflater.inflate(R.layout.cl7, null);
            videoViewHolder.itemContainer = convertView.findViewById(R.id.hya);

            videoViewHolder.coverContainer = convertView.findViewById(R.id.mb3);
            videoViewHolder.thumbContainer = convertView.findViewById(R.id.itd);
            videoViewHolder.statsContainer = convertView.findViewById(R.id.mb7);
            videoViewHolder.uploadContainer = convertView.findViewById(R.id.mba);
            videoViewHolder.playCountText = (TextView) convertView.findViewById(R.id.mb8);
            videoViewHolder.likeCountText = (TextView) convertView.findViewById(R.id.mb9);
            videoViewHolder.commentCountText = (TextView) convertView.findViewById(R.id.mb_);
            videoViewHolder.highQualityTag = (PlaylistTagView) convertView.findViewById(R.id.mb5);
            videoViewHolder.dateText = (TextView) convertView.findViewById(R.id.mb6);
            videoViewHolder.cover = (ImageView) convertView.findViewById(R.id.ao8);
            videoViewHolder.coverBadge = (ImageView) convertView.findViewById(R.id.mb4);
            videoViewHolder.titleText = (TextView) convertView.findViewById(R.id.aop);
            videoViewHolder.durationText = (TextView) convertView.findViewById(R.id.mav);
            videoViewHolder.uploadProgress = (ImageView) convertView.findViewById(R.id.h20);
            videoViewHolder.failIcon = (ImageView) convertView.findViewById(R.id.maw);
            videoViewHolder.moreButton = (ImageButton) convertView.findViewById(R.id.nn);


            convertView.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoViewHolder) convertView.getTag();
        }

        // Without data the row is returned as inflated or recycled, unfilled.
        if (mDatas == null) {
            return convertView;
        }

        // Example with three items: row 0 gets 15dp on top (9dp in edit mode), rows 1 and 2 get
        // 9dp, and row 2, being last, gets lastBottomPadding below.
        videoViewHolder.itemContainer.setPadding(horizontalPadding, position == 0 ? topPadding : itemSpacing, horizontalPadding, position == getCount() - 1 ? lastBottomPadding : bottomPadding);

        VideoBean bean = (VideoBean) getItem(position);

        // Visibility is set in both branches because the row may be recycled from one that showed
        // the tag.
        if (bean.isHighQuality()) {
            videoViewHolder.highQualityTag.setVisibility(View.VISIBLE);
            videoViewHolder.highQualityTag.applySmallGoldStyle();
        } else {
            videoViewHolder.highQualityTag.setVisibility(View.GONE);
        }

        videoViewHolder.titleText.getPaint().setFakeBoldText(true);
        videoViewHolder.titleText.setText(bean.title);

        // With no cover url the placeholder is shown, the blurred background hidden and the tag
        // set to an empty string, so a later loadCover on this row sees a different url and resets
        // it.
        if (!TextUtils.isEmpty(bean.coverUrl)) {
            loadCover(bean.coverUrl, videoViewHolder);
        } else {
            videoViewHolder.cover.setImageResource(R.drawable.d1n);
            videoViewHolder.coverBadge.setVisibility(View.GONE);
            videoViewHolder.cover.setTag(R.id.ao8, "");
        }

        // Parsed with the pattern yyyy-MM-dd HH:mm:ss and then formatted; stays empty when
        // publish_time is empty, and the raw string is shown instead when formatting yields
        // nothing.
        String text = "";
        if (!TextUtils.isEmpty(bean.publish_time)) {
            text = MusicZoneUtils.formatTime(TimeFormatter.parseTimestamp(bean.publish_time, "yyyy-MM-dd HH:mm:ss"));
        }

        if (!editMode) {
            videoViewHolder.titleText.setLayoutParams(articleTitleParams);
            videoViewHolder.moreButton.setVisibility(View.VISIBLE);
            // Called before the stats check because it may set bean.isNetBean to true for a
            // finished upload (uploadState 3), which then takes part in the check below.
            updateUploadStatus(bean, videoViewHolder);


            // This position tag is what itemClickListener reads to find the item.
            videoViewHolder.moreButton.setTag(R.id.cjc, position);
            videoViewHolder.moreButton.setOnClickListener(itemClickListener);

            // Only a server item with check_status 2 shows play, like and comment counts; every
            // other item shows the upload and review area instead.
            if (bean.isNetBean && bean.check_status == 2) {
                videoViewHolder.statsContainer.setVisibility(View.VISIBLE);
                videoViewHolder.uploadContainer.setVisibility(View.GONE);
                videoViewHolder.playCountText.setText(String.format("播放 %s", CountFormatter.format(bean.playCount)));
                videoViewHolder.likeCountText.setText(String.format("获赞 %s", CountFormatter.format(bean.likeCount)));
                videoViewHolder.commentCountText.setText(String.format("评论 %s", CountFormatter.format(bean.commentCount)));

            } else {
                videoViewHolder.statsContainer.setVisibility(View.GONE);
                videoViewHolder.uploadContainer.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(bean.publish_time)) {
                videoViewHolder.dateText.setText(TextUtils.isEmpty(text) ? bean.publish_time : text);
                videoViewHolder.dateText.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.dateText.setVisibility(View.GONE);
            }
        } else {

            videoViewHolder.titleText.setLayoutParams(videoTitleParams);
            // Edit mode fixes the thumbnail at 89 by 50 dp, close to 16:9, replacing whatever
            // params the layout gave it.
            videoViewHolder.thumbContainer.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2px(89.0f), DisplayUtils.dp2px(50.0f)));

            // One line holds the date and the play count, joined by two spaces; a null
            // publish_time becomes an empty string, so the line then starts with the two spaces.
            videoViewHolder.playCountText.setText(((TextUtils.isEmpty(text)) ? (bean.publish_time == null ? "" : bean.publish_time) : text) + "  " + String.format("%s次播放", CountFormatter.format(bean.playCount)));
            videoViewHolder.dateText.setVisibility(View.GONE);
            videoViewHolder.moreButton.setVisibility(View.GONE);
            videoViewHolder.uploadProgress.setVisibility(View.GONE);
            videoViewHolder.failIcon.setVisibility(View.GONE);
            // duration is in seconds, the formatter takes milliseconds
            videoViewHolder.durationText.setText(StringUtils.formatDuration(new StringBuilder(), ((int) bean.duration) * 1000));

        }

        return convertView;
    }

    private ArticleViewHolder articleHolder;

    /**
     * Same holder pattern as getVideoView, with the article layout and ArticleViewHolder.
     */
    private View getArticleView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            articleHolder = new ArticleViewHolder();
            convertView = inflater.inflate(R.layout.cko, null);
            articleHolder.articleItemContainer = convertView.findViewById(R.id.mak);
            articleHolder.coverContainer = convertView.findViewById(R.id.mal);
            articleHolder.statusContainer = convertView.findViewById(R.id.maq);
            articleHolder.reviewContainer = convertView.findViewById(R.id.mau);
            articleHolder.readCountText = (TextView) convertView.findViewById(R.id.mar);
            articleHolder.articleLikeText = (TextView) convertView.findViewById(R.id.mas);
            articleHolder.articleCommentText = (TextView) convertView.findViewById(R.id.mat);
            articleHolder.articleTagView = (PlaylistTagView) convertView.findViewById(R.id.man);
            articleHolder.articleDateText = (TextView) convertView.findViewById(R.id.mao);
            articleHolder.thumbContainer = convertView.findViewById(R.id.itd);
            articleHolder.coverImage = (ImageView) convertView.findViewById(R.id.mam);
            articleHolder.articleTitleText = (TextView) convertView.findViewById(R.id.map);
            articleHolder.statusText = (TextView) convertView.findViewById(R.id.mav);
            articleHolder.articleFailIcon = (ImageView) convertView.findViewById(R.id.maw);
            convertView.setTag(articleHolder);

        } else {
            articleHolder = (ArticleViewHolder) convertView.getTag();
        }

        if (mDatas == null) {
            return convertView;
        }

        ArticleBean bean = (ArticleBean) getItem(position);

        articleHolder.articleItemContainer.setPadding(horizontalPadding, position == 0 ? topPadding : itemSpacing, horizontalPadding, position == getCount() - 1 ? lastBottomPadding : bottomPadding);

        if (bean.isHighQuality()) {
            articleHolder.articleTagView.setVisibility(View.VISIBLE);
            articleHolder.articleTagView.applySmallGoldStyle();
        } else {
            articleHolder.articleTagView.setVisibility(View.GONE);
        }

        articleHolder.articleTitleText.getPaint().setFakeBoldText(true);
        articleHolder.articleTitleText.setText(bean.title);

        // Glide's into(ImageView) replaces any earlier request on the same view, so unlike video
        // covers no url tag check is needed here.
        com.bumptech.glide.Glide.with(fragment)
                .load(bean.cover)
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(articleHolder.coverImage);

        String displayText = "";
        if (!TextUtils.isEmpty(bean.publish_time)) {
            displayText = MusicZoneUtils.formatTime(TimeFormatter.parseTimestamp(bean.publish_time, "yyyy-MM-dd HH:mm:ss"));
        }
        if (!editMode) {


            if (!TextUtils.isEmpty(bean.publish_time)) {
                articleHolder.articleDateText.setText(TextUtils.isEmpty(displayText) ? bean.publish_time : displayText);
                articleHolder.articleDateText.setVisibility(View.VISIBLE);
            } else {
                articleHolder.articleDateText.setVisibility(View.GONE);
            }
            // Hidden first so that on a recycled row only check_status 3 shows the fail icon.
            articleHolder.articleFailIcon.setVisibility(View.GONE);
            // check_status 2 shows read, like and comment counts; 0 and 1 show the same
            // under-review text; 3 adds the fail icon with the rejected text.
            if (bean.check_status == 2) {
                articleHolder.statusContainer.setVisibility(View.VISIBLE);
                articleHolder.reviewContainer.setVisibility(View.GONE);

                articleHolder.readCountText.setVisibility(View.VISIBLE);
                articleHolder.articleLikeText.setVisibility(View.VISIBLE);
                articleHolder.articleCommentText.setVisibility(View.VISIBLE);
                articleHolder.readCountText.setText(String.format("阅读 %s", CountFormatter.format(bean.readCount)));
                articleHolder.articleLikeText.setText(String.format("获赞 %s", CountFormatter.format(bean.likeCount)));
                articleHolder.articleCommentText.setText(String.format("评论 %s", CountFormatter.format(bean.commentCount)));
            } else {
                articleHolder.statusContainer.setVisibility(View.GONE);
                articleHolder.reviewContainer.setVisibility(View.VISIBLE);
                if (bean.check_status == 0) {
                    articleHolder.statusText.setText("审核中...");
                } else if (bean.check_status == 1) {
                    articleHolder.statusText.setText("审核中...");
                } else if (bean.check_status == 3) {
                    articleHolder.articleFailIcon.setVisibility(View.VISIBLE);
                    articleHolder.statusText.setText("审核未通过");

                }
            }
        } else {
            // Edit mode uses a 60 by 60 dp thumbnail and a single line of date plus read count,
            // hiding likes, comments, date and the fail icon.
            articleHolder.thumbContainer.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2px(60.0f), DisplayUtils.dp2px(60.0f)));
            articleHolder.readCountText.setVisibility(View.VISIBLE);
            articleHolder.articleLikeText.setVisibility(View.GONE);
            articleHolder.articleCommentText.setVisibility(View.GONE);
            articleHolder.readCountText.setText(((TextUtils.isEmpty(displayText)) ? (bean.publish_time == null ? "" : bean.publish_time) : displayText) + "  " + String.format("%s次阅读", CountFormatter.format(bean.readCount)));
            articleHolder.articleDateText.setVisibility(View.GONE);
            articleHolder.articleFailIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    // Blurs a downscaled copy of the cover off the main thread and shows it behind the cover.
    private void blurBackground(final Bitmap bitmap, final ImageView view) {
        // Scales and blurs on the io scheduler, drops null or recycled results, and sets the image
        // on the main thread; errors are only printed in debug builds.
        rx.Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(final Bitmap bitmap) {
                        // Downscales by 8 before blurring with radius 15: an 800x450 cover becomes
                        // 100x56. Integer division gives 0 for a side under 8px,
                        // createScaledBitmap then throws, and the error reaches the error handler.
                        final Bitmap small = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8,
                                bitmap.getHeight() / 8, true);
                        final Bitmap blur = BlurUtils.blur(KGApplication.getContext(), small, 15);
                        return blur;
                    }
                })
                .filter(new rx.functions.Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null && !bitmap.isRecycled();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()
                )
                .subscribe(new rx.functions.Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads a video cover through Glide as a raw Bitmap, using the url stored in the cover's
     * R.id.ao8 tag to tell whether the row still wants this image.
     */
    private void loadCover(final String url, final VideoViewHolder holder) {
        // the recycled view showed another cover: reset it before loading
        if (holder.cover.getTag(R.id.ao8) instanceof String
                && !TextUtils.equals((CharSequence) holder.cover.getTag(R.id.ao8), url)) {
            holder.cover.setImageResource(R.drawable.d1n);
            holder.coverBadge.setVisibility(View.GONE);
        }
        // Recorded before the request starts, so the callback can compare it.
        holder.cover.setTag(R.id.ao8, url);

        com.bumptech.glide.Glide.with(fragment).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, final com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                if (resource == null || resource.isRecycled()) {
                    return;
                }
                // the view has been rebound to another url meanwhile
                if (holder.cover.getTag(R.id.ao8) instanceof String
                        && !TextUtils.equals((CharSequence) holder.cover.getTag(R.id.ao8), url)) {
                    return;
                }

                // Example: 1280x720 gives 1.78 and only the cover is shown; 720x720 gives 1.0, off
                // by 0.78, so the badge view is made visible and receives a blurred copy.
                float aspect = (float) resource.getWidth() / resource.getHeight();
                holder.cover.setImageBitmap(resource);
                // not close to 16:9: fill the rest with a blurred background
                if (Math.abs(aspect - 1.7777778f) > 0.2f) {
                    holder.coverBadge.setVisibility(View.VISIBLE);
                    blurBackground(resource, holder.coverBadge);
                }

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                holder.cover.setImageResource(R.drawable.d1n);
                holder.coverBadge.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Resets the spinner, fail icon, tint and duration colour first so a recycled row starts
     * clean, then writes the status into durationText. A server item (isNetBean) is decided by
     * check_status alone; otherwise uploadState decides.
     */
    protected void updateUploadStatus(VideoBean bean, VideoViewHolder videoHolder) {
        videoHolder.uploadProgress.setVisibility(View.GONE);
        videoHolder.failIcon.setVisibility(View.GONE);
        videoHolder.uploadProgress.clearColorFilter();
        videoHolder.durationText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        if (bean.isNetBean) {
            videoHolder.uploadProgress.setVisibility(View.GONE);
            videoHolder.uploadProgress.clearAnimation();
            // check_status 0 and 1 show the same under-review text, 2 the published text, and 3
            // adds the fail icon with the rejected text.
            if (bean.check_status == 0) {
                DebugLog.debug("hch-ugc", "setUploadStatus SUCCESS");
                videoHolder.uploadProgress.setVisibility(View.GONE);
                videoHolder.uploadProgress.clearAnimation();
                videoHolder.durationText.setText("审核中...");
            } else if (bean.check_status == 1) {
                videoHolder.durationText.setText("审核中...");
            } else if (bean.check_status == 2) {
                videoHolder.durationText.setText("已发布");
            } else if (bean.check_status == 3) {
                videoHolder.failIcon.setVisibility(View.VISIBLE);
                videoHolder.durationText.setText("审核未通过");
            }
        } else if (bean.uploadState == 3) {
            DebugLog.debug("hch-ugc", "setUploadStatus SUCCESS");
            videoHolder.uploadProgress.setVisibility(View.GONE);
            videoHolder.uploadProgress.clearAnimation();
            // Marks the bean as a server item, so later binds of the same bean go through the
            // check_status branch above and through getVideoView's stats check.
            bean.isNetBean = true;
            videoHolder.durationText.setText("审核中...");
        } else if (bean.uploadState == 2
                || bean.uploadState == 4) {
            videoHolder.uploadProgress.setVisibility(View.VISIBLE);
            videoHolder.uploadProgress.setImageResource(R.drawable.e86);
            videoHolder.uploadProgress.setColorFilter(colorFilter);
            // Started only when no animation is attached, so rebinding a row does not restart the
            // spin.
            if (videoHolder.uploadProgress.getAnimation() == null) {
                videoHolder.uploadProgress.startAnimation(animation);
            }

            // Example: uploadState 4 with uploadProgress 37 shows 转码中 (37%); state 2 shows 发布中
            // with the same suffix.
            String text = bean.uploadState == 4 ? "转码中" : "发布中";
            text = text + " (" + bean.uploadProgress + "%)";

            videoHolder.durationText.setText(text);

        } else if (bean.uploadState == 1) {
            videoHolder.uploadProgress.setVisibility(View.GONE);
            videoHolder.uploadProgress.clearAnimation();
            videoHolder.failIcon.setVisibility(View.VISIBLE);
            videoHolder.durationText.setText("发布失败");
        }

    }

    /**
     * Caches the video row's child views after the first findViewById pass; stored as the row's
     * tag.
     */
    class VideoViewHolder {
        View itemContainer;

        View coverContainer;
        View thumbContainer;
        TextView durationText;
        PlaylistTagView highQualityTag;
        TextView dateText;
        ImageView cover;
        ImageView coverBadge;
        TextView titleText;
        ImageButton moreButton;

        View statsContainer;
        View uploadContainer;
        TextView playCountText;
        TextView likeCountText;
        TextView commentCountText;
        ImageView uploadProgress;
        ImageView failIcon;
    }

    /**
     * Article counterpart of VideoViewHolder; it looks up the thumbnail, status text and fail icon
     * by the same view ids that VideoViewHolder uses for thumbContainer, durationText and
     * failIcon.
     */
    class ArticleViewHolder {
        View articleItemContainer;

        View coverContainer;
        View thumbContainer;
        TextView articleTitleText;
        TextView statusText;
        TextView articleDateText;
        PlaylistTagView articleTagView;
        ImageView coverImage;
        TextView readCountText;
        TextView articleLikeText;
        TextView articleCommentText;
        ImageView articleFailIcon;

        View statusContainer;
        View reviewContainer;
    }

    /**
     * Public hook run as the constructor's last step; its body is empty here.
     */
    public void initViews() {

    }
}
