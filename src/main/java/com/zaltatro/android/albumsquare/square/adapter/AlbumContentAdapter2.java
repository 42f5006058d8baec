/*
 * Binds a feed of article and topic cards, each sized to half the screen less margins, and keeps
 * each article's like state in step with like results from elsewhere. Each item's view type comes
 * from its entity's type string. convert sends the item to the article or topic binder, which fill
 * the views, load images with Glide and set click handlers. Each handler checks the network, then
 * opens a detail screen, opens a topic page or requests a like change. A bind with the LIKE
 * payload redraws only the like icon and count. playVideo and updateVideoInfo write like results
 * into the shared data list. For sourceType 0 they offset positions by the header count when
 * mapping between adapter positions and data indexes.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.albumsquare.square.AlbumSVPlayerDelegate;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumSignalEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.view.AlbumContentRoundFrameLayout;
import com.zaltatro.android.albumsquare.square.view.LikeAnimationView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.RoundRelativeLayout;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.recyclerhelper.library.adapter.base.ItemViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Relies on the base adapter for the data list, item lookup, header count and holder creation,
 * through getData, getItem, getHeaderCount and createHolder.
 */
public class AlbumContentAdapter2 extends AlbumContentAdapter {

    private final AlbumContentAdapter2 self;
    private final AlbumContentBaseFragment fragment;
    private final AlbumSVPlayerDelegate callback;

    private final ColorFilter greyColorFilter;
    private final ColorFilter mainColorFilter;
    /**
     * Picks the statistics key used on article clicks. With 0, playVideo and updateVideoInfo also
     * shift positions by the header count; any other value uses positions as they are.
     */
    private int sourceType = 0;
    private CopyOnWriteArraySet<String> videoIds = new CopyOnWriteArraySet();
    private int itemWidth;
    private int innerWidth;
    private int topicPadding;
    /**
     * Sent as key_source in the detail bundle; when it is null or empty, a fixed default label is
     * sent instead.
     */
    String sourceKey;

    public AlbumContentAdapter2(AlbumContentBaseFragment fragment, int sourceType, AlbumSVPlayerDelegate callback, String sourceKey) {
        super(0);
        this.fragment = fragment;
        this.sourceType = sourceType;
        this.callback = callback;
        this.mainColorFilter = SkinManager2.createColorFilter(fragment.getResources().getColor(com.zaltatro.common.R.color.album_square_main_color));
        this.greyColorFilter = SkinManager2.createColorFilter(Color.parseColor("#99888888"));
        // Card width in pixels is half of what is left after 30dp are taken off the screen width;
        // for example, a 1080px screen at density 3 gives (1080 - 90) / 2 = 495.
        this.itemWidth = (DisplayUtil.getScreenWidth(this.fragment.getContext()) - DisplayUtil.dip2px(this.fragment.getContext(), 30.0F)) / 2;
        // Card width less 16dp; with the numbers above that is 495 - 48 = 447.
        this.innerWidth = this.itemWidth - DisplayUtil.dip2px(this.fragment.getContext(), 16.0F);
        this.topicPadding = DisplayUtil.dip2px(this.fragment.getContext(), 14.0F);
        this.self = this;
        this.sourceKey = sourceKey;
    }

    @Override
    protected void convert(ItemViewHolder holder, AlbumContentEntity item) {
        // The base adapter calls this once per data item; the binder is chosen by finding the item
        // type again from the holder's position.
        this.bindContentItem(holder, item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Every bind, with or without payloads, goes through bindWithPayloads.
        bindWithPayloads(holder, position, payloads);
    }

    /**
     * Empty payloads give a full bind through bindHolder. Otherwise only the first payload is
     * read. A LIKE payload redraws the icon with setLike, where a full bind uses
     * setLikeWithoutAnimation, and refreshes the count; any other payload leaves the views as they
     * are.
     */
    public void bindWithPayloads(ItemViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()){
            bindHolder(holder, position);
        }else {
            String action = String.valueOf(payloads.get(0));
            if ("LIKE".equals(action)){
                LikeAnimationView like = (LikeAnimationView) holder.getView(R.id.ess);
                TextView likeCount = (TextView) holder.getView(R.id.est);
                // The position here is an adapter position, so the header count is taken off to
                // reach the data item; with 1 header, adapter position 5 reads data item 4.
                AlbumContentEntity entity  = getItem(position - getHeaderCount());
                if (entity != null) {
                    like.setLike(entity.is_like == 1);
                    likeCount.setText(CountFormatter.format(entity.like_num));
                }
            }
        }
    }

    @Override
    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View type 2 gets the topic layout, and every other type, including any the base class
        // returns, gets the article layout.
        if (viewType == 2) {
            return this.createHolder(parent, R.layout.cx); // topic item
        } else {
            return this.createHolder(parent, R.layout.bv); // article item
        }
    }

    @Override
    protected int getItemType(int position) {
        // The position here is a data index. The type "article" maps to 1 and "topic" to 2; any
        // other type falls back to the base class.
        String type = this.getItem(position).getType();
        if (type.equals("article")) {
            return 1;
        } else {
            return type.equals("topic") ? 2 : super.getItemType(position);
        }
    }

    protected void bindContentItem(ItemViewHolder holder, AlbumContentEntity entity) {
        int position = holder.getAdapterPosition();
        // The type is looked up again by data position, which is the adapter position less the
        // header count. Types other than 1 and 2 bind nothing.
        switch (this.getItemType(position - this.getHeaderCount())) {
            case 1:
                // Both binders receive the adapter position, headers included; the article binder
                // passes it on to playAudio when the like area is clicked.
                this.bindArticleItem(holder, entity, position);
                break;
            case 2:
                this.bindTopicItem(holder, entity, position);
        }

    }

    /**
     * Pixel sizes for the row of joined-user avatars. They are set in the initializer block below,
     * which runs before the constructor body.
     */
    private int avatarSize;
    private int avatarOverlap;
    private int borderWidth;

    {
        avatarSize = DisplayUtils.dp2px(15.0F);
        avatarOverlap = DisplayUtils.dp2px(4.0F);
        borderWidth = DisplayUtils.dp2px(0.5F);
    }

    /**
     * Fills a topic card with a background image under a tinted overlay, a click that opens the
     * topic page, an icon and tag text chosen by topic type, the name, an optional description, a
     * use count and up to three overlapping avatars. It does nothing when the topic or the holder
     * is null.
     */
    private void bindTopicItem(ItemViewHolder holder, AlbumContentEntity topic, int position) {
        if (topic != null && holder != null) {
            DebugLog.print("jamylog", " topic pos: " + holder.getAdapterPosition());
            AlbumContentRoundFrameLayout container = (AlbumContentRoundFrameLayout) holder.getView(R.id.cm3);
            ImageView topicIcon = (ImageView) holder.getView(R.id.eyl);
            final ImageView topicImage = (ImageView) holder.getView(R.id.eyj);
            final View bgLayer = holder.getView(R.id.eyk);
            TextView topicTag = (TextView) holder.getView(R.id.eym);
            TextView topicName = (TextView) holder.getView(R.id.eyn);
            TextView topicDesc = (TextView) holder.getView(R.id.eyo);
            TextView topicParticipation = (TextView) holder.getView(R.id.eyp);
            FrameLayout joinedUserLayout = (FrameLayout) holder.getView(R.id.eyq);

            // The topic's own image is preferred; the default image is used only when img is null
            // or empty.
            String img = TextUtils.isEmpty(topic.getImg()) ? topic.getDefault_img() : topic.getImg();
            if (!TextUtils.isEmpty(img)) {
                // A {size} placeholder in the URL is filled with 240; a URL without it loads as
                // given.
                if (img.contains("{size}")) {
                    img = img.replace("{size}", "240");
                }

                // The image loads as a Bitmap so that Palette can sample it. The bitmap is shown
                // at once, and the overlay gradient follows when the palette has been generated in
                // the background.
                Glide.with(holder.itemView.getContext())
                        .load(img)
                        .asBitmap()
                        .into(new SimpleTarget() {

                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                this.onBitmapReady((Bitmap) resource, glideAnimation);
                            }

                            public void onBitmapReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                topicImage.setImageBitmap(resource);
                                Palette.generateAsync(resource, new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        // The dark muted swatch tints the overlay; the argument is
                                        // the color returned when the palette has no such swatch.
                                        int color = palette.getDarkMutedColor(-16777216);
                                        // The gradient alpha rises from top to bottom: 179 to 255
                                        // over the topic's own image, and a lighter 102 to 179
                                        // when only the default image is shown.
                                        int startColor = TextUtils.isEmpty(topic.getImg()) ? 102 : 179;
                                        int endColor = TextUtils.isEmpty(topic.getImg()) ? 179 : 255;
                                        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                new int[]{SkinColorUtils.withAlpha(color, startColor), SkinColorUtils.withAlpha(color, endColor)});
                                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                        bgLayer.setBackground(gradientDrawable);
                                    }
                                });
                            }
                        });
            } else {
                // With neither image present, a fixed two-stop gradient is set as the image
                // itself, and no Glide request is made.
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor("#CC274073"), Color.parseColor("#FF274073")});
                drawable.setShape(GradientDrawable.RECTANGLE);
                topicImage.setImageDrawable(drawable);
            }

            // A click with no network shows a toast and stops. Otherwise it reports the topic id
            // and opens the aggregated topic page with the topic id and name.
            container.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if(!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())){
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.TOPIC_CARD_CLICK).setSvar1(String.valueOf(topic.getNewTopicId())));
                    AlbumContentAggregatedBaseFragment.launchWithTrace(fragment, 6, String.valueOf(topic.getNewTopicId()), topic.getNewTopicName(), "瀑布流推荐");
                }

                @Override
                public void onClick(View v) {
                    // click tracking must never break the click itself
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // Topic types 2 and 1 each get their own icon and tag text; every other value, 0
            // included, gets a third icon and text.
            if (topic.getNewTopicType() == 2) {
                topicIcon.setImageResource(R.drawable.dfm);
                topicTag.setText("热门话题");
            } else if (topic.getNewTopicType() == 1) {
                topicIcon.setImageResource(R.drawable.dfq);
                topicTag.setText("精选话题");
            } else {
                topicIcon.setImageResource(R.drawable.dfo);
                topicTag.setText("推荐话题");
            }
            topicName.setText(topic.getNewTopicName());

            if (TextUtils.isEmpty(topic.getDesc())) {
                topicDesc.setVisibility(View.GONE);
            } else {
                topicDesc.setText(topic.getDesc());
                topicDesc.setVisibility(View.VISIBLE);
            }

            // The use count is shortened by CountFormatter and placed into the g6 string template.
            topicParticipation.setText(String.format(fragment.getContext().getResources().getString(R.string.g6), CountFormatter.format(topic.getNewTopicUseNum())));

            // Holders are recycled, so the old avatars are removed first; otherwise avatars from
            // an earlier topic would remain alongside the new ones.
            joinedUserLayout.removeAllViews();
            if (topic.getAvatar() != null && !topic.getAvatar().isEmpty()) {
                joinedUserLayout.setVisibility(View.VISIBLE);
                // At most three avatars are shown; a list of two shows two, and a null or empty
                // list hides the row.
                int count = 3;
                if (topic.getAvatar().size() < count) {
                    count = topic.getAvatar().size();
                }
                for (int i = 0; i < count; i++) {
                    String url = topic.getAvatar().get(i);
                    CircleImageView ava = new CircleImageView(fragment.getContext());
                    com.bumptech.glide.Glide.with(fragment)
                            .load(url)
                            .placeholder(R.drawable.fgz)
                            .into(ava);
                    ava.setBorderColor(Color.WHITE);
                    ava.setBorderWidth(borderWidth);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(avatarSize, avatarSize);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    // Each avatar starts avatarSize - avatarOverlap pixels after the one before,
                    // so they overlap. At density 3, sizes of 45px and 12px give left margins of
                    // 0, 33 and 66.
                    lp.leftMargin = i * (avatarSize - avatarOverlap);
                    joinedUserLayout.addView(ava, lp);
                }
            } else {
                joinedUserLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills an article card: a cover sized by its ratio, the author's avatar and name, the title,
     * a song line, and the like count and icon. Clicks on the card or the cover open the detail
     * screen, and a click on the like area requests a like toggle. It does nothing when the entity
     * or the holder is null.
     */
    protected void bindArticleItem(final ItemViewHolder holder, final AlbumContentEntity entity, final int position) {
        if (entity != null && holder != null) {
            final ImageView contentIcon = (ImageView) holder.getView(R.id.esf);

            RoundRelativeLayout container = (RoundRelativeLayout) holder.getView(R.id.cm3);

            // A card click with no network shows a toast and stops. Otherwise it reports the
            // article id under the key for sourceType 0, 1 or 2, with no report for other values.
            // It then posts AlbumSignalEvent and opens the detail fragment.
            container.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if(!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())){
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (AlbumContentAdapter2.this.sourceType == 0) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_0).setIvar1(entity.article_id));
                    } else if (AlbumContentAdapter2.this.sourceType == 1) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_1).setIvar1(entity.article_id));
                    } else if (AlbumContentAdapter2.this.sourceType == 2) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_2).setIvar1(entity.article_id));
                    }
                    EventBus.getDefault().post(new AlbumSignalEvent());
                    List<AlbumContentEntity> contentEntities = new ArrayList();
                    contentEntities.add(entity);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the clicked entity, the source label, and a new
                    // ArrayList built from the whole data list. The list is a shallow copy, so the
                    // entities inside it are the same objects the adapter holds.
                    bundle.putSerializable("album_comment_data", entity);
                    bundle.putString("key_source", TextUtils.isEmpty(sourceKey) ? "首页入口" : sourceKey);
                    bundle.putParcelableArrayList("content_data", new ArrayList(AlbumContentAdapter2.this.getData()));
                    AlbumContentAdapter2.this.fragment.startFragment(AlbumContentDetailMainFragment.class, bundle);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            final ImageView user = (ImageView) holder.getView(R.id.eso);
            com.bumptech.glide.Glide.with(fragment)
                    .load(entity.header)
                    .placeholder(R.drawable.fgz)
                    .into(user);

            TextView userName = (TextView) holder.getView(R.id.e1o);
            // Nicknames longer than 10 characters are cut to their first 10 characters with no
            // ellipsis; a null or empty nickname shows blank text.
            if (!TextUtils.isEmpty(entity.nickname)) {
                String name = entity.nickname;
                userName.setText(entity.nickname.length() > 10 ? name.substring(0, 10) : name);
            } else {
                userName.setText("");
            }
            // This view is hidden on every article card.
            holder.getView(R.id.esq).setVisibility(View.GONE);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String contentDesc = entity.title;
            if (!TextUtils.isEmpty(contentDesc)) {
                // Titles over 60 characters keep their first 60 characters plus "..."; a
                // 75-character title shows as 63 characters. A null or empty title leaves the text
                // blank.
                String newFeedDesc = contentDesc.length() > 60 ? contentDesc.substring(0, 60) + "..." : contentDesc;
                ssb.append(newFeedDesc);
            }
            ((TextView) holder.getView(R.id.ese)).setText(ssb);

            TextView songName = (TextView) holder.getView(R.id.esh);
            SpannableStringBuilder ssb2 = new SpannableStringBuilder();
            // The song line is the song name, followed by " · " and the singer when a singer name
            // exists. Without a song name it stays empty. highlightText receives the whole string
            // as both the text and the part to highlight.
            if (!TextUtils.isEmpty(entity.song_name)) {
                String songNameDesc = entity.song_name;
                if (!TextUtils.isEmpty(entity.getSingerName())) {
                    songNameDesc = songNameDesc.concat(" · ").concat(entity.getSingerName());
                }
                ssb2.append(AlbumSquareUtil.highlightText(songNameDesc, songNameDesc, Color.WHITE, 0, 0));
            }
            songName.setText(ssb2);

            TextView likeCount = (TextView) holder.getView(R.id.est);
            likeCount.setText(CountFormatter.format(entity.like_num));

            FrameLayout likeLayout = (FrameLayout)holder.getView(R.id.esr);
            FrameLayout infoLayout = (FrameLayout) holder.getView(R.id.esg);
            // The info layer starts hidden and is shown only after the cover has loaded, in
            // onResourceReady below.
            infoLayout.setVisibility(View.GONE);

            LikeAnimationView likeIcon = (LikeAnimationView)holder.getView(R.id.ess);
            // An is_like of 1 shows the liked state; any other value shows not liked.
            likeIcon.setLikeWithoutAnimation(entity.is_like == 1);

            // A like click needs the network and a valid user; with no valid user it opens the
            // login screen instead. Otherwise playAudio receives the article id, the adapter
            // position and the requested new state: 0 when the item is already liked, 1 when it is
            // not.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if(!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())){
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.hasValidUser()) {
                        NavigationUtils.startLoginFragment(fragment.getContext(), "其他");
                    } else {
                        fragment.playAudio(entity.article_id, position, entity.is_like == 1 ? 0 : 1);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // A click on the cover runs the same network check, report, event and navigation as a
            // click on the card.
            contentIcon.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if(!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())){
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (AlbumContentAdapter2.this.sourceType == 0) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_0).setIvar1(entity.article_id));
                    } else if (AlbumContentAdapter2.this.sourceType == 1) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_1).setIvar1(entity.article_id));
                    } else if (AlbumContentAdapter2.this.sourceType == 2) {
                        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.ARTICLE_CLICK_SOURCE_2).setIvar1(entity.article_id));
                    }
                    EventBus.getDefault().post(new AlbumSignalEvent());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("album_comment_data", entity);
                    bundle.putString("key_source", TextUtils.isEmpty(sourceKey) ? "首页入口" : sourceKey);
                    bundle.putParcelableArrayList("content_data", new ArrayList(AlbumContentAdapter2.this.getData()));
                    AlbumContentAdapter2.this.fragment.startFragment(AlbumContentDetailMainFragment.class, bundle);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            contentIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams vgm = (RelativeLayout.LayoutParams) contentIcon.getLayoutParams();
            // The cover width is the card width, and its height follows the cover ratio clamped to
            // the range 0.75 to 1.0.
            vgm.width = AlbumContentAdapter2.this.itemWidth;

            float ratio;
            // With a width of 495, a ratio of 0.5 is clamped to 0.75 and gives a height of 660;
            // 0.8 gives 618; 1.5 is clamped to 1.0 and gives 495. A null ratio gives a square, and
            // a ratio that is not a number makes parseFloat throw.
            if (entity.getCoverRatio() != null) {
                ratio = Float.parseFloat(entity.getCoverRatio());
                if (ratio <= 0.75F) {
                    vgm.height = (int) ((float) vgm.width / 0.75F);
                } else if (ratio >= 1.0F) {
                    vgm.height = (int) ((float) vgm.width / 1.0F);
                } else {
                    vgm.height = (int) ((float) vgm.width / ratio);
                }
            } else {
                vgm.height = vgm.width;
            }

            contentIcon.setLayoutParams(vgm);
            // The song line is hidden before the load and shown again only if the cover loads and
            // a song name exists.
            songName.setVisibility(View.GONE);
            // The request is sized to the computed box, center-cropped, shown without animation
            // and loaded at immediate priority. A failed load shows the error drawable, and Glide
            // then does not call onResourceReady, so the info layer and song line stay hidden.
            com.bumptech.glide.Glide.with(fragment)
                    .load(entity.cover)
                    .placeholder(R.drawable.z)
                    .error(R.drawable.z)
                    .override(vgm.width, vgm.height)
                    .dontAnimate()
                    .centerCrop()
                    .priority(Priority.IMMEDIATE)
                    .into(new GlideDrawableImageViewTarget(contentIcon) {
                        @Override
                        protected void setResource(GlideDrawable drawable) {
                            contentIcon.setImageDrawable(drawable);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(drawable, glideAnimation);
                            if (!TextUtils.isEmpty(entity.song_name)) {
                                songName.setVisibility(View.VISIBLE);
                            } else {
                                songName.setVisibility(View.GONE);
                            }
                            infoLayout.setVisibility(View.VISIBLE);

                        }
                    });
        }
    }

    /**
     * Applies a like result from the player to the article whose id matches as a string. It then
     * notifies with the LIKE payload, so only the like icon and count rebind.
     */
    @Override
    public void playVideo(final AlbumVideoEntity video) {
        if (DebugLog.isDebug) {
            DebugLog.log("NewAlbumContentAdapter", "updateItem");
        }

        // A null video is ignored, and nothing is posted to the main thread.
        if (video == null) {
            return;
        }

        // The data list is searched on the main thread, and the matching entity's like fields are
        // written there. Only the first match is updated. The index is handed to the main thread
        // for the notify, and -1 means no match.
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Integer>() {
            public Integer call(String s) {
                for(int i = 0; i < AlbumContentAdapter2.this.getData().size(); ++i) {
                    AlbumContentEntity entity = AlbumContentAdapter2.this.getData().get(i);
                    // A null article id on the video matches no entity; an entity id of 42 matches
                    // the string "42".
                    if (video.getArticleId() != null && video.getArticleId().equals(String.valueOf(entity.getArticleId()))) {
                        entity.like_num = video.like_num;
                        entity.is_like = video.is_like;
                        return i;
                    }
                }

                return -1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            public void call(Integer index) {
                // For sourceType 0 the header count is added back to turn the data index into an
                // adapter position; index 3 with 1 header notifies position 4. Other source types
                // notify the data index as it is.
                if (index >= 0) {
                    if (AlbumContentAdapter2.this.sourceType == 0) {
                        AlbumContentAdapter2.this.notifyItemChanged(index + AlbumContentAdapter2.this.getHeaderCount(), "LIKE");
                    } else {
                        AlbumContentAdapter2.this.notifyItemChanged(index, "LIKE");
                    }

                }
            }
        }, new Action1() {
            public void call(Object throwable) {
            }
        });
    }

    @Override
    public void onPlayStatusChanged(boolean isPlay, long currentPos) {

    }

    /**
     * Records the result of a like request for the adapter position given, but only when the
     * article id there equals videoId. It changes the data only and issues no notify, so the views
     * are not refreshed by this method.
     */
    @Override
    public void updateVideoInfo(String videoId, int position, int is_like) {
        if (DebugLog.isDebug) {
            DebugLog.log("NewAlbumContentAdapter", "updateFollowState videoId = " + videoId + ", position = " + position + ", isLike = " + is_like);
        }

        // For sourceType 0 with 2 headers, position 7 maps to data index 5; other source types use
        // the position as the index.
        int index = sourceType == 0 ? position - this.getHeaderCount() : position;
        // The bound check uses the data index, after the header count is taken off; when it
        // fails the call returns without change.
        if (this.getData() != null && this.getData().size() > index) {
            AlbumContentEntity entity = this.getData().get(index);
            if (entity != null) {
                if (videoId != null && videoId.equals(entity.article_id)) {
                    // A value of -1 marks a failed request, and the entity keeps its earlier state
                    // and count.
                    if (is_like == -1) { // 操作失败
                        if (DebugLog.isDebug) {
                            DebugLog.log("NewAlbumContentAdapter", "点赞失败");
                        }
                        return;
                    }

                    // A value of 1 adds one to the count. Any other value takes one off only while
                    // the count is above 0, so the count never goes below 0. An AlbumEntityEvent
                    // is posted after each count change, and only a new like is reported to
                    // statistics.
                    entity.is_like = is_like;
                    if (is_like == 1) {
                        entity.like_num++;
                        EventBus.getDefault().post(new AlbumEntityEvent(entity));
                        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.ARTICLE_LIKE));
                    } else if (entity.like_num > 0) {
                        entity.like_num--;
                        EventBus.getDefault().post(new AlbumEntityEvent(entity));
                    }
                }
            }
        }
    }

}
