/*
 * Header view for a playlist expert profile. The constructor stores the fragment, the listeners
 * and the tab titles, and initViews then uses them to inflate the layout, look up its child views
 * and set up the tab strip. initViews also routes taps on the avatar, follow button, nickname and
 * click area to one shared listener. Setters fill in follow state, counts, avatar, nickname, auth
 * text, tabs and tags afterwards. setTags keeps its array in the tags field because updateSkin
 * recolors every part and then rebuilds the tag rows from it.
 */
package com.zaltatro.android.userCenter.newest;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.widget.FollowStatusView;
import com.zaltatro.android.userCenter.newest.widget.PlaylistExpertFunctionView;
import com.zaltatro.android.userCenter.newest.widget.TagTextView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleTransformation;

import java.util.ArrayList;

public class PlaylistExpertDetailHeadView extends RelativeLayout implements
        SkinAware {
    public PlaylistExpertDetailHeadView(DelegateFragment fragment,
                                        SwipeTabView.OnTabSelectedListener tabSelectedListener, View.OnClickListener clickListener,
                                        ArrayList<CharSequence> tabTitles) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.tabSelectedListener = tabSelectedListener;
        this.clickListener = clickListener;
        this.tabTitles = tabTitles;
        // Width budget for each tag row: the screen width minus 180 dp. For example, a 1080 px
        // screen at density 3 leaves 1080 - 540 = 540 px.
        this.maxRowWidth = (DisplayUtils.getScreenWidth(fragment
                .getActivity()) - DisplayUtils.dp2px(180.0f));
        initViews();
    }

    private void initViews() {
        // Inflated with no parent and attached to this layout only as the last step of initViews,
        // after every child lookup and listener has been set.
        this.rootView = LayoutInflater.from(this.fragment.getContext()).inflate(
                R.layout.c8m, null);
        this.avatarView = ((ImageView) this.rootView
                .findViewById(R.id.gcm));
        this.topContainer = this.rootView.findViewById(R.id.llm);
        this.tagRowOne = ((LinearLayout) this.rootView
                .findViewById(R.id.llq));
        this.tagRowTwo = ((LinearLayout) this.rootView
                .findViewById(R.id.llr));
        this.tagRowThree = ((LinearLayout) this.rootView
                .findViewById(R.id.lls));
        this.clickArea = this.rootView.findViewById(R.id.e7f);
        this.headerBackground = this.rootView.findViewById(R.id.llt);
        this.dividerView = this.rootView.findViewById(R.id.llu);
        this.followStatusView = ((FollowStatusView) this.rootView
                .findViewById(R.id.igv));
        this.nickNameView = ((TextView) this.rootView
                .findViewById(R.id.igw));
        this.authContainer = this.rootView.findViewById(R.id.lln);
        this.authInfoText = ((TextView) this.rootView
                .findViewById(R.id.igx));
        this.tagsContainer = this.rootView.findViewById(R.id.llp);
        this.countTextView = ((TextView) this.rootView
                .findViewById(R.id.llo));
        this.collectView = ((PlaylistExpertFunctionView) this.rootView
                .findViewById(R.id.igy));
        this.fansView = ((PlaylistExpertFunctionView) this.rootView
                .findViewById(R.id.igz));
        this.tabView = ((SwipeTabView) this.rootView
                .findViewById(R.id.dt6));
        // Each tab is given half the screen width.
        this.tabView.setCustomWidth(DisplayUtils
                .getScreenWidth(getContext()) / 2);
        this.tabView.setTabArray(this.tabTitles);
        this.tabView.setOnTabSelectedListener(this.tabSelectedListener);

        this.avatarView.setOnClickListener(this.clickListener);
        this.followStatusView.setOnClickListener(this.clickListener);
        this.nickNameView.setOnClickListener(this.clickListener);
        this.clickArea.setOnClickListener(this.clickListener);

        // Both counts show a dash until real values are set.
        setFansCount("-");
        setCollectCount("-");
        // tags is still null at this point, so the setTags call inside updateSkin hides the tag
        // container.
        updateSkin();
        addView(this.rootView);
    }

    /**
     * The hidden state uses GONE, so the follow button takes no space, and followStatus is applied
     * only when visible is true.
     */
    public void setFollowState(int followStatus, boolean visible) {
        if (!visible) {
            this.followStatusView.setVisibility(View.GONE);
            return;
        }
        this.followStatusView.setVisibility(View.VISIBLE);
        this.followStatusView.setFollowStatus(followStatus);
    }

    public void setFansCount(String count) {
        this.fansView.setContent("粉丝", count);
    }

    public void setUserAvatar(String url) {
        // Loads the URL through Glide bound to the fragment, shows a placeholder drawable until it
        // arrives, and crops the result into a circle.
        com.bumptech.glide.Glide.with(this.fragment).load(url)
                .placeholder(R.drawable.c82)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(
                        this.fragment.getActivity())}).into(this.avatarView);
    }

    public void setNickName(String name) {
        this.nickNameView.setText(name);
        // 8 and 0 are View.GONE and View.VISIBLE, so an empty or null name collapses the view.
        this.nickNameView.setVisibility(TextUtils.isEmpty(name) ? 8 : 0);
    }

    public void setCollectCount(String count) {
        this.collectView.setContent("收藏", count);
    }

    public void setAuthInfo(String authInfo) {
        // authDrawable stays null unless the marker phrase matches, so the end-drawable call below
        // also clears a badge left by an earlier call.
        Drawable authDrawable = null;
        if (TextUtils.isEmpty(authInfo)) {
            this.authContainer.setVisibility(View.GONE);
            return;
        }

        this.authContainer.setVisibility(View.VISIBLE);
        this.authInfoText.setText(authInfo);
        // When the text contains a fixed marker phrase, a fixed label replaces the text and a
        // badge drawable is shown at its end.
        if ((!TextUtils.isEmpty(authInfo)) && (authInfo.contains("歌单专家"))) {
            authDrawable = getResources().getDrawable(R.drawable.fh0);
            this.authInfoText.setText("歌单达人");
        }

        this.authInfoText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                authDrawable, null);
    }

    public void setTabList(int firstCount, int secondCount,
                           ArrayList<CharSequence> titles) {
        // The strip is shown only when both counts are positive, and showing it resets the
        // selection to the first tab; a zero or negative count on either side hides it.
        if ((firstCount > 0) && (secondCount > 0)) {
            this.tabView.setVisibility(View.VISIBLE);
            this.tabView.setTabArray(titles);
            this.tabView.setCurrentItem(0);
        } else {
            this.tabView.setVisibility(View.GONE);
        }
    }

    public void setCurrentTab(int position) {
        // Skips the update when the tab is already selected; otherwise the indicator snaps to that
        // tab with zero offset.
        if (position != this.tabView.getCurrentItem()) {

            this.tabView.setCurrentItem(position);
            this.tabView.setScrollPosition(position, 0.0F, 0);
        }
    }

    public int getCurrentItem() {
        return this.tabView.getCurrentItem();
    }

    public int getSwipeViewBottom() {
        return this.tabView.getBottom();
    }

    public void setSwipeVisible(boolean visible) {
        this.tabView.setVisibility(visible ? 0 : 8);
    }

    public void decorateTopView(ScrollFadeController controller) {
        controller.attach(this.topContainer);
    }

    public void scrollTabTo(int position, int offset, int offsetPixels) {
        this.tabView.setScrollPosition(position, offset, offsetPixels);
    }

    // lays the tags out over up to three rows, each no wider than maxRowWidth
    public void setTags(String[] tags) {
        // The array is stored before any check, null included, so that updateSkin rebuilds exactly
        // what was last passed.
        this.tags = tags;
        if ((tags != null) && (tags.length > 0)) {
            this.tagsContainer.setVisibility(View.VISIBLE);
            // All three rows are cleared and hidden first, so a row becomes visible again only if
            // it receives a tag.
            this.tagRowOne.removeAllViews();
            this.tagRowTwo.removeAllViews();
            this.tagRowThree.removeAllViews();
            this.tagRowOne.setVisibility(View.GONE);
            this.tagRowTwo.setVisibility(View.GONE);
            this.tagRowThree.setVisibility(View.GONE);
            int rowOneWidth = 0;
            int rowTwoWidth = 0;
            int rowThreeWidth = 0;
            for (int index = 0; index < tags.length; index++) {
                String tag = tags[index];
                // Null or empty entries get no view and add no width.
                if (TextUtils.isEmpty(tag))
                    continue;
                TagTextView tagView = new TagTextView(getContext());
                tagView.setText(tag);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        -2, -2);
                layoutParams.leftMargin = DisplayUtils.dp2px(2.0F);
                layoutParams.rightMargin = DisplayUtils.dp2px(2.0F);

                // The width counts the measured text, both 2 dp margins and a further 10 dp.
                int tagWidth = (int) (tagView.getPaint()
                        .measureText(tag) + layoutParams.leftMargin + layoutParams.rightMargin
                        + DisplayUtils.dp2px(10.0F));
                // The running width grows for every tag, even for tags placed in a lower row. Once
                // a tag overflows row one, no later tag returns to it, and the same holds for row
                // two.
                rowOneWidth += tagWidth;
                // A tag always goes into an empty row, even when it is wider than maxRowWidth.
                // Example with a 540 px budget and tags of 200, 250 and 150 px: row one reaches
                // 200, then 450, then 600, which exceeds 540, so the third tag starts row two at
                // 150.
                if ((rowOneWidth > this.maxRowWidth)
                        && (this.tagRowOne.getChildCount() > 0)) {
                    rowTwoWidth += tagWidth;
                    if ((rowTwoWidth > this.maxRowWidth)
                            && (this.tagRowTwo.getChildCount() > 0)) {
                        rowThreeWidth += tagWidth;
                        // Once row three holds a tag and its running width passes the budget, this
                        // tag and every later tag are dropped.
                        if ((rowThreeWidth <= this.maxRowWidth)
                                || (this.tagRowThree.getChildCount() <= 0)) {

                            this.tagRowThree.addView(tagView,
                                    layoutParams);
                            this.tagRowThree.setVisibility(View.VISIBLE);

                        }
                    } else {
                        this.tagRowTwo.addView(tagView,
                                layoutParams);
                        this.tagRowTwo.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.tagRowOne.addView(tagView,
                            layoutParams);
                    this.tagRowOne.setVisibility(View.VISIBLE);
                }
            }

        } else {
            this.tagsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSkin() {

        int primaryColor = SkinManager2.getInstance().getColor(
                SkinColorType.PRIMARY_TEXT);
        int secondaryColor = SkinManager2.getInstance().getColor(
                SkinColorType.SECONDARY_TEXT);
        int lineColor = SkinManager2.getInstance().getColor(
                SkinColorType.BOLD_LINE);
        this.nickNameView.setTextColor(primaryColor);
        // Any compound drawables on the nickname are tinted with the widget color, and mutate
        // keeps the tint from reaching other users of the same drawable.
        Drawable[] drawables = this.nickNameView.getCompoundDrawables();
        if (drawables != null) {
            for (int index = 0; index < drawables.length; index++) {
                Drawable drawable = drawables[index];
                if (drawable != null) {
                    drawable.mutate().setColorFilter(
                            SkinManager2.getInstance().getColor(
                                    SkinColorType.BASIC_WIDGET),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }
        this.countTextView.setTextColor(secondaryColor);
        this.authInfoText.setTextColor(secondaryColor);
        // Rebuilds the tag views from the stored array on every skin change.
        setTags(this.tags);
        Drawable background = this.headerBackground.getBackground();
        // Night and transparent skins paint a gradient header background opaque white (-1 is
        // 0xFFFFFFFF); other skins use the bold line color. A background that is not a
        // GradientDrawable is left unchanged.
        if ((SkinUtils.isNightSkin())
                || (SkinUtils.isTransparentSkin())) {
            if (background != null) {
                if ((background instanceof GradientDrawable))
                    ((GradientDrawable) background).setColor(-1);
            }
        } else if (background != null) {
            if ((background instanceof GradientDrawable)) {
                ((GradientDrawable) background).setColor(lineColor);
            }
        }
        this.tabView.setTabIndicatorColor(SkinManager2.getInstance()
                .getColor(SkinColorType.COMMON_WIDGET));
        this.tabView.updateSkin();
        this.dividerView.setBackgroundColor(lineColor);
        this.collectView.updateSkin();
        this.fansView.updateSkin();
        this.followStatusView.updateSkin();
    }

    /**
     * The last array passed to setTags, read back by updateSkin.
     */
    private String[] tags;
    protected DelegateFragment fragment;
    private View tagsContainer;
    private TextView authInfoText;
    private FollowStatusView followStatusView;
    private TextView nickNameView;
    private TextView countTextView;
    private PlaylistExpertFunctionView fansView;
    private PlaylistExpertFunctionView collectView;
    private ImageView avatarView;
    private View rootView;
    private View topContainer;
    private LinearLayout tagRowOne;
    private LinearLayout tagRowTwo;
    private LinearLayout tagRowThree;
    private View authContainer;
    private int maxRowWidth;
    private View clickArea;
    private View.OnClickListener clickListener;
    private View headerBackground;
    private View dividerView;
    private SwipeTabView tabView;
    private SwipeTabView.OnTabSelectedListener tabSelectedListener;
    private ArrayList<CharSequence> tabTitles;

}
