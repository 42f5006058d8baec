/*
 * Feeds a RecyclerView with SingerProgram cards. setPrograms copies the given list into the
 * adapter's own list, which getItemCount and bindHolder read from. bindHolder loads the cover,
 * fills the title, label, count and episode text, sizes the card from measured placeholder text,
 * and stores the program as the root view's tag. A tap on the root view goes through onClick,
 * which records the click, and then onItemClick, which reads the tag to open that program's album
 * and report a statistics event.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudioBookTextUtils;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播的其他有声电台
 */
public class SingerProgramAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * setPrograms clears and refills this list in place and never replaces the reference, so
     * getPrograms returns the live list the adapter binds from.
     */
    private List<SingerProgram> programs = new ArrayList<>();
    private DelegateFragment fragment;
    /**
     * These are the widest strings expected. bindHolder measures them so that every card reserves
     * the same text width, whatever its actual numbers are.
     */
    private String placeholderCount = "0000万";
    private String placeholderCollect = "0000万集";

    private int horizontalPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(),15);
    private int lastItemMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(),15);
    /**
     * The lower bound for the measured text width, in pixels, converted from 106 dp.
     */
    int minItemWidth = DisplayUtils.dp2px(106);

    public SingerProgramAdapter(DelegateFragment delegateFragment) {
        this.fragment = delegateFragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProgramViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setPrograms(List<SingerProgram> newData) {
        prepareData();

        List<SingerProgram> oldData = programs;
        // Returning when the same list comes back matters: clearing programs and then adding from
        // that same list would leave it empty. Passing null just clears the list.
        if (oldData == newData) {
            return;
        }
        programs.clear();
        if (newData != null) {
            programs.addAll(newData);
        }
    }

    public List<SingerProgram> getPrograms() {
        return programs;
    }

    protected void prepareData() {
        DataChecks.check();
    }

    public ProgramViewHolder createHolder(ViewGroup parent, int viewType) {
        View result = LayoutInflater.from(fragment.getContext()).inflate(R.layout.b9n, parent, false);
        return new ProgramViewHolder(result);
    }

    public void bindHolder(ProgramViewHolder holder, int realPos) {
        SingerProgram program = programs.get(realPos);
        // A null entry returns before any view is touched.
        if (program == null) {
            return;
        }
        String url = program.getImgUrl();
        if (url == null) {
            url = "";
        } else {
            url = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false);
        }
        Glide.with(fragment).load(url).placeholder(R.drawable.f3d).into(holder.coverImage);
        // The program is stored as the tag so the single shared listener, this adapter, can tell
        // which card was tapped.
        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(program);
        String tagName = AudioBookTextUtils.getLabelText(program.getLabel());

        // Both branches set visibility, because a reused holder may still have the tag hidden or
        // shown from an earlier program.
        if (TextUtils.isEmpty(tagName)) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(tagName);
        }

        AudiobookViewUtils.setBookTagMark(program.getSpecial_tag(), holder.bookTagLayout);

        holder.titleText.setText(program.getName());
        AudiobookViewUtils.setCountText(program.getPriority(), holder.countText);

        holder.episodeText.setText(AudioBookFormatter.formatCount(program.getSongCount()) + "集");
        Drawable countDrawable = fragment.getContext().getResources().getDrawable(R.drawable.ehw);
        Drawable episodeDrawable = fragment.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.kg_longaudio_chapter_icon);

        // The width is the first placeholder measured with the episode paint, plus the second
        // measured with the count paint, plus twice the compound padding, plus 20 dp and both icon
        // widths. For example, at density 2 this gives 60 + 72 + 8 + 40 + 24 + 24 = 228 px. That
        // is above the 212 px floor, so the card becomes 228 + 150 = 378 px wide.
        int textWidth = (int) holder.episodeText.getPaint().measureText(placeholderCount)
                + (int) holder.countText.getPaint().measureText(placeholderCollect) + holder.countText.getCompoundDrawablePadding() * 2
                + DisplayUtils.dp2px(20)+countDrawable.getIntrinsicWidth()+episodeDrawable.getIntrinsicWidth();
        textWidth = textWidth >= minItemWidth ? textWidth : minItemWidth;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.width = textWidth + DisplayUtils.dp2px(75);

        // Only the last card gets a 15 dp right margin. Every other card is reset to zero so a
        // recycled holder does not carry the last card's margin along.
        if (realPos == getItemCount() - 1) {
            params.setMargins(0, 0, lastItemMargin, 0);

        } else {
            params.setMargins(0, 0, 0, 0);
        }
        holder.itemView.setLayoutParams(params);
    }

    public void onItemClick(View v) {
        // A view without a SingerProgram tag is ignored.
        SingerProgram tag = (SingerProgram) v.getTag();
        if (tag != null) {
            AlbumLauncher.openSingerAlbum(fragment,tag);

            // The reported event carries the program id as text and a path that ends with the
            // program name.
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SINGER_OTHER_PROGRAM_CLICK).setIvar1(tag.getId()+"").setFo("/有声电台/相似tab/主播其他电台/"+tag.getName()));

        }
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private LinearLayout tagContainer;
        private RelativeLayout priceContainer;
        private KGCornerImageView coverImage;
        private TextView titleText;
        private TextView tagText;
        private TextView countText;
        private TextView episodeText;
        private BookTagMixLayout bookTagLayout;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.h09);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.emu);
            priceContainer = (RelativeLayout) itemView.findViewById(R.id.emp);
            coverImage = (KGCornerImageView) itemView.findViewById(R.id.emo);
            titleText = (TextView) itemView.findViewById(R.id.ems);
            tagText = (TextView) itemView.findViewById(R.id.emt);
            countText = (TextView) itemView.findViewById(R.id.emv);
            episodeText = (TextView) itemView.findViewById(R.id.emw);
            bookTagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public void onClick(View v) {
        // trackClick failures are swallowed, so the album still opens.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        onItemClick(v);
    }
}
