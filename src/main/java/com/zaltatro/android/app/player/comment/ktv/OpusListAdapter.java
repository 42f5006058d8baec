/*
 * RecyclerView adapter for a user's KTV opus entries, each row showing an album cover, name,
 * optional score badge and snippet tag, with one selected position highlighted. The adapter keeps
 * its own list, which setOpusList replaces and appendOpusList extends, each followed by a full
 * refresh. One click listener, passed in beforehand, serves all rows. Each row's content view
 * carries its adapter position as a tag so that listener can tell which row was tapped. The
 * selection is only stored, and rows reflect it after the next rebind.
 */
package com.zaltatro.android.app.player.comment.ktv;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.ktv.android.record.helper.SongScoreHelper;

import java.util.ArrayList;
import java.util.List;

public class OpusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ZoneHomeOpusInfo> opusList = new ArrayList<>();
    /**
     * Starts at 0, so the first row is selected before any call; no range check is made against
     * the list size.
     */
    private int selectedPosition = 0;
    private View.OnClickListener itemClickListener;

    public OpusListAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isSelectedPosition(int position) {
        return selectedPosition == position;
    }

    /**
     * Only stores the value; callers must trigger a rebind for rows to show the change.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OpusViewHolder holder = createItemHolder(parent, viewType);
        return holder;
    }

    /**
     * The holder constructor reads itemClickListener, so setItemClickListener must run before rows
     * are created; a listener set later never reaches existing holders.
     */
    public OpusViewHolder createItemHolder(ViewGroup parent, int viewType) {
        OpusViewHolder holder = new OpusViewHolder(LayoutInflater.from(context).inflate(R.layout.b5a, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OpusViewHolder)holder, position);
    }

    public void bindItem(OpusViewHolder holder, int position) {
        ZoneHomeOpusInfo opusInfo = opusList.get(position);
        // Null entries, or entries without base info, are skipped, leaving whatever a recycled row
        // showed before.
        if(opusInfo == null || opusInfo.getBaseInfo() == null){
            return;
        }
        // With no cover url no load is started, so a recycled row can keep an older cover.
        if(!TextUtils.isEmpty(opusInfo.getAlbumnURL())){
            Glide.with(context).load(opusInfo.getAlbumnURL()).dontAnimate().placeholder(R.drawable.eo6).into(holder.albumCover);
        }
        holder.opusName.setText(opusInfo.getKtvOpusName());
        if (!TextUtils.isEmpty(opusInfo.getBaseInfo().getScore())) {
            holder.scoreBadge.setVisibility(View.VISIBLE);
            // decryptAverageScore fills sortAndScore[0] besides returning the score array, and
            // score[0] together with that string picks the badge icon.
            String[] sortAndScore = new String[1];
            float[] score = SongScoreHelper.decryptAverageScore(opusInfo.getBaseInfo().getScore(), sortAndScore);
            holder.scoreBadge.setImageResource(SongScoreHelper.getLevelForSmallIconRest(score[0], sortAndScore[0]));
        } else {
            holder.scoreBadge.setVisibility(View.GONE);
        }
        // Only an isSnippet value of exactly 1 shows the tag.
        if (1 == opusInfo.getBaseInfo().getIsSnippet()) {
            holder.snippetTag.setVisibility(View.VISIBLE);
        } else {
            holder.snippetTag.setVisibility(View.GONE);
        }
        holder.contentView.setSelected(position == selectedPosition);
        // Full opacity needs both the selected position and extField 1; a selected row with
        // another extField is still marked selected but drawn at 0.7.
        if (position == selectedPosition && opusInfo.getExtField() == 1) {
            holder.contentView.setAlpha(1.0f);
        } else {
            holder.contentView.setAlpha(0.7f);
        }
        // The position at bind time, read back by the shared click listener.
        holder.contentView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return opusList == null ? 0 : opusList.size();
    }

    class OpusViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView albumCover;
        ImageView scoreBadge;
        TextView opusName;
        TextView snippetTag;
        View contentView;

        public OpusViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(R.id.ftc);
            albumCover = (ImageView) itemView.findViewById(R.id.i2m);
            scoreBadge = (ImageView) itemView.findViewById(R.id.i2q);
            opusName = (TextView) itemView.findViewById(R.id.i2p);
            snippetTag = (TextView) itemView.findViewById(R.id.iz7);
            // The snippet tag's orange rounded background, 3dp corners, is built in code for each
            // holder.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(0xFFFF9119);
            drawable.setCornerRadius(DisplayUtils.dipToPx(3));
            snippetTag.setBackgroundDrawable(drawable);
            contentView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * When the adapter already holds a list, the entries are copied into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    public void setOpusList(List<ZoneHomeOpusInfo> opusList) {
        if (this.opusList != null) {
            this.opusList.clear();
            this.opusList.addAll(opusList);
        } else {
            this.opusList = opusList;
        }
        notifyDataSetChanged();
    }

    public List<ZoneHomeOpusInfo> getOpusList() {
        return opusList;
    }

    /**
     * A null list is ignored; otherwise entries are added after the existing ones.
     */
    public void appendOpusList(List<ZoneHomeOpusInfo> opusList) {
        if(opusList == null){
            return;
        }
        this.opusList.addAll(opusList);
        notifyDataSetChanged();
    }
}
