/*
 * Renders a search-result banner row for a music video and opens that video when tapped. Both
 * holder variants go through bindViews, which loads the cover icon, puts the category label before
 * the title and fills the description line. A GIF cover keeps its decoded drawable in gifDrawable
 * until the view leaves its window. On tap, openDetail reads a remote config value to choose
 * between opening the video feed page and handing the video to a batch downloader.
 * reportBannerClick sends the click event with the same title-based description that the exposure
 * report uses.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.KanMvPageFragment;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class RowMVBannerItemView extends RowBannerItemView<SongInfo3> {

    /**
     * Decoded GIF cover from the last successful GIF load. It stays null until such a load
     * finishes and is cleared again on detach.
     */
    private GifDrawable gifDrawable;

    public RowMVBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 song, int position) {
        super(context, fragment, delegate, song, position);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage, viewHolder.markIcon, viewHolder.labelIcon);
        // The image-style holder shows the more icon, which bindViews does not touch.
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage, viewHolder.markIcon, viewHolder.labelIcon);
        // setTitleLines reads the title text back from followText, so it must run after bindViews
        // has set it.
        setTitleLines(viewHolder.followText, viewHolder.followText.getText().toString(), viewHolder.nameText);
    }

    /**
     * The cover goes into verifiedIcon while avatarImage is hidden. Both icon views are made
     * visible before the image request starts.
     */
    private void bindViews(TextView followText, TextView ddNumText, ImageView avatarImage, ImageView verifiedIcon, ImageView vipIcon) {
        verifiedIcon.setVisibility(View.VISIBLE);
        avatarImage.setVisibility(View.GONE);
        vipIcon.setVisibility(View.VISIBLE);
        String iconUrl = BannerUtils.getSubtitle(this.getContext(), item);
        // GIF covers take a separate request with a listener so the decoded drawable can be kept.
        // Other covers load with just the placeholder.
        boolean isGif = GifUtils.isGif(iconUrl);
        DrawableTypeRequest<String> gifRequest = Glide.with(this.getContext())
                .load(iconUrl);
        if (isGif) {
            gifRequest
                    .asGif()
                    .placeholder(BannerUtils.getBannerIconRes(item))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener((RequestListener) new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, so the placeholder
                            // or error state is applied to the target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Keep the decoded GIF; onDetachedFromWindow drops the reference.
                            gifDrawable = resource;
                            // Returning false lets Glide still set the resource on verifiedIcon
                            // itself.
                            return false;
                        }
                    })
                    .dontAnimate()
                    .into(verifiedIcon);
        } else {
            gifRequest
                    .placeholder(BannerUtils.getBannerIconRes(item))
                    .into(verifiedIcon);
        }
        // The title line is the category label followed directly by the title, with no separator
        // added here.
        followText.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());
        ddNumText.setText(item.getDescription());

        // INVISIBLE rather than GONE keeps the empty description line's space in the layout.
        if(TextUtils.isEmpty(item.getDescription())){
            ddNumText.setVisibility(View.INVISIBLE);
        }else{
            ddNumText.setVisibility(View.VISIBLE);
            // For user-generated videos the description is prefixed, so a description "x" shows as
            // "by x"; other videos show it unchanged.
            if (item.getVideoInfo() != null && item.getVideoInfo().isUgc()){
                ddNumText.setText("by " + item.getDescription());
            }else{
                ddNumText.setText(item.getDescription());
            }
        }

    }


    @Override
    protected void reportBannerClick() {
        // The play action is reported with the title before the click event goes out through the
        // search report helper.
        reportPlayAction(item.getTitle());
        SearchReportHelper.reportClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr(),
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // The list always holds exactly one entry, which is null when the item has no video info.
        ArrayList videoInfos = new ArrayList<>();
        videoInfos.add(item.getVideoInfo());
        String downloadMv = ConfigManager.getInstance().getConfig(ConfigKeys.SEARCH_MV_JUMP_MODE);
        // An empty value or "1" opens the video feed page, any other value hands the list to MvBatchDownloader
        if (TextUtils.isEmpty(downloadMv) || TextUtils.equals(downloadMv, "1")) {

            // The network check runs only on the feed-page path. Without a connection a toast is
            // shown and nothing opens.
            if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                ToastUtils.showToast(fragment.getContext(), R.string.c2a);
                return;
            }
            Bundle bundle = new Bundle();
            // Both flags mark the page as a feed opened from another page; the video keys below
            // are added only when video info exists.
            bundle.putBoolean("is_feed_page", true);
            bundle.putBoolean("is_from_page", true);
            if (item.getVideoInfo() != null) {
                bundle.putLong("video_id", item.getVideoInfo().getMvId());
                bundle.putString("video_hash", item.getVideoInfo().getHash());
                bundle.putString("out_mv_hash", item.getVideoInfo().getHash());
                // The path joins the fragment's source path, the search source, the title and a
                // fixed feed suffix. For example, "Search", "Tab" and "Song" give
                // "Search/TabSong/搜索结果feed".
                final String feedSource = fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle() + "/搜索结果feed";
                // The same path is stored on the video info object and passed in the bundle, so
                // both carry one source value.
                item.getVideoInfo().setSource(feedSource);
                bundle.putString("key_feed_source_path", feedSource);
            }
            fragment.startFragment(KanMvPageFragment.class, bundle);
            // Returning here keeps the feed path from also starting the downloader below.
            return;
        }

        MvBatchDownloader mvDownloader = new MvBatchDownloader(fragment);
        // Auto start is enabled before start is called. The two start calls differ only in the
        // label, chosen by whether the video is user-generated.
        mvDownloader.setAutoStart(true);
        if (item.getVideoInfo() != null && item.getVideoInfo().isUgc()) {
            mvDownloader.start(videoInfos, fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle(), 0, "搜索/UGC视频", 5);
        } else {
            mvDownloader.start(videoInfos, fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle(), 0, "搜索/MV", 5);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // The base class handles its own detach work first; only the GIF reference is cleared
        // afterwards.
        super.onDetachedFromWindow();
        // The GIF's memory is owned by the image loader's cache, so only the reference is dropped
        // here.
        if (gifDrawable != null) {
            gifDrawable = null;
        }
    }

    @Override
    public String getBannerClickDescStr() {
        // The description is the item type label, a colon and the sanitized title, for example
        // "label:Title". The exposure string below is built identically, so click and exposure
        // events carry the same text.
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }
}
