/*
 * Binds one concert to a single inflated card: initViews looks up the cover, text and status
 * views, and bindSection or bindConcert fills them. The status area shows either a custom price
 * text with an optional label drawable, or the concert's status text with an icon chosen by status
 * code. bindSection also attaches the section's click listener and sets a 15dp bottom padding,
 * while applyTopPadding replaces all padding with an 18dp top padding alone. Calling
 * applyTopPadding after bindSection therefore drops the bottom gap.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.netmusic.bills.drawable.LabelDrawable;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerConcertSectionItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * 近期演唱会适配器
 */
public class SingerConcertAdapter extends AbsIntroHolder {

    private RoundedImageView cover;
    private TextView titleView;
    private TextView timeView;
    private TextView venueView;
    private TextView statusView;
    private ImageView statusIcon;

    public SingerConcertAdapter(DelegateFragment delegate) {
        super(delegate, R.layout.cga);
    }

    @Override
    protected void initViews() {
        super.initViews();
        cover = (RoundedImageView) findView(R.id.m41);
        titleView = (TextView) findView(R.id.m42);
        timeView = (TextView) findView(R.id.m43);
        venueView = (TextView) findView(R.id.m44);
        statusView = (TextView) findView(R.id.m45);
        statusIcon = (ImageView) findView(R.id.m46);
    }

    public void bindSection(final SingerConcertSectionItem section) {
        bindConcert(section.concert);
        // songItemContent comes from AbsIntroHolder, so the whole card shares the section's click
        // listener.
        songItemContent.setOnClickListener(section.getClickListener());
        songItemContent.setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 15f));

    }

    public void bindConcert(ConcertInfo concert) {
        titleView.setText(concert.getTitle());
        timeView.setText("时间：" + concert.getTime());
        venueView.setText("场馆：" + concert.getVenue());
        // Fake bold makes the status text heavier without switching to a bold typeface.
        statusView.getPaint().setFakeBoldText(true);

        com.bumptech.glide.Glide.with(getContext())
                .load(concert.getImageUrl())
                .placeholder(R.drawable.ecq)
                .into(cover);

        // The icon width wraps its drawable, so label drawables of different widths fit.
        ViewGroup.LayoutParams layoutParams = statusIcon.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusIcon.setLayoutParams(layoutParams);

        // A custom status replaces the code-based logic: non-empty text gets "起" appended, so
        // "380" shows as "380起", and empty text shows "待定".
        if (concert.hasCustomStatus()) {
            String price = concert.getCustomStatusText();
            if (!StringUtils.isEmpty(price)) {
                statusView.setText(price + "起");
            } else {
                statusView.setText("待定");
            }
            statusIcon.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(concert.getCustomStatusIcon())) {
                int innerGap = DisplayUtil.dip2px(getContext(), 5f);
                statusView.setCompoundDrawablePadding(innerGap);
                // The label drawable is built from the icon text and bounded to its own intrinsic
                // size before it is set.
                LabelDrawable drawable = new LabelDrawable(getContext(), concert.getCustomStatusIcon());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusIcon.setImageDrawable(drawable);
            }
        } else {
            // The status text is shown first, then code 1 overrides it with "待定"; codes 2, 3 or 4,
            // and -1 select an icon. Code 0 or any other code leaves res at 0, and
            // setImageResource(0) clears the image.
            statusView.setText(concert.getStatusText());
            int res = 0;
            switch (concert.getStatus()) {
                case 1:
                    statusView.setText("待定");
                    break;
                case 2:
                    res = R.drawable.c7c;
                    break;
                case 3:
                case 4:
                    res = R.drawable.c7d;
                    break;
                case -1:
                    res = R.drawable.c7e;
                    break;
                case 0:
                default:
            }
            statusIcon.setImageResource(res);
        }
    }

    public void applyTopPadding() {
        songItemContent.setPadding(0, DisplayUtil.dip2px(getContext(), 18f), 0, 0);
    }
}
