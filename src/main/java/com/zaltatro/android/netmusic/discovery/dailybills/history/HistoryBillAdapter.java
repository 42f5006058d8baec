/*
 * Binds a list of history daily-recommendation bills into recycled rows, each showing a date
 * title, a cover, an action icon and the first two song names. getView reuses a row's
 * BillViewHolder through the view tag and passes bind a flag that decides whether the icon is
 * clickable. The flag is true for the first row, or for any row when
 * DailyBillsPurchaseGuide.isNotVip() is false. Taps on the icon go to the single
 * OnBillClickListener set on the adapter, which the holder reads from the outer instance at click
 * time, so a listener set after binding still gets clicks.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.history;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPurchaseGuide;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.HistoryBillsProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class HistoryBillAdapter extends AbstractKGAdapter<HistoryBillsProtocol.BillItem> {

    /**
     * Used to inflate rows and for Glide loads, and kept for the adapter's lifetime.
     */
    private Context context;
    private OnBillClickListener listener;

    public HistoryBillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        // A row is inflated and its holder stored as the tag only once; later calls reuse both, so
        // bind must reset every view it changes.
        if (convertView == null) {
            convertView = inflateItemView(parent);
            holder = new BillViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }
        // The first row is always bound as unlocked. With three rows and isNotVip() true, position
        // 0 gets true while positions 1 and 2 get false.
        holder.bind(context, getItem(position), position == 0 || !DailyBillsPurchaseGuide.isNotVip());
        return convertView;
    }

    private View inflateItemView(ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row its layout params from the list
        // without adding it here.
        return LayoutInflater.from(context).inflate(R.layout.l8, parent, false);
    }

    /**
     * Caches the six child views of one row, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    class BillViewHolder {

        ImageView cover;
        TextView title;
        TextView subtitle;
        ImageView actionIcon;
        TextView firstSongName;
        TextView secondSongName;

        public BillViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.ayf);
            title = (TextView) view.findViewById(R.id.fd6);
            subtitle = (TextView) view.findViewById(R.id.fd7);
            actionIcon = (ImageView) view.findViewById(R.id.fd8);
            firstSongName = (TextView) view.findViewById(R.id.fd9);
            secondSongName = (TextView) view.findViewById(R.id.fd_);
        }

        public void bind(Context context, final HistoryBillsProtocol.BillItem item, boolean isVip) {
            // A null item leaves the reused views showing whatever they held before.
            if (item == null) {
                return;
            }
            title.setText(item.getFormattedDate());
            subtitle.setText(" 推荐歌单");
            if (isVip) {
                // A positive like count picks one drawable and shows it untinted. Zero, or the
                // default -1, picks the other drawable and tints it with the skin's widget color.
                actionIcon.setImageResource(item.likeCount > 0 ? R.drawable.fio : R.drawable.fje);
                if (item.likeCount > 0) {
                    actionIcon.clearColorFilter();
                } else {
                    actionIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
                }
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                            // click tracking must not break the click itself
                        }
                        // listener is read when the tap happens, not when the row is bound.
                        if (listener != null) {
                            listener.onBillClick(item);
                        }
                    }
                });
                // Enlarges the icon's hit area by 10dp, converted to pixels, on every side.
                int dimen = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F);
                MiddlePageFragment.expandTouchArea(actionIcon, dimen, dimen, dimen, dimen);
            } else {
                actionIcon.setImageResource(R.drawable.dwn);
                actionIcon.clearColorFilter();
                // Clearing the listener and the filter matters because a reused row may still
                // carry the unlocked state of an earlier position.
                actionIcon.setOnClickListener(null);
            }
            // Names are blanked first, so a row reused for an item with fewer than two songs shows
            // no stale titles.
            firstSongName.setText("");
            secondSongName.setText("");

            // The cover comes from the first song with a non-empty image URL other than the
            // literal "album", then from the second song. With no usable URL, or fewer than two
            // songs, the default drawable is shown. For example, if song0's URL is "album" and
            // song1 has a real URL, song1's image loads.
            if (item.songs != null && item.songs.size() >= 2) {
                KGSong song0 = item.songs.get(0);
                KGSong song1 = item.songs.get(1);
                if (song0 != null && !TextUtils.isEmpty(song0.getImageUrl()) && !"album".equals(song0.getImageUrl())) {
                    Glide.with(context).load(song0.getImageUrl()).placeholder(R.drawable.cm_).fallback(R.drawable.cm_).into(cover);
                } else if (song1 != null && !TextUtils.isEmpty(song1.getImageUrl()) && !"album".equals(song1.getImageUrl())) {
                    Glide.with(context).load(song1.getImageUrl()).placeholder(R.drawable.cm_).fallback(R.drawable.cm_).into(cover);
                } else {
                    cover.setBackgroundResource(R.drawable.cm_);
                    Glide.with(context).load(R.drawable.cm_).into(cover);
                }
                if (song0 != null) {
                    firstSongName.setText(song0.getDisplayName());
                }
                if (song1 != null) {
                    secondSongName.setText(song1.getDisplayName());
                }
            } else {
                cover.setBackgroundResource(R.drawable.cm_);
                Glide.with(context).load(R.drawable.cm_).into(cover);
            }
        }
    }

    public void setOnBillClickListener(OnBillClickListener listener) {
        this.listener = listener;
    }

    public interface OnBillClickListener {
        void onBillClick(HistoryBillsProtocol.BillItem item);
    }
}
