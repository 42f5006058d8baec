/*
 * Binds one user-channel row in the owner's delete list, showing a status line, a resized cover, a
 * title, a play count and an episode count. The toggle (delete) button is visible only when the
 * row's user id matches the logged-in user, and the status text comes from StatusTextHelper. The
 * AIUserData is stored as the tag of both the row and the toggle: tapping the row opens the radio
 * detail page, and tapping the toggle calls the delete-list fragment with true. Counts are parsed
 * as longs with 0 as the fallback, and parseCount also clamps negative episode counts to zero.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.usercenter.AbsAIRadioUserDeleteListFragment;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.UserItem;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.util.StatusTextHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class UserDeleteItemHolder extends AudioBookBaseViewHolder {

    private View itemView;
    private DelegateFragment fragment;
    private Context context;

    public KGCornerImageView coverView;
    public TextView titleView;
    public SkinSecondaryIconText playCountView;
    private SkinSecondaryIconText countView;
    private TextView statusView;
    private SongItemToggleBtn toggleBtn;

    private UserItem model;
    private AIUserData data;

    public UserDeleteItemHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.itemView = itemView;
        this.fragment = fragment;
        context = this.itemView.getContext();

        coverView = (KGCornerImageView) findView(R.id.emo);
        titleView = (TextView) findView(R.id.ems);
        playCountView = (SkinSecondaryIconText) findView(R.id.emv);
        countView = (SkinSecondaryIconText) findView(R.id.emw);
        toggleBtn = (SongItemToggleBtn) findView(R.id.eod);
        statusView = (TextView) findView(R.id.emr);
        // bind replaces this listener with its own anonymous one, so after the first bind the
        // toggle no longer goes through the holder's own onClick.
        toggleBtn.setOnClickListener(this);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);

        model = (UserItem) radioItem;
        // Unlike UserCollectItemHolder, there is no collect-list case, so ownership alone decides
        // whether the toggle is shown.
        toggleBtn.setVisibility(model.getUserId() ==
                UserPrefs.getUserId() ? View.VISIBLE : View.GONE);
        // Always made visible because every row in this list shows a status; the other holder does
        // not use this view.
        statusView.setVisibility(View.VISIBLE);

        data = model.getUserData();

        // The click handlers read the data back from these tags, so they act on the row as
        // currently bound.
        itemView.setTag(data);
        toggleBtn.setTag(data);

        statusView.setText(StatusTextHelper.getStatusText(data.getStatus()));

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
        // A play count that is not a number is parsed with 0 as the fallback, so it displays as
        // zero.
        AudiobookViewUtils.setCountTextLong(StringUtils.parseLong(data.getPlay_count(), 0L),
                playCountView);

        countView.setVisibility(View.VISIBLE);
        // The count is clamped to zero or more by parseCount before formatting, then the suffix
        // "集" is added.
        countView.setText(CountFormatter.formatCount(parseCount(data.getProduction_count()))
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
                // Passes true to onDeleteClick, where UserCollectItemHolder and OpusCardHolder
                // pass false.
                if (fragment instanceof AbsAIRadioUserDeleteListFragment) {
                    ((AbsAIRadioUserDeleteListFragment) fragment).onDeleteClick(v, true);
                }
            }
        });
    }

    /**
     * Parses the text with 0 as the fallback and turns negative results into 0: "12" gives 12,
     * "-5" gives 0, and text that is not a number gives the fallback 0.
     */
    private long parseCount(String count) {
        long c = StringUtils.parseLong(count, 0L);
        return c >= 0 ? c : 0;
    }
}
