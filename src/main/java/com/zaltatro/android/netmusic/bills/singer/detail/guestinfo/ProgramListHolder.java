/*
 * Shows up to three of a singer's programs as rows taken from a container in the layout. initViews
 * collects the container's children as rows. bindPrograms binds programs to the first three rows
 * and hides rows without a program. It also hides the divider under the last shown row.
 * bindProgram fills a single row and caches its view holder on the row as a tag keyed by R.id.jpc,
 * so later binds reuse it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ProgramListInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手详情页-嘉宾信息-节目
 */
public class ProgramListHolder extends AbsIntroHolder {

    public ProgramListHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cfd);
    }

    private List<View> cellList;

    @Override
    protected void initViews() {
        super.initViews();
        ViewGroup viewGroup = (ViewGroup) findView(R.id.jpc);
        // The capacity matches the three rows bindPrograms fills.
        cellList = new ArrayList<>(3);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            cellList.add(viewGroup.getChildAt(i));
        }
    }

    public void bindPrograms(ProgramListInfo programListInfo) {
        final BillInfo.BillsResult programs = programListInfo.getProgramResult();
        // A missing, failed or empty result returns early and leaves the rows as an earlier bind
        // left them.
        if (programs == null || !programs.success || programs.programs == null) {
            return;
        }
        if (!CollectionUtils.isNotEmpty(programs.programs)) {
            return;
        }
        int programSize = programs.programs.size();
        // With 2 programs, rows 0 and 1 are bound, row 2 is hidden, and the divider of row 1 is
        // then hidden because it is the last shown row.
        int showSize = Math.min(programSize, 3);
        for (int i = 0; i < 3; i++) {
            if (i < programSize) {
                bindProgram(programs.programs.get(i), cellList.get(i), programListInfo.getListener());
            } else {
                bindProgram(null, cellList.get(i), programListInfo.getListener());
            }
            if (i == showSize - 1) {
                // The tag is present here because the row at showSize - 1 always has a program, so
                // bindProgram has just created or reused its holder.
                ProgramCellHolder viewHolder = (ProgramCellHolder) cellList.get(i).getTag(R.id.jpc);
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null program hides the row; otherwise the row is shown, filled with name, sized cover,
     * count text and episode count, and given a click handler that passes the program to the
     * listener.
     */
    private void bindProgram(SingerProgram program, View cellView, final ProgramClickListener listener) {
        if (program == null) {
            cellView.setVisibility(View.GONE);
            return;
        }
        cellView.setVisibility(View.VISIBLE);
        ProgramCellHolder cellHolder;
        // The holder is built once per row view and stored as a tag, so findViewById runs only on
        // the first bind of that row.
        if (cellView.getTag(R.id.jpc) == null) {
            cellHolder = new ProgramCellHolder(cellView);
            cellView.setTag(R.id.jpc, cellHolder);
        } else {
            cellHolder = (ProgramCellHolder) cellView.getTag(R.id.jpc);
        }
        // The divider is shown again on every bind, because an earlier bind may have hidden it
        // when this row was last.
        cellHolder.dividerView.setVisibility(View.VISIBLE);

        cellHolder.titleText.setText(program.getName());

        String imgUrl = program.getImgUrl();
        if (imgUrl != null) {
            // The sizing helper is only called with a non-null URL.
            imgUrl = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), imgUrl, 3, false);
        } else {
            imgUrl = "";
        }
        Glide.with(getContext())
                .load(imgUrl)
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(cellHolder.coverImage);
        AudiobookViewUtils.setCountText(program.getPriority(), cellHolder.durationText);
        cellHolder.tagText.setVisibility(View.VISIBLE);
        AudiobookViewUtils.setEpisodeCountText(program.getSongCount(), cellHolder.tagText);

        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                listener.onProgramClick(program);
            }
        });
    }

    public interface ProgramClickListener {
        void onProgramClick(SingerProgram program);
    }

    /**
     * tagLayout is hidden once when the holder is built, and no bind here shows it again.
     */
    private static class ProgramCellHolder {

        private ImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private TextView durationText;
        private View dividerView;
        private TextView tagText;
        private BookTagMixLayout tagLayout;

        public ProgramCellHolder(View cellView) {
            coverImage = cellView.findViewById(R.id.gpl);
            titleText = cellView.findViewById(R.id.gpt);
            subtitleText = cellView.findViewById(R.id.ixa);
            durationText = cellView.findViewById(R.id.gpu);
            tagText = cellView.findViewById(R.id.emw);
            tagLayout = cellView.findViewById(R.id.gk6);
            tagLayout.setVisibility(View.GONE);
            dividerView = cellView.findViewById(R.id.m18);
        }

    }

}
