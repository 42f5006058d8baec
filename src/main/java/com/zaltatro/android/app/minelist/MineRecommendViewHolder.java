/*
 * Binds a recommended playlist row: its name, a cover loaded with Glide from a resized URL, and a
 * subtitle. The subtitle shows only when a valid user is logged in and the item has show text.
 * When that text contains 》 after its first character, the part from the last 》 onward is also
 * passed to SymbolTextView as end text.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineRecommendViewHolder extends KGRecyclerView.ViewHolder {

    private TextView nameText;
    private SymbolTextView descText;
    private LinearLayout subtitleRow;
    private Context context;
    private ImageView cover;

    public MineRecommendViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        this.cover = (ImageView) itemView.findViewById(R.id.cv_);
        this.nameText = (TextView) itemView.findViewById(R.id.cv3);
        this.descText = (SymbolTextView) itemView.findViewById(R.id.iel);
        subtitleRow = (LinearLayout) itemView.findViewById(R.id.iek);
        descText.setCanAlpha(false);
    }

    public void bindItem(com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest.RecPlaylistItem item, int pos) {
        // The row is tagged with the item and the cover with the original, unresized image URL, so
        // other code can read them back from the views.
        itemView.setTag(item);
        nameText.setText(item.name);
        // Loading uses the resized URL. The placeholder drawable shows during the load, and the
        // error drawable shows if the load fails.
        String url = DisplayUtils.resizeImageUrl(context, item.imgUrl, 3, false);
        com.bumptech.glide.Glide.with(context).load(url).placeholder(R.drawable.f0a)
                .error(R.drawable.f07).into(cover);
        cover.setTag(item.imgUrl);
        if (!TextUtils.isEmpty(item.show) && com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
            subtitleRow.setVisibility(View.VISIBLE);
            String suffix = "》";
            String show = item.show;
            int lastIndex = show.lastIndexOf(suffix);
            // An index of -1 means no 》, and 0 means it is the first character; both cases set
            // plain text only. For a 10-character show string with 》 at index 9, the end text is
            // just "》".
            if (lastIndex <= 0) {
                descText.setText(show);
            } else {
                String endText = item.show.substring(lastIndex);
                descText.setText(show);
                descText.setEndText(endText);
                descText.requestLayout();
            }
        } else {
            // With no user or no show text, the default description is still set, but the whole
            // subtitle row is hidden.
            descText.setText("根据你的听歌口味推荐");
            subtitleRow.setVisibility(View.GONE);
        }
        // The colour is taken from the current skin on every bind, after the text has been set.
        int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        descText.setTextColor(color);
    }

    @Override
    public void refresh(Object o, int pos) {
        // Unchecked cast: any item bound here must be a RecPlaylistItem.
        bindItem((com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest.RecPlaylistItem) o, pos);
    }

}
