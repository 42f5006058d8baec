/*
 * Binds singer album search results to a list, one row per SingerAlbum held in AbstractKGAdapter's
 * mDatas. Rows are inflated once and reused through a ViewHolder kept in the view tag, and each
 * bind rewrites text, visibility, images and margins for its item. The name, singer and summary
 * strings are HTML carrying a highlight colour, which is swapped for the skin's headline colour
 * before Html.fromHtml renders them. Items with quality 1 and link info show a cover-and-tag
 * layout in place of the count and summary lines.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.search.widget.EllipsizeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.android.audiobook.widget.SkinSecondaryAlphaIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerImages;

public class SingerAlbumAdapter extends AbstractKGAdapter<SingerAlbum> {
    private DelegateFragment fragment;
    /**
     * Taken from the fragment once in the constructor, so every row inflates with the fragment's
     * layout inflater.
     */
    private LayoutInflater inflater;
    private Listener listener;
    private String keyword;
    private boolean useHighlight = false;

    public SingerAlbumAdapter(DelegateFragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
        inflater = this.fragment.getLayoutInflater();
    }

    public void setUseHighlight(boolean useHighlight) {
        this.useHighlight = useHighlight;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Setup that does not depend on the item, such as the default icon and the alpha
            // settings, runs only here and stays on the reused view.
            convertView = inflater.inflate(R.layout.ccb, parent, false);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.j84);
            holder.ellipsizeLayout = (EllipsizeLayout) convertView.findViewById(R.id.iwt);
            holder.bookLayout = (LinearLayout) convertView.findViewById(R.id.lur);
            holder.cover = (CircleImageView) convertView.findViewById(R.id.do4);
            holder.tagText = (TextView) convertView.findViewById(R.id.lus);
            holder.nameText = (TextView) convertView.findViewById(R.id.gpt);
            holder.includedText = (TextView) convertView.findViewById(R.id.lut);
            holder.icon = (ImageView) convertView.findViewById(com.tencent.talvarix.R.id.icon);
            holder.icon.setImageResource(R.drawable.f3d);
            holder.countText = (SkinSecondaryAlphaIconText) convertView.findViewById(R.id.j88);
            // Both counts keep full alpha when pressed.
            holder.countText.setPressAlpha(1.0f);
            holder.playCountText = (SkinSecondaryAlphaIconText) convertView.findViewById(R.id.j87);
            holder.playCountText.setPressAlpha(1.0f);
            // Only the play count's icon alpha is lowered, to 0.6.
            holder.playCountText.setIconAlpha(0.6f);
            holder.tagMixLayout = (BookTagMixLayout) convertView.findViewById(R.id.gk6);
            holder.descText = (TextView) convertView.findViewById(R.id.luq);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position outside mDatas, or a null item, returns the view unchanged, so it keeps
        // whatever the last bind put in it.
        if (mDatas != null && position < mDatas.size()) {
            SingerAlbum item = getItem(position);
            if (item != null) {
                int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
                int highlightColor = item.getHighlightColor();
                // The album text is HTML with the highlight colour written as a decimal integer.
                // When the skin headline colour differs, every occurrence of that number is
                // rewritten; for example, highlight -16776961 and headline -16777216 turn each
                // "-16776961" into "-16777216".
                String tmpStr = item.getAlbumChar().toString();
                if (primaryColor != highlightColor) {
                    tmpStr = tmpStr.replaceAll(String.valueOf(highlightColor), String.valueOf(primaryColor));
                }
                // A non-blank remark is trimmed and appended in brackets after the colour rewrite,
                // so the remark text itself is not rewritten.
                if (item.getRemark() != null && !TextUtils.isEmpty(item.getRemark().trim())) {
                    tmpStr += "(" + item.getRemark().trim() + ")";
                }

                holder.nameText.setText(Html.fromHtml(tmpStr));
                tmpStr = item.getSingerChar().toString();
                if (primaryColor != highlightColor) {
                    tmpStr = tmpStr.replaceAll(String.valueOf(highlightColor), String.valueOf(primaryColor));
                }
                holder.descText.setText(Html.fromHtml(tmpStr));
                // The summary is read only when the share URL is non-empty; otherwise it stays
                // empty and, outside the quality-1 path, the included line is hidden.
                String summary = "";
                if (!TextUtils.isEmpty(item.getShareUrl())) {
                    summary = item.getSummary().toString();
                }
                // Quality 1 with link info hides the count row and the included line and shows the
                // book layout; a quality-1 item with no link info changes none of these views.
                if(item.getQuality() == 1){
                    SingerImages imagesItem = item.getLinkInfo();
                    if(imagesItem != null){
                        PlayerUtils.hideViews(holder.ellipsizeLayout);
                        PlayerUtils.hideViews(holder.includedText);
                        PlayerUtils.showViews(holder.bookLayout);
                        holder.tagText.setText(imagesItem.getCoverUrl());
                        // The cover border is the skin's primary text colour at 8% alpha; Glide
                        // shows the same drawable while loading and on error.
                        holder.cover.setBorderColor(SkinColorUtils.applyAlpha(fragment.getResources().getColor(R.color.skin_primary_text), 0.08f));
                        com.bumptech.glide.Glide.with(fragment).load(imagesItem.getAvatarUrl()).error(R.drawable.f82).placeholder(R.drawable.f82).fitCenter().crossFade()
                                .into(holder.cover);
                    }
                }else {
                    PlayerUtils.showViews(holder.ellipsizeLayout);
                    PlayerUtils.showViews(holder.includedText);
                    // The song count is formatted into the R.string.e0 pattern, and the play count
                    // field shows getPriority through CountFormatter.
                    holder.countText.setText(String.format(fragment.getString(R.string.e0), AudioBookFormatter.formatNumber(item.getSongCount())));
                    holder.playCountText.setText(CountFormatter.formatCount(item.getPriority()));
                    if (!TextUtils.isEmpty(summary)) {
                        holder.includedText.setVisibility(View.VISIBLE);
                        // The prefix is joined to the summary after the colour rewrite, and the
                        // whole line is then parsed as HTML.
                        String str = "包含节目：";
                        if (primaryColor != highlightColor) {
                            summary = summary.replaceAll(String.valueOf(highlightColor), String.valueOf(primaryColor));
                        }

                        str += summary;
                        holder.includedText.setText(Html.fromHtml(str));

                    } else {
                        holder.includedText.setVisibility(View.GONE);
                    }
                    PlayerUtils.hideViews(holder.bookLayout);
                }

                // With no image URL, imgUrl stays empty and the icon falls back to the default
                // drawable below.
                String imgUrl = "";
                if (item.getImgUrl() != null) {
                    imgUrl = DisplayUtils.getSizedImageUrl(fragment.getContext(), item.getImgUrl(),
                            2, false);
                }
                //有声内容标签给mixtag
                AudiobookViewUtils.setBookTagMark(item.getSpecial_tag(), holder.tagMixLayout);
                // The icon's tag records the URL chosen on this bind, or an empty string when
                // there is none.
                holder.icon.setTag(imgUrl);
                if (!TextUtils.isEmpty(imgUrl)) {
                    com.bumptech.glide.Glide.with(fragment).load(imgUrl).placeholder(R.drawable.f3d).fitCenter().crossFade().into(holder.icon);
                } else {
                    holder.icon.setImageResource(R.drawable.f3d);
                }
                // The first row gets a 7dp top margin and later rows 9dp, with 9dp at the bottom
                // for all; setLayoutParams is called again so the changed margins are applied.
                if (position == 0) {
                    FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) holder.root.getLayoutParams();
                    rootParams.topMargin = DisplayUtils.dip2px(fragment.getApplicationContext(), 7f);
                    rootParams.bottomMargin = DisplayUtils.dip2px(fragment.getApplicationContext(), 9f);
                    holder.root.setLayoutParams(rootParams);
                } else {
                    FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) holder.root.getLayoutParams();
                    rootParams.topMargin = DisplayUtils.dip2px(fragment.getApplicationContext(), 9f);
                    rootParams.bottomMargin = DisplayUtils.dip2px(fragment.getApplicationContext(), 9f);
                    holder.root.setLayoutParams(rootParams);
                }

            }

        }
        return convertView;
    }

    /**
     * Has no methods; the constructor only stores an instance.
     */
    public interface Listener {
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Holds every child view found at inflation and sits in the row's tag for reuse.
     */
    class ViewHolder {
        RelativeLayout root;
        TextView nameText;
        SkinSecondaryAlphaIconText playCountText;
        SkinSecondaryAlphaIconText countText;
        TextView descText;
        BookTagMixLayout tagMixLayout;
        ImageView icon;
        EllipsizeLayout ellipsizeLayout;
        TextView includedText;
        LinearLayout bookLayout;
        CircleImageView cover;
        TextView tagText;
    }
}
