/*
 * Screen-wide popup that drops below an anchor view and shows tab items in a flexbox RecyclerView
 * above a background that fades in. Showing sizes the window to the space below the anchor, caps
 * the list container, then starts the enter animation and fades. Tapping the background runs the
 * exit animation, and the window is dismissed only when that animation ends. The skin is applied
 * after first layout, after the enter animation and on updateSkin calls, and the items are rebound
 * each time.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.zaltatro.android.app.eq.widget.flexbox.FlexboxLayoutManager;
import com.zaltatro.android.app.tabting.adapter2.SwipeTabAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.RoundedSkinMainFrameLayout;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class SwipeTabPopup extends PopupWindow implements SkinAware {

    private Context context;
    private View backgroundView;
    private RoundedSkinMainFrameLayout contentLayout;
    private View contentContainer;
    private RecyclerView recyclerView;
    private SwipeTabAdapter adapter;

    private int itemInterval;
    private int adapterType;
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * initViews runs here, so the adapter, views and animations exist before any setter or show
     * call.
     */
    SwipeTabPopup(Context context, int type, SwipeTabAdapter.OnItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.adapterType = type;
        initViews(clickListener);
    }

    /**
     * The popup stays on screen until exitAnimation ends, and only then does its listener call
     * dismiss().
     */
    public void dismissWithAnimation() {
        contentLayout.clearAnimation();
        contentLayout.startAnimation(exitAnimation);
        animateFade(false);
    }

    public void setItems(List<SwipeTabView.TabItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void addItem(SwipeTabView.TabItem item) {
        if (adapter != null) {
            adapter.addItem(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The item decoration reads itemInterval on each layout, so a data-set change re-applies the
     * new spacing.
     */
    public void setItemInterval(int interval) {
        this.itemInterval = interval;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(SwipeTabAdapter.OnItemClickListener clickListener) {
        itemInterval = context.getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_item_default_interval);
        View content = LayoutInflater.from(context).inflate(R.layout.kg_x_flexible_popup_swipe_tab_window_layout, null);
        backgroundView = content.findViewById(R.id.popup_bg);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                dismissWithAnimation();
            }

            @Override
            public void onClick(View view) {
                // A failure in click reporting is swallowed so that it can never block dismissal.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable t) {
                }
                handleClick(view);
            }
        });
        // The background and list start fully transparent, and animateFade(true) brings them to
        // full opacity.
        backgroundView.setAlpha(0.0f);

        contentLayout = (RoundedSkinMainFrameLayout) content.findViewById(R.id.recycler_view_layout);
        contentLayout.setCornerRadii(0, 0, DisplayUtils.dpToPx(15.0f), DisplayUtils.dpToPx(15.0f));
        contentLayout.setUseScreenLocation(true);
        // Skinning is deferred to the message queue so it runs after the layout is inflated and
        // posted.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                updateSkin();
            }
        });
        contentContainer = content.findViewById(R.id.recycler_view_layout_container);

        recyclerView = (RecyclerView) content.findViewById(R.id.popup_recycler_view);
        recyclerView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin), 0, 0, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets itemInterval of space on its right and 16.5 dp below it.
                outRect.right = itemInterval;
                outRect.bottom = DisplayUtils.dpToPx(16.5f);
            }
        });
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context, 0, 1);
        flexboxLayoutManager.k(0);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAlpha(0.0f);

        adapter = new SwipeTabAdapter(adapterType);
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);

        setContentView(content);
        // Width is the full screen. Window animations are turned off because the view animations
        // below handle entry and exit.
        setWidth(DisplayUtils.getScreenWidth(context));
        setBackgroundDrawable(null);
        setAnimationStyle(0);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.top_popup_in);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The skin is reapplied once the content has finished sliding in.
                updateSkin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.top_popup_out);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SwipeTabPopup.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showWithAnimation() {
        contentLayout.clearAnimation();
        contentLayout.startAnimation(enterAnimation);
        animateFade(true);
    }


    /**
     * Background and list fade together over 250 ms in either direction.
     */
    private void animateFade(boolean isIn) {
        backgroundView.animate().alpha(isIn ? 1.0f : 0.0f)
                .setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        recyclerView.animate().alpha(isIn ? 1.0f : 0.0f)
                .setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    private void adjustHeight(int top) {
        double screenHeight = DisplayUtils.getScreenHeight(context);
        // Example: on a 1920 px screen with the anchor top at 300, the container height is 1280 -
        // 300 = 980. An anchor below two-thirds of the screen clamps it to 0.
        int height = (int) (screenHeight * 2.0 / 3.0);
        height -= top;
        height = Math.max(height, 0);
        contentContainer.getLayoutParams().height = height;
        contentContainer.requestLayout();
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int screenHeight = DisplayUtils.getScreenHeight(context);
        // The height of the root's android.R.id.content view is used, falling back to the screen
        // height when that view is absent.
        int contentHeight = anchor.getRootView().findViewById(android.R.id.content) != null ? anchor.getRootView().findViewById(android.R.id.content).getHeight() : screenHeight;

        // The window fills the space below the anchor. Example: content 1800, anchor top 300,
        // anchor height 120 gives 1380.
        setHeight(contentHeight - location[1] - anchor.getHeight());
        // The container cap uses the anchor's top, not its bottom.
        adjustHeight(location[1]);
        // Sizes are set before showing, and the animation starts after the window is attached.
        super.showAsDropDown(anchor);
        showWithAnimation();
    }

    @Override
    public void updateSkin() {
        if (contentLayout != null) {
            // The default and pure-colour skins get a plain white background, while other skins
            // enable and refresh the skin background.
            if (SkinUtils.isDefaultSkin() || SkinUtils.isPureColorSkin()) {
                contentLayout.disableSkinBackground();
                contentLayout.setBackgroundColor(Color.WHITE);
            } else {
                contentLayout.enableSkinBackground();
                contentLayout.refreshSkin();
            }
        }
        if (adapter != null) {
            // Items are rebound so that they pick up the current skin.
            adapter.notifyDataSetChanged();
        }
    }
}
