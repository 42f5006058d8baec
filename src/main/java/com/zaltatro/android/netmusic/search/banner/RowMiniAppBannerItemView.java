/*
 * Renders a search banner row for a mini app and launches that app when tapped. Both holders bind
 * the round icon, title and description, and the text holder then adjusts the title lines. The app
 * id and path come from the item's extra JSON. openMiniApp reads them with optString, so missing
 * keys become empty strings. The report descriptions read the id with getString and fall back to
 * an empty id when that throws.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class RowMiniAppBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowMiniAppBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 song, int position) {
        super(context, fragment, delegate, song, position);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage);
        // setTitleLines needs the title already set by bindViews, so this order is required.
        setTitleLines(viewHolder.followText, viewHolder.followText.getText().toString(), viewHolder.nameText);
    }

    private void bindViews(TextView followText, TextView ddNumText, RoundedImageView avatarImage) {
        // The icon URL comes from BannerUtils.getSubtitle, with the banner type's placeholder
        // shown while it loads.
        Glide.with(this.getContext()).load(BannerUtils.getSubtitle(this.getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(avatarImage);
        followText.setText(item.getTitle());
        ddNumText.setText(item.getDescription());
        // The icon is clipped to an oval rather than drawn square.
        avatarImage.setOval(true);
    }


    @Override
    protected void reportBannerClick() {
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
        openMiniApp(item);
    }

    private void openMiniApp(SongInfo3 songInfo3) {
        // When the item has no extra JSON, the tap does nothing at all, not even a toast.
        JSONObject miniAppJson = songInfo3.getExtraJson();
        if (miniAppJson != null) {
            String appId = miniAppJson.optString("id");
            String path = miniAppJson.optString("path");
            // A missing or empty id, or a failed version check from MineMiniAppUtils, shows the
            // parameter-error toast instead of launching.
            if (TextUtils.isEmpty(appId) || !MineMiniAppUtils.getInstance().isAndroidMarshmallowOrLater()) {
                ToastUtils.show(fragment.getContext(), "参数错误");
            } else {
                // The path is URI-encoded before launch, so "pages/a b" is passed as
                // "pages%2Fa%20b".
                MiniAppLauncher.openLocalApp(fragment, false, appId, Uri.encode(path), 0, "16");
            }
        }
    }

    /**
     * getString throws JSONException when the id key is absent. The exception is logged and the id
     * stays "".
     */
    private String getMiniAppId() {
        JSONObject miniAppJson = item.getExtraJson();
        String appId = "";
        if (miniAppJson != null) {
            try {
                appId = miniAppJson.getString("id");
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
        return appId;
    }

    @Override
    public String getBannerClickDescStr() {
        // An item without an id yields a description like "label:", with nothing after the colon.
        return ItemTypeLabel.describe(item) + ":" + getMiniAppId();
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + getMiniAppId();
    }
}
