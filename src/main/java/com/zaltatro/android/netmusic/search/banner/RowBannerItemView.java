/*
 * Base view for the row-style search banners; the constructor uses the type code to choose and
 * inflate a layout: album card, countersign text row, small text banner or full picture. It then
 * either delegates filling to the subclass hooks or fills the view itself from the item's runtime
 * class. Every banner gets one click listener that checks the network and online state, then calls
 * the subclass hooks reportBannerClick and openDetail in that order. Helpers build the trace
 * strings getSearchSource and getBannerInterceptFo, and updateSkin re-renders a sale banner so its
 * highlight colour follows the skin.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.concerts.protocol.SongConcertProtocol;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.widget.SmallBannerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collection;

/**
 * 搜索拦截横幅，按 itemType 选择布局
 */
public abstract class RowBannerItemView<T> extends BannerItemView {

    /**
     * 布局类型，取值见 isTypeAlbum() 等方法
     */
    protected int itemType = 1;

    /**
     * This is set in the constructor before any bind hook runs, so subclasses can read it inside
     * bindTextHolder and bindImageHolder even though those run during super construction.
     */
    protected T item;

    protected UserRankViewHolder textHolder;

    protected UserFollowViewHolder imageHolder;

    /**
     * These two are assigned only by bindSaleInfo, so they stay null for every banner that is not
     * a sale banner, and updateSkin then skips the sale re-render.
     */
    private SmallBannerView bannerView;
    private SongInfo3 bannerData;

    public RowBannerItemView(Context context,
                             SearchMainFragment fragment,
                             SearchPageContract presenter,
                             T object,
                             int itemType) {
        // No listener is passed here, so eventListener ends up null for banners built through this
        // constructor.
        this(context, fragment, presenter, object, itemType, null);
    }


    public RowBannerItemView(Context context,
                             SearchMainFragment fragment,
                             SearchPageContract presenter,
                             T object,
                             int itemType,
                             BannerItemListener listener) {
        super(context, fragment, presenter);
        this.eventListener = listener;
        this.itemType = itemType;
        // item must be assigned before the branches below, because the abstract bind hooks are
        // called from inside this constructor and read item.
        this.item = object;
        // Only one branch runs. A type code other than 1 to 4 inflates no layout, but the click
        // listener below is still attached.
        if (isTypeCountersign()) {
            inflate(getContext(), R.layout.cch, this);
            textHolder = UserRankViewHolder.createHolder(this);
            bindTextHolder(textHolder);

        } else if (isTypeAlbum()) {
            inflate(getContext(), R.layout.cce, this);
            imageHolder = UserFollowViewHolder.fromView(this);
            bindImageHolder(imageHolder);

            if (object instanceof SongInfo3) {
                SongInfo3 songInfo = (SongInfo3) object;
                // A full-image album banner swaps the card for a single banner image. It also
                // disables the pressed effect on the root, when that root is a
                // KGRressedBlackTransLinearLayout.
                if (songInfo.isFullImage()) {
                    imageHolder.fullImage.setVisibility(View.VISIBLE);
                    imageHolder.cardView.setVisibility(View.GONE);

                    Glide.with(getContext())
                            .load(songInfo.getBannerImageUrl())
                            .placeholder(R.drawable.f31)
                            .into(imageHolder.fullImage);

                    //全景单独处理
                    View bannerRoot = findViewById(R.id.h09);
                    if (bannerRoot instanceof KGRressedBlackTransLinearLayout) {
                        ((KGRressedBlackTransLinearLayout) bannerRoot).setEnable(false);
                    }
                } else {
                    imageHolder.fullImage.setVisibility(View.GONE);
                    imageHolder.cardView.setVisibility(View.VISIBLE);
                }
            }

        } else if (isTypeText()) {
            inflate(getContext(), R.layout.ccg, this);
            // This local variable shadows the bannerView field; the field is set only when
            // bindSaleInfo runs for a sale banner.
            SmallBannerView bannerView = (SmallBannerView) findViewById(R.id.lvk);

            if (object instanceof SongInfo3) {
                SongInfo3 song = (SongInfo3) object;
                // For type 14 the text uses the name of the first page item when the list is
                // non-empty, and otherwise falls back to the song title.
                if (song.getType() == 14) {
                    if (song.getPageItems() != null && song.getPageItems().size() > 0) {
                        ListResponse.PageItem sms = song.getPageItems().get(0);
                        bannerView.setBannerText(BannerUtils.getCategoryLabel(song) + sms.getName());
                    } else {
                        bannerView.setBannerText(BannerUtils.getCategoryLabel(song) + song.getTitle());
                    }
                } else if (song.isSaleBanner()) {
                    bindSaleInfo(bannerView, song);
                } else {
                    bannerView.setBannerText(BannerUtils.getCategoryLabel(song) + song.getTitle());
                }
            }
            if (object instanceof com.zaltatro.android.share.countersign.entity.CounterSignBannerData) {
                com.zaltatro.android.share.countersign.entity.CounterSignBannerData data = (com.zaltatro.android.share.countersign.entity.CounterSignBannerData) object;
                // Each countersign type from 1 to 5 gets its own text pattern ending with the
                // current search text as the code. Any other type leaves the banner text unset.
                switch (data.getType()) {
                    case 1:
                        bannerView.setBannerText("歌曲：" + data.getAuthorName() + " - " + data.getName()
                                + "（畅听码 " + this.fragment.searchText + "）");
                        break;
                    case 2:
                        bannerView.setBannerText("歌单：" + data.getName()
                                + "（畅听码 " + this.fragment.searchText + "）");
                        break;
                    case 3:
                        bannerView.setBannerText("专辑：" + data.getName()
                                + "（畅听码 " + this.fragment.searchText + "）");
                        break;
                    case 4:
                        bannerView.setBannerText(data.getAuthorName() + "喜欢的音乐（畅听码 " + this.fragment.searchText + "）");
                        break;
                    case 5:
                        bannerView.setBannerText(data.getAuthorName() + "的播放队列（畅听码 " + this.fragment.searchText + "）");
                        break;
                }
            }
            // For a concert banner only the first ticket item's title is shown.
            if (object instanceof SongConcertProtocol.ConcertInfo) {
                bannerView.setBannerText("票务：" + ((SongConcertProtocol.ConcertInfo) object).items.get(0).getTitle());
            }

        } else if (isTypePicture()) {
            inflate(getContext(), R.layout.ccf, this);
            ImageView ivPhoto = (ImageView) findViewById(R.id.lvj);
            if (object instanceof SongInfo3) {
                // The picture is decoded as ARGB_8888 rather than a smaller format, and a fixed
                // grey colour is shown until it loads.
                Glide.with(getContext()).load(((SongInfo3) object).getBannerImageUrl())
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)//高质量
                        .placeholder(new ColorDrawable(Color.parseColor("#FFBDC0C3")))
                        .into(ivPhoto);
            }
        }

        setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {//banner
                // Each check returns early, so with no network or when offline neither the click
                // report nor the navigation happens. Offline shows a dialog, while a missing
                // network only shows a toast.
                if (!DisplayUtils.isNetworkAvailable(RowBannerItemView.this.fragment.getContext())) {
                    RowBannerItemView.this.fragment.showToast(R.string.c2a);
                    return;
                }

                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(RowBannerItemView.this.fragment.getContext());
                    return;
                }

                // The report runs before navigation, while the fragment's searchText and keyword
                // still describe the search that produced this banner.
                reportBannerClick();
                openDetail();
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so a tracking failure never
                // stops the banner from opening.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * The view and data are kept in fields so updateSkin can call this again and re-apply the skin
     * colour to the sale count.
     */
    private void bindSaleInfo(SmallBannerView view, SongInfo3 song) {
        bannerView = view;
        bannerData = song;
        bannerView.setBannerText(song.getTitle());
        // The subtitle and images are set only when the sale count is positive and the first sale
        // image is non-null. Otherwise just the title is shown.
        if (song.getSaleCount() > 0 && !CollectionUtils.isEmpty((Collection) song.getSaleImages())
                && song.getSaleImages().get(0) != null) {
            //有销售信息，显示销量
            view.setImage(song.getSaleImages());
            String saleCount = NumberFormatter.formatWithSuffix(song.getSaleCount(), "w");
            String saleStr = "已售" + saleCount + "张";
            SpannableString spannable = new SpannableString(saleStr);
            // The span starts after the two-character prefix and covers exactly the formatted
            // count. With a four-character count it spans indices 2 to 6 of the eight-character
            // string, leaving the trailing character uncoloured.
            spannable.setSpan(
                    new ForegroundColorSpan(
                            SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)), 2, 2 + saleCount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setBannerSubTitle(spannable);
        }
    }

    /**
     * 标题放不下一行时占两行，相关信息改为一行；否则标题一行，相关信息两行
     */
    protected void setTitleLines(TextView titleTxt, String content, TextView relativeView) {
        // An empty or null title is treated like a title that fits, with one line for the title
        // and two for the related view.
        if (!TextUtils.isEmpty(content)) {
            if (isTextOverflow(titleTxt, content)) {
                titleTxt.setSingleLine(false);
                titleTxt.setMaxLines(2);

                relativeView.setSingleLine(true);
                relativeView.setMaxLines(1);
            } else {
                titleTxt.setSingleLine(true);
                titleTxt.setMaxLines(1);

                relativeView.setSingleLine(false);
                relativeView.setMaxLines(2);
            }
        } else {
            titleTxt.setSingleLine(true);
            titleTxt.setMaxLines(1);

            relativeView.setSingleLine(false);
            relativeView.setMaxLines(2);
        }
    }

    /**
     * Unlike setTitleLines, an overflowing title hides the related view. Nothing here makes it
     * visible again, so a later short title leaves it hidden.
     */
    protected void setSingleLineTitle(TextView titleTxt, String content, TextView relativeView) {
        if (!TextUtils.isEmpty(content)) {
            if (isTextOverflow(titleTxt, content)) {
                titleTxt.setSingleLine(false);
                titleTxt.setMaxLines(2);

                relativeView.setVisibility(GONE);
            } else {
                titleTxt.setSingleLine(true);
                titleTxt.setMaxLines(1);
            }
        } else {
            titleTxt.setSingleLine(true);
            titleTxt.setMaxLines(1);
        }
    }

    protected boolean isTextOverflow(TextView view, String content) {
        //测量文字的长度
        float length = view.getPaint().measureText(content);
        // The limit is the related-info width dimension minus 8dp on each side. For example, a
        // 300px width with 8dp equal to 24px gives 252px, so text measuring 253px counts as
        // overflow.
        return length > getResources().getDimension(com.zaltatro.common.R.dimen.search_relative_info_vertical_view_width) - DisplayUtils.dipToPx(getContext(), 8.0F) * 2;
    }

    protected boolean isTypeAlbum() {
        return itemType == 1;
    }

    protected boolean isTypeCountersign() {
        return itemType == 2;
    }

    protected boolean isTypeText() {
        return itemType == 3;
    }

    protected boolean isTypePicture() {
        return itemType == 4;
    }

    /**
     * These two hooks run from the base constructor, before the subclass constructor body, so they
     * may use only inherited state such as item, fragment and delegate.
     */
    protected abstract void bindTextHolder(UserRankViewHolder holder);

    protected abstract void bindImageHolder(UserFollowViewHolder holder);

    protected abstract void reportBannerClick();

    protected abstract void openDetail();

    /**
     * Tab id 1 adds a search record. Tab id 2 only counts the action and re-enables tab 1. Any
     * other tab id records nothing.
     */
    protected void reportPlayAction(String name) {
        //处理历史记录等业务
        if (delegate.getTabId() == 1) {
            fragment.addSearchRecord(7, name, 0, 1);
        } else if (delegate.getTabId() == 2) {
            fragment.countSearchAction(7, name, 0, 1);
            fragment.setTabEnabled(1, true);
        }
    }

    /**
     * This yields "<search type>[-<recommend tab>]/<banner tab>/<intercept path>". The recommend
     * tab name is added only when the first tab value is 5 and the static currentTabName is
     * non-empty.
     */
    protected String getSearchSource() {
        int type_mv = fragment.getTabValueAt(0);
        String type_tag = SearchTraceTask.describeSearchType(type_mv);
        if (5 == type_mv && !TextUtils.isEmpty(SearchRecommendPresenter.currentTabName)) {
            type_tag += "-" + SearchRecommendPresenter.currentTabName;
        }
        return type_tag + "/" + getBannerFromSearchTab() + "/" + getBannerInterceptFo();
    }

    protected String getBannerFromSearchTab() {
        return BannerUtils.getTabName(delegate);
    }

    /**
     * For example, a full-image album SongInfo3 gives "拦截/全图/专辑/", a countersign item gives
     * "拦截/畅听码/", and any other item, or a SongInfo3 with an unlisted type, gives "拦截/" plus at
     * most the image-style segment.
     */
    protected String getBannerInterceptFo() {
        StringBuilder fo = new StringBuilder();
        fo.append("拦截/");
        if (item instanceof SongInfo3) {
            SongInfo3 song = (SongInfo3) item;
            // Full image takes precedence over immersive, so at most one style segment is
            // appended.
            if (song.isFullImage()) {
                fo.append("全图");
                fo.append("/");
            } else if (song.isImmersive()) {
                fo.append("沉浸式");
                fo.append("/");
            }
            switch (song.getType()) {
                case 8:      //8 mv
                    // An MV with UGC video info is labelled as a UGC video. A missing video info
                    // falls back to the MV label.
                    if (song.getVideoInfo() != null && song.getVideoInfo().isUgc()) {
                        fo.append("UGC视频/");
                    } else {
                        fo.append("MV/");
                    }
                    break;
                case 5:  //5 专辑
                    fo.append("专辑");
                    fo.append("/");
                    break;
                case 16:   //16
                    fo.append("电台列表");
                    break;
                case 17:  //17
                    fo.append("有声书/");
                    break;
                case 6:   //6 电台
                    fo.append("电台/");
                    break;
                case 4:  //4 歌手
                    fo.append("歌手/");
                    break;
                case 13:     //13 榜单
                    fo.append("榜单/");
                    break;
                case 3:    //3 分类
                    fo.append("分类/");
                    break;
                case 1: //1 H5
                    fo.append("H5/");
                    break;
                case 2:   //2 歌单
                    fo.append("歌单/");
                    break;

            }
        } else if (item instanceof com.zaltatro.android.share.countersign.entity.CounterSignBannerData) {
            fo.append("畅听码");
            fo.append("/");
        }
        return fo.toString();
    }

    @Override
    public void expose() {
    }

    @Override
    public void updateSkin() {
        // The text-holder background and the sale subtitle colour are re-applied so that both
        // follow the new skin.
        super.updateSkin();
        if (textHolder != null) {
            textHolder.applyBackground();
        }
        if (bannerView != null && bannerData != null) {
            bindSaleInfo(bannerView, bannerData);
        }
    }


}
