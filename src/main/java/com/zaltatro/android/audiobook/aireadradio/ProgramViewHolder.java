/*
 * Binds one program to a search result row: a cover image loaded with Glide, the album name, and
 * the item's keyword line with the search keyword colored. The adapter's refresh call goes to
 * bindData, which fills the views found once in the constructor.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.ProgramDataList;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ProgramViewHolder extends KGRecyclerView.ViewHolder {

    private View itemView;
    private Context context;

    private KGCornerImageView coverView;
    private TextView albumNameView;
    private TextView keywordView;
    private DelegateFragment fragment;
    /**
     * Search keyword used for highlighting; it is fixed for the holder's lifetime and may be null
     * or empty, which turns highlighting off.
     */
    private String keyword;

    private LinearLayout keywordLayout;

    @Override
    public void refresh(Object obj, int pos) {
        bindData((ProgramDataList) obj, pos);
    }

    public ProgramViewHolder(View itemView, ViewGroup mParent, DelegateFragment fm, String keyword) {
        super(itemView);
        this.itemView = itemView;
        context = itemView.getContext();
        this.keyword = keyword;
        fragment = fm;
        keywordLayout = (LinearLayout) itemView.findViewById(R.id.lue);
        coverView = (KGCornerImageView) itemView.findViewById(com.tencent.talvarix.R.id.icon);
        albumNameView = (TextView) itemView.findViewById(R.id.gpt);
        keywordView = (TextView) itemView.findViewById(R.id.luf);
    }

    public void bindData(ProgramDataList data, final int pos) {
        // Calls the base refresh directly, since this class's refresh would re-enter bindData.
        super.refresh(data, pos);

        String coverUrl = data.getSizable_cover();
        // Only a non-null URL is reformatted into a sized cover address; the placeholder shows
        // while Glide loads.
        if (coverUrl != null) {
            coverUrl = DisplayUtils.formatSizableCover(KGCommonApplication.getContext(), coverUrl, 3, false);
        }
        com.bumptech.glide.Glide.with(context).load(coverUrl).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(coverView);

        albumNameView.setText(data.getAlbum_name());

        if (TextUtils.isEmpty(data.getKeyword())) {
            // INVISIBLE rather than GONE keeps the row's space, so rows without a keyword stay the
            // same height.
            keywordLayout.setVisibility(View.INVISIBLE);
        } else {
            keywordLayout.setVisibility(View.VISIBLE);

            // Highlight the first occurrence of the search keyword
            if (!TextUtils.isEmpty(data.getKeyword()) && !TextUtils.isEmpty(keyword) && data.getKeyword().contains(keyword)) {
                SpannableString spannable = new SpannableString(data.getKeyword());
                // Matching is case-sensitive. Example: the keyword line "bedtime story" with the
                // search "time" gives indexOf 3, so characters 3 to 7 take the headline color.
                spannable.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), data.getKeyword().indexOf(keyword), data.getKeyword().indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                keywordView.setText(spannable);
            } else {
                // When the search keyword is empty or not in the line, the line is shown without
                // color.
                keywordView.setText(data.getKeyword() == null ? "" : data.getKeyword());
            }
        }
    }

}
