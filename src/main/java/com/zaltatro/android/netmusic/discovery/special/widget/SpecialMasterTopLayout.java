/*
 * Shows a sized top banner with up to three user avatars for a ranking view contract. Views are
 * inflated once during construction. showRankList sizes the banner to the screen, loads each
 * avatar with Glide into the slot of the same index, and reports an exposure event. That event's
 * label is built from the prefix given to setFo, so setFo must come first for the label to carry
 * it.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.discovery.special.master.protocol.SpecialMasterRankProtocol;
import com.zaltatro.android.netmusic.discovery.special.master.rank.SpecialMasterRankContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

public class SpecialMasterTopLayout extends LinearLayout implements SpecialMasterRankContract.View2 {

    private View rootView;
    private ImageView topBanner;
    private ImageView rankImage1;
    private ImageView rankImage2;
    private ImageView rankImage3;
    /**
     * Slot order follows rank order: index 0 takes the first list entry.
     */
    private ArrayList<ImageView> rankImages;

    private String titlePrefix;

    public SpecialMasterTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpecialMasterTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true the layout is added under this view and the call returns this
        // view, so rootView is this.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bbr, this, true);

        topBanner = rootView.findViewById(R.id.jcr);

        rankImage1 = rootView.findViewById(R.id.gkf);
        rankImage2 = rootView.findViewById(R.id.gke);
        rankImage3 = rootView.findViewById(R.id.gkd);
        rankImages = new ArrayList<>(3);
        rankImages.add(rankImage1);
        rankImages.add(rankImage2);
        rankImages.add(rankImage3);
    }

    @Override
    public void showRankList(List<SpecialMasterRankProtocol.SpecialMasterRankEntity.UserAvatarInfo> list) {
        // A null or empty list returns early and leaves visibility and slots as they were.
        if (!CollectionUtils.isNotEmpty(list))
            return;

        // 布局
        setupBannerSize();
        setVisibility(View.VISIBLE);

        // Entries beyond three are ignored. With two entries only slots 0 and 1 are touched, and
        // slot 2 keeps its previous visibility.
        final int count = Math.min(3, list.size());
        for (int i = 0; i < count; i++) {
            SpecialMasterRankProtocol.SpecialMasterRankEntity.UserAvatarInfo userAvatarInfo = list.get(i);
            // A null entry leaves its slot untouched, and later entries still go to their own
            // index.
            if (userAvatarInfo == null) continue;

            final String userAvatar = userAvatarInfo.getUserAvatar();
            ImageView imageView = rankImages.get(i);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(userAvatar).placeholder(R.drawable.ext).into(imageView);

            // 给top3头像排版做兼容，最后一个会有边距
            if (i == count - 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.rightMargin = DisplayUtils.dpToPx(15);
                imageView.setLayoutParams(layoutParams);
            }
        }

        // 埋点进入上方达人栏
        StatisticsReporter.report(
                new EasyTraceTask(EasyTraceKeys.SPECIAL_MASTER_LIST)
                        .setFo(this.titlePrefix + "歌单达人列表")
        );
    }

    /**
     * Width is the screen width minus 15dp on each side, and height is width divided by 6.6. For
     * example, a 1080 px screen with 45 px margins gives 990 by 150.
     */
    private void setupBannerSize() {
        // 卡片袋宽度适配
        topBanner.setImageDrawable(getResources().getDrawable(com.zaltatro.common.R.drawable.kg_bg_specail_master_top3).mutate());
        final int screenWidth = DisplayUtils.getScreenWidth();
        final float margin = getContext().getResources().getDimension(com.zaltatro.common.R.dimen.kg_common_15dp);
        final float width = screenWidth - margin - margin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBanner.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) (width / (float) 6.6);
        topBanner.setLayoutParams(layoutParams);
    }

    /**
     * Used only as the start of the statistics label built in showRankList.
     */
    public void setFo(String fo) {
        this.titlePrefix = fo;
    }
}
