/*
 * Builds the header of a post-success guide page: a business view that reports clicks to
 * statistics and listens to the shared business manager, followed by an inflated action button
 * that opens the post records. initHeaderView sets the order. It creates the business view and the
 * action button first, then stacks both in a vertical container that becomes the recycler view's
 * header. The button's left-to-right gradient comes from skin colors and is rebuilt on every skin
 * change, so it follows the current theme.
 */
package com.zaltatro.android.mymusic.playlist.postguide;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessManager;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.DisplayUtils;

@FragmentId(id = 284271543)
public class PlaylistPostReviewGuideSubFragment extends PlaylistPostGuideSubFragment {

    private View inflatedView;
    private View actionButton;

    @Override
    protected void initBusinessView() {
        // Created only once. The fragment registers itself with the manager and asks it to refresh
        // state for this source tag, so later calls reuse the same view and do not register again.
        if (businessView == null) {
            businessView = new PlaylistBusinessView(this, getSourceTag(), "自建歌单投稿成功页");
            businessView.setOnBusinessViewClickCallback(new PlaylistBusinessView.OnBusinessClickListener() {
                @Override
                public void onBusinessClicked(String businessName, int pos) {
                    PostGuideStatistics.trackPostAction(PlaylistPostReviewGuideSubFragment.this,entranceSource,businessName,pos);
                }
            });
            PlaylistBusinessManager.getInstance().addListener(this);
            PlaylistBusinessManager.getInstance().refreshState(getSourceTag());
        }
    }

    private void initActionButton() {
        // Inflation happens only on the first call, but the button lookup, the click listener and
        // the background below run on every call.
        if (inflatedView == null) {
            inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.bc2, null);
        }

        // Read from the fragment arguments, so arguments must be set; the flag chooses which
        // record screen the button opens.
        boolean isFromPostRecord = getArguments().getBoolean("BUNDLE_KEY_IS_FROM_POST_RECORD");
        actionButton = inflatedView.findViewById(R.id.jdo);
        actionButton.setOnClickListener(v -> {
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
                // click tracking must not block the click itself
            }
            if (isFromPostRecord) {
                PostRecordHelper.openRecordFromRecent(v,this,"歌单投稿成功页");
            } else {
                PostRecordHelper.openRecord(v,this,"歌单投稿成功页");
            }
            PostGuideStatistics.trackViewMyPosts(this);
        });
        // Needs actionButton to be assigned above, since the gradient is set directly on it.
        applyGradientBackground();
    }

    @Override
    protected void initHeaderView() {

        initBusinessView();
        initActionButton();

        if (headerContainer == null) {
            headerContainer = new LinearLayout(getContext());
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    ,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // the business view's corner radius depends on the skin mode and is taken off the margin
        layoutParams.topMargin = DisplayUtils.dp2px(10.0f)
                -(SkinUtils.isNightMode()? PlaylistBusinessView.ROUND_RADIUS_LARGE
                : PlaylistBusinessView.ROUND_RADIUS_SMALL);
        // Bottom margin copies the reduced top margin, so the spacing above and below the business
        // view is the same.
        layoutParams.bottomMargin = layoutParams.topMargin;
        if (businessView != null) {
            headerContainer.addView(businessView, layoutParams);
        }

        if (inflatedView != null) {
            headerContainer.addView(inflatedView);
        }

        // The container is attached as a header only here, after both children have been added to
        // it.
        recyclerView.addHeaderView(headerContainer);
    }

    private void applyGradientBackground() {
        // Both skin colors are read at call time, so a later call after a theme change repaints
        // the button with the new theme.
        int gradientColor = SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR);
        int widgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        int[] colors = {gradientColor, widgetColor};
        GradientDrawable gradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        // 18 dp is converted to pixels, so the rounded ends keep the same physical size on every
        // screen density.
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(18.0f));
        actionButton.setBackground(gradientDrawable);
    }

    @Override
    public void onSkinAllChanged() {
        // The parent handles its own skin update first, then the button gradient is rebuilt from
        // the new colors.
        super.onSkinAllChanged();
        applyGradientBackground();
    }

    @Override
    public void onEventMainThread(IdCountPair msg) {
        super.onEventMainThread(msg);
    }

    @Override
    public void onEventMainThread(ProgressRecord msg) {
        super.onEventMainThread(msg);
    }

    @Override
    public void hideNewTip() {
        newTip.setVisibility(View.GONE);
    }

    @Override
    public void hideTryTip() {
        tryTip.setVisibility(View.GONE);
    }

    @Override
    public void hideByteTip() {
        byteTip.setVisibility(View.GONE);
    }

    @Override
    public boolean canShowGuide() {
        // Returns true unconditionally, so this page always allows the guide to be shown.
        return true;
    }
}
