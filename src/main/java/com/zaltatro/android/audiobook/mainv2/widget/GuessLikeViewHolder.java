/*
 * Fills one list row from a GuessLikeListAdapter item and its AudioGuessItemLikeData value: cover,
 * album name, an intro shown only when non-empty, play count and audio total. bind attaches the
 * click listener to itemRoot, then keeps the cast item and its data in fields that the click path
 * reads later. A tap is recorded with DataCollector in onClick, after which onItemClicked opens
 * the album detail page and reports the click through NavClickUtils.clickVipTab.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.entity.AudioGuessItemLikeData;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.GuessLikeListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DisplayUtils;

public class GuessLikeViewHolder extends AudioBookBaseViewHolder<RadioItem> {
    private View itemRoot;
    private ImageView coverView;
    private TextView albumNameView;
    private TextView introView;
    private TextView playTimesView;
    private TextView audioTotalView;
    private GuessLikeListAdapter item;
    private AudioGuessItemLikeData data;

    private BookTagMixLayout tagLayout;

    public GuessLikeViewHolder(View itemView,
                               DelegateFragment fragment) {
        super(itemView, fragment);
        // Looked up with itemView.findViewById rather than findView; this is the view that
        // receives the click listener in bind.
        itemRoot = itemView.findViewById(R.id.h09);
        coverView = (ImageView) findView(R.id.emo);
        albumNameView = (TextView) findView(R.id.ems);
        introView = (TextView) findView(R.id.emt);
        playTimesView = (TextView) findView(R.id.emv);
        audioTotalView = (TextView) findView(R.id.emw);

        tagLayout = (BookTagMixLayout) findView(R.id.gk6);
        tagLayout.setVisibility(View.GONE);

        ((SkinSecondaryIconText) playTimesView).setPressAlpha(1f);
        ((SkinSecondaryIconText) audioTotalView).setPressAlpha(1f);
    }

    /**
     * Runs the base click handling, opens the album detail for the data's album id, then reports
     * the click with the adapter's item and source path. Requires bind to have set item and data.
     */
    public void onItemClicked(View view) {
        super.onClick(view);
        // Appending "" passes the source path on as a String; unlike the album row, no category
        // name is added.
        AudioBookNavigator.openAlbumDetailWithReplaceSource(this.fragment,
                data.getAlbum_id(), fragment.getSourcePath() + "");
        NavClickUtils.clickVipTab(item.getItem(),fragment.getSourcePath());
    }

    @Override
    public void bind(RadioItem contentItemData, int position) {
        super.bind(contentItemData, position);
        // The listener goes on itemRoot rather than on itemView itself.
        itemRoot.setOnClickListener(this);
        // Throws ClassCastException for any other RadioItem subtype, so only GuessLikeListAdapter
        // items may be bound here.
        item = (GuessLikeListAdapter) contentItemData;
        data = item.getValue();
        albumNameView.setText(data.getAlbum_name());

        String coverLink = data.getSizable_cover();

        // A null link skips getSizedImageUrl and is replaced before loading.
        if (coverLink == null) {
            coverLink = "";
        } else {
            coverLink = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(),coverLink, 3, false);
        }

        // Glide bound to the fragment follows its lifecycle; loading into the same view replaces
        // any request left by a recycled row.
        Glide.with(this.fragment).load(coverLink).placeholder(R.drawable.f3d).into(coverView);

        String intro = data.getValidIntro();
        // Both branches set visibility so a recycled row cannot keep the previous item's state.
        if (TextUtils.isEmpty(intro)) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setVisibility(View.VISIBLE);
            introView.setText(intro);
        }
        AudiobookViewUtils.setCountTextFromString(data.getPlay_times(), playTimesView);
        String audioCountText = AudioBookFormatter.formatCount(data.getAudio_total()) + "";
        audioTotalView.setText(audioCountText);
    }

    @Override
    public void onClick(View v) {
        // Swallowing any Throwable here keeps navigation working when click recording fails.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }

        onItemClicked(v);
    }
}
