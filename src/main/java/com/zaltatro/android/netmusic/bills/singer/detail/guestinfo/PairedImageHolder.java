/*
 * Binds a row of image cells, one per entry of a status page, and forwards cell clicks to a
 * listener carried by the bound item. The constructor collects the cells as the children of one
 * container in the inflated layout. bindImages then walks those cells in order. Each cell that has
 * an entry is sized to half the screen width as a 16:9 cover, given its image and nickname, and
 * given a click handler. Cells beyond the entry count are made invisible.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.UserSingerItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;

import java.util.ArrayList;

/**
 * 歌手详情页-嘉宾信息-双列图片
 */
public class PairedImageHolder extends AbsIntroHolder {

    /**
     * songItemContent is usable here because the superclass constructor has already inflated the
     * layout; each child of the container becomes one cell, so the child count fixes how many
     * images can show.
     */
    public PairedImageHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cfe);
        ViewGroup viewGroup = songItemContent.findViewById(R.id.m17);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            cells.add(new ImageCellHolder(viewGroup.getChildAt(i)));
        }
    }

    /**
     * Although declared below the constructor, this initializer runs right after super(...)
     * returns and before the constructor body adds cells.
     */
    private ArrayList<ImageCellHolder> cells = new ArrayList<>();

    public void bindImages(UserSingerItem item) {
        final StatusPage statusPage = item.userInfo;
        final ImageItemClickListener listener = item.userStat;
        // Only page index 1 with at least one group is drawn; on any other input the method
        // returns and the cells keep whatever an earlier bind left in them.
        if (statusPage == null || statusPage.pageIndex != 1 || statusPage.groups == null || statusPage.groups.isEmpty()) {
            return;
        }
        int imgCount = statusPage.groups.size();
        int cellSize = cells.size();
        for (int i = 0; i < cellSize; i++) {
            final ImageCellHolder cellHolder = cells.get(i);
            if (i >= imgCount) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so a single image stays
                // in its column instead of stretching across the row.
                cellHolder.itemView.setVisibility(View.INVISIBLE);
                continue;
            }
            cellHolder.itemView.setVisibility(View.VISIBLE);
            final UserInfoDetail userDetail = statusPage.groups.get(i);
            cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tracking failures are swallowed so that the listener call below still
                        // runs.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (listener != null) {
                        listener.onItemClick(userDetail);
                    }
                }
            });
            //大小需要单独设置
            int width = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 15) * 2 - DisplayUtils.dip2px(getContext(), 9)) / 2;
            // Width is the screen minus 15dp on each side and a 9dp gap, halved; at 1080px and
            // density 3 that is (1080 - 45*2 - 27) / 2 = 481, giving a height of 481*9/16 = 270.
            int height = width * 9 / 16;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // New RelativeLayout params replace those set in XML, so any positioning rules on the
            // cover are dropped and only the computed size applies.
            cellHolder.coverImage.setLayoutParams(layoutParams);
            ViewUtils.setViewSize(cellHolder.itemView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cover URL is read from the entry's city field.
            Glide.with(getContext())
                    .load(userDetail.city)
                    .placeholder(R.drawable.eyr)
                    .crossFade()
                    .into(cellHolder.coverImage);
            cellHolder.titleText.setText(userDetail.nickname);
        }
    }

    private static class ImageCellHolder {

        private View itemView;
        private ImageView coverImage;
        private TextView titleText;

        public ImageCellHolder(View cellView) {
            itemView = cellView;
            coverImage = cellView.findViewById(R.id.il6);
            titleText = cellView.findViewById(R.id.il7);
        }

    }

    public interface ImageItemClickListener {
        void onItemClick(UserInfoDetail userDetail);
    }

}
