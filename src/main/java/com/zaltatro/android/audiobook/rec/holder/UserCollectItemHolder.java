/*
 * Binds one user-channel row, with a resized cover, a title, a play count and an episode count,
 * used both in collect lists and in lists where the owner may delete rows. bind first decides
 * whether the toggle (delete) button is shown: it is always hidden in a collect list, and
 * elsewhere it is shown only when the row's user id matches the logged-in user. The AIUserData is
 * stored as the tag of both the row and the toggle, and the click handlers read it from there. A
 * tap on the row opens the radio detail page; a tap on the toggle asks a delete-list fragment to
 * delete the row.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserCollectListFragment;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserDeleteListFragment;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.UserItem;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class UserCollectItemHolder extends AudioBookBaseViewHolder {

    private View itemView;
    private DelegateFragment fragment;
    private Context context;

    public KGCornerImageView coverView;
    public TextView titleView;
    public SkinSecondaryIconText playCountView;
    private SkinSecondaryIconText countView;
    private SongItemToggleBtn toggleBtn;

    private UserItem model;
    private AIUserData data;
    /**
     * Set on every bind from the host fragment's type; its effect on screen is the toggle's
     * visibility.
     */
    private boolean isCollectList = false;

    public UserCollectItemHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.itemView = itemView;
        this.fragment = fragment;
        context = this.itemView.getContext();

        coverView = (KGCornerImageView) findView(R.id.emo);
        titleView = (TextView) findView(R.id.ems);
        playCountView = (SkinSecondaryIconText) findView(R.id.emv);
        countView = (SkinSecondaryIconText) findView(R.id.emw);
        toggleBtn = (SongItemToggleBtn) findView(R.id.eod);
        // bind replaces this listener with its own anonymous one, so after the first bind the
        // holder's own onClick no longer handles the toggle.
        toggleBtn.setOnClickListener(this);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);

        model = (UserItem) radioItem;
        if (fragment instanceof AbsAIRadioUserCollectListFragment) {
            isCollectList = true;
            // Collect lists never offer the toggle, even for the viewer's own items.
            toggleBtn.setVisibility(View.GONE);
        } else {
            isCollectList = false;
            toggleBtn.setVisibility(model.getUserId() ==
                    UserPrefs.getUserId() ? View.VISIBLE : View.GONE);
        }

        data = model.getUserData();

        // Both views carry this bind's data, so their click handlers act on the row as currently
        // bound.
        itemView.setTag(data);
        toggleBtn.setTag(data);

        String cover = data.getImg_url();
        // Only a non-null URL is rewritten to the resized form; a null cover is handed to Glide
        // unchanged.
        if (cover != null) {
            cover = DisplayUtils.getResizedImageUrl(KGCommonApplication.getContext(), cover, 3, false);
        }
        Glide.with(context)
                .load(cover)
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(coverView);
        titleView.setText(data.getTitle());
        // An empty suffix is passed, so only the formatted play count appears.
        AudiobookViewUtils.setPlayCountText(AudioBookFormatter.parseCount(data.getPlay_count()),
                "", playCountView);

        // Made visible on every bind, so a recycled row shows the count even if something else hid
        // it.
        countView.setVisibility(View.VISIBLE);
        // Math.abs turns a negative parsed count into a positive one, for example -12 is shown as
        // "12集".
        countView.setText(Math.abs(AudioBookFormatter.parseCount(data.getProduction_count()))
                + "集");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Reads the data from the row's tag instead of the field, giving the value stored
                // by the latest bind.
                AiRadioNavigator.startRadioDetailFromUserData(
                        fragment,
                        (AIUserData) itemView.getTag());
                StatisticsReporter.onTrace(EasyTraceKeys.AI_RADIO_USER_ITEM_CLICK);
            }
        });

        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Passes false to onDeleteClick; taps in other fragment types are only recorded.
                if (fragment instanceof AbsAIRadioUserDeleteListFragment) {
                    ((AbsAIRadioUserDeleteListFragment) fragment).onDeleteClick(v, false);
                }
            }
        });
    }
}
