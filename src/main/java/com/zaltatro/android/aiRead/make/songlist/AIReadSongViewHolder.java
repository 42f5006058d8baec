/*
 * Shows one song row with a cover icon, title, singer and action button, and sends taps to
 * TryListenController. The three-argument refresh, which the adapter uses, runs bindSongWithTag:
 * the row whose song key equals the current tag gets a different cover and a visible action
 * button. The two-argument refresh runs bindSong, which instead dims the titles of disabled songs.
 * Both bind methods store the song as a view tag, and the click listeners read it back from there,
 * so a click acts on the song bound last.
 */
package com.zaltatro.android.aiRead.make.songlist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.TryListenController;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AIReadSongViewHolder extends KGRecyclerView.ViewHolder {
    public ImageView coverView;
    public TextView titleView;
    public TextView subtitleView;

    private final TextView actionView;
    /**
     * Computed once for all rows from the application context; 20dp is 60px at density 3.
     */
    private static final int itemTopMargin = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 20.0F);

    public AIReadSongViewHolder(View itemView) {
        super(itemView);
        this.coverView = itemView.findViewById(R.id.az6);
        this.titleView = itemView.findViewById(R.id.dn3);
        this.subtitleView = itemView.findViewById(R.id.djh);
        this.actionView = itemView.findViewById(R.id.e0s);
        // The listener fields are initialized before this constructor body runs, so neither
        // listener is null when it is attached.
        this.actionView.setOnClickListener(actionClickListener);
        itemView.setOnClickListener(itemClickListener);
    }

    public void bindSong(KGSong song, int position) {
        // The base refresh runs even for a null song; only the text and colour updates are
        // skipped.
        super.refresh(song, position);
        if (song == null) {
            return;
        }
        // A disabled song keeps its row but shows its title in the secondary text colour.
        if (ShareSongHelper.isSongDisabled(song)) {
            this.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        } else {
            this.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
        this.titleView.setText(song.getSongName());
        this.subtitleView.setText(song.getSingerName());
        this.itemView.setTag(song);
    }

    /**
     * 绑定歌曲数据
     */
    public void bindSongWithTag(KGSong song, int position, Object tag) {
        super.refresh(song, position, tag);
        String songTag = String.valueOf(tag);
        if (song == null) {
            return;
        }
        this.titleView.setText(song.getSongName());
        this.subtitleView.setText(song.getSingerName());

        // A song key that equals the current tag gives the highlighted cover and shows the action
        // button; every other row hides it.
        if (isTagMatch(song.getSongKey(), songTag)) {
            this.coverView.setImageResource(R.drawable.c48);
            this.actionView.setVisibility(View.VISIBLE);
        } else {
            this.coverView.setImageResource(R.drawable.c49);
            this.actionView.setVisibility(View.GONE);
        }
        this.itemView.setTag(song);
        // The action button needs its own tag because its click handler reads the song from the
        // button, not from the row.
        this.actionView.setTag(song);
        ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
        // The cast assumes the row is laid out by a RecyclerView; any other parent's params would
        // throw here.
        RecyclerView.LayoutParams recyclerViewLp = (RecyclerView.LayoutParams) layoutParams;
        // Only the first row gets the top gap. The reset to 0 matters because holders are
        // recycled, and one that once showed row 0 would keep the margin.
        if (position == 0) {
            recyclerViewLp.topMargin = itemTopMargin;
        } else {
            recyclerViewLp.topMargin = 0;
        }
        this.itemView.setLayoutParams(recyclerViewLp);
    }

    private boolean isTagMatch(String songTag, String currentTag) {
        // An empty or null current tag never matches, so no row is highlighted.
        return !TextUtils.isEmpty(currentTag) && currentTag.equals(songTag);
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so the click is still handled.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleActionClick(v);
        }

        void handleActionClick(View v) {
            KGSong song = (KGSong) v.getTag();
            TryListenController.getInstance().dispatchSong(song);
            StatisticsReporter.onEvent(EasyTraceKeys.SONG_ACTION_CLICK);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleItemClick(v);
        }

        void handleItemClick(View v) {
            KGSong song = (KGSong) v.getTag();
            // The row tag is null if no song has been bound yet, and then the tap does nothing.
            if (song == null) {
                return;
            }
            TryListenController.getInstance().scheduleTryListen(song);
        }
    };

    @Override
    public void refresh(Object object, int position) {
        bindSong((KGSong) object, position);
    }

    @Override
    public void refresh(Object object, int position, Object tag) {
        bindSongWithTag((KGSong) object, position, tag);
    }
}
