/*
 * A full-screen overlay that drops a panel of function items from the top over a dimming mask, and
 * dismisses itself on an outside touch, the close button or an item tap. Callers register a
 * FuncViewListener, pass the items to setupView and then call showIn with a root container.
 * dismiss acts only after showIn has stored that root. Items are laid out five per row by a grid
 * manager whose spacing comes from GridSpacingDecoration, and the inner adapter and holder fill
 * each cell. The nightMode flag, set once in initView, chooses between flat drawables and
 * skin-derived ones for the panel and for each item's icon backing, and an item tap is reported to
 * the listener only after the dismiss animation has removed the overlay.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;
import com.zaltatro.common.widget.RoundedBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommentTopFuncView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives item clicks and dismissal; while it is null, item taps neither dismiss nor report.
     */
    FuncViewListener listener;
    /**
     * True when the current skin is the default, solid-colour or simple skin; then the panel and
     * item backings use fixed colours instead of skin resources.
     */
    private boolean nightMode = true;
    private View maskView;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private KgDataRecylerView recyclerView;
    private SkinBasicTransIconBtn closeButton;
    private ViewGroup parentView;

    public CommentTopFuncView(Context context) {
        this(context, null);
    }

    public CommentTopFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentTopFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface FuncViewListener {
        void onItemClicked(View view, CommentPopupMessageItem commentPopupMessageItem);

        void onDismissed();
    }

    public void setFuncViewCallBack(FuncViewListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout into this view, picks the panel background from the skin type, sets a
     * five-column grid on the list and wires up the close button and the mask.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cn2, this, true);
        contentLayout = findViewById(R.id.mfd);
        // The double negation reduces to: nightMode is set when any of the three skin checks is
        // true.
        nightMode = !(!SkinUtils.isDefaultSkin() && !SkinUtils.isSolidColorSkin() && !SkinUtils.isSimpleSkin());

        if (this.nightMode) {
            GradientDrawable gd = DrawableUtils.createGradientDrawable(0xFFF5F5F5);
            int roundCornerPx = DisplayUtils.dpToPx(15);
            // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two bottom corners are rounded by 15dp, which suits a panel
            // hanging from the top edge.
            gd.setCornerRadii(new float[]{0, 0, 0, 0, roundCornerPx, roundCornerPx,
                    roundCornerPx, roundCornerPx});
            contentLayout.setBackground(gd);
        } else {
            Bitmap skinBitmap = SkinManager2.getInstance().getSkinBitmap(SkinResourceType.DIALOG);
            int[] size = DisplayUtils.getScreenSize(getContext());
            // The skin's dialog bitmap is scaled to the full screen width and a quarter of the
            // screen height before it is wrapped in a rounded drawable.
            Bitmap bitmap = BitmapUtil.scaleBitmap(skinBitmap, size[0], size[1] / 4);
            RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), bitmap);
            int roundCornerPx = DisplayUtils.dpToPx(15);
            drawable.setRadii(0, 0, roundCornerPx, roundCornerPx);
            contentLayout.setBackground(drawable);
        }

        headerLayout = findViewById(R.id.mfe);
        DisplayUtils.setStatusBarPadding(headerLayout, getContext(), false);

        recyclerView = findViewById(R.id.mfg);
        // The span count here and the one passed to GridSpacingDecoration must stay equal, because
        // the decoration derives each column from its own count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new GridSpacingDecoration(5));
        closeButton = findViewById(R.id.mff);
        closeButton.setSkinColorType(SkinColorType.PRIMARY_TEXT);
        maskView = findViewById(R.id.mfc);
        closeButton.setOnClickListener(this);

        // A touch going down on the mask dismisses the overlay, and every event is consumed, so it never reaches
        // the views underneath. Tracking errors are swallowed so they cannot block dismissal.
        maskView.setOnTouchListener(new View.OnTouchListener() {

            public boolean handleTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismiss(v, null);
                }
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }

                return handleTouch(v, event);
            }
        });
    }

    /**
     * Replaces the adapter on each call; a null list shows as empty because getItemCount returns 0
     * for it.
     */
    public void setupView(ArrayList<CommentPopupMessageItem> items) {
        FuncItemAdapter adapter = new FuncItemAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds this view to root so that it fills root in both dimensions, then slides the panel in
     * and fades the mask in. A null root leaves the view detached and makes later dismiss calls do
     * nothing.
     */
    public void showIn(ViewGroup root) {
        this.parentView = root;
        if (parentView != null) {
            parentView.addView(this, new ViewGroup.LayoutParams(-1, -1));
            contentLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fo));
            maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_in));
        }
    }

    /**
     * Creates one FuncItemHolder per cell from the item layout and binds each cell by position
     * into the items list; onCreateViewHolder ignores viewType, so every cell uses the same
     * layout.
     */
    class FuncItemAdapter extends RecyclerView.Adapter {

        ArrayList<CommentPopupMessageItem> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((FuncItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public FuncItemAdapter(ArrayList<CommentPopupMessageItem> items) {
            this.items = items;
        }

        public FuncItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FuncItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ic, parent, false));
        }

        public void bindItemHolder(FuncItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        class FuncItemHolder extends RecyclerView.ViewHolder {

            KGPressedInnerLinearLayout itemLayout;
            RelativeLayout badgeContainer;
            SkinBasicTransIconBtn iconView;
            TextView badgeView;
            TextView titleView;

            /**
             * Looks up the cell's child views once and gives the icon backing a 15dp rounded
             * background: a fixed colour resource in nightMode, otherwise the skin's playing-bar
             * text colour at 6% alpha.
             */
            public FuncItemHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.fa6);
                badgeContainer = itemView.findViewById(R.id.fa7);
                iconView = itemView.findViewById(R.id.fa8);
                badgeView = itemView.findViewById(R.id.fa9);
                titleView = itemView.findViewById(R.id.fa_);
                titleView.setTextColor(SkinManager2.getInstance().getSkinColor(SkinColorType.PRIMARY_TEXT));
                if (CommentTopFuncView.this.nightMode) {
                    GradientDrawable gd;
                    gd = DrawableUtils.createGradientDrawable(getContext().getResources().getColor(R.color.a63));
                    gd.setCornerRadius(DisplayUtils.dpToPx(15));
                    badgeContainer.setBackground(gd);
                } else {
                    GradientDrawable drawable;
                    drawable = DrawableUtils.createGradientDrawable(SkinColorUtils.getColorWithAlpha(SkinManager2.getInstance().getSkinColor(SkinColorType.PLAYINGBAR_PRIMARY_TEXT), 0.06f));
                    drawable.setCornerRadius(DisplayUtils.dpToPx(15));
                    badgeContainer.setBackground(drawable);
                }
            }

            /**
             * Fills a reused cell from the item at position: the icon, the title and its size, the
             * badge and its margins. It then stores the item as the tag that the click handler
             * reads back.
             */
            public void bindItem(int position) {
                final CommentPopupMessageItem item = items.get(position);
                // Holders are reused, so a visibility hidden by an earlier bind must be restored
                // before deciding again.
                iconView.setVisibility(View.VISIBLE);
                // Items where isConfigSetting is true take their icon from a URL and other items
                // use a resource id; an item with neither hides the icon with GONE, so the icon
                // takes no space.
                if (item.isConfigSetting()) {
                    if (!TextUtils.isEmpty(item.getUrlIcon())) {
                        // A weak reference lets the view be collected while the image load is
                        // still pending; in that case the callback skips the update.
                        final WeakReference iconRef = new WeakReference(iconView);
                        com.bumptech.glide.Glide.with(getContext()).load(item.getUrlIcon()).into(new com.bumptech.glide.request.target.SimpleTarget() {

                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                                applyDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource, transition);
                            }

                            public void applyDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                SkinBasicTransIconBtn iconView = (SkinBasicTransIconBtn) iconRef.get();
                                if (iconView != null) {
                                    if (resource != null) {
                                        iconView.setImageDrawable(resource);
                                        iconView.setSkinColorType(SkinColorType.COMMON_WIDGET);
                                    } else {
                                        // INVISIBLE keeps the icon's space, so the cell layout
                                        // stays the same when no image arrives.
                                        iconView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                } else if (item.getResourceIcon() > 0) {
                    iconView.setImageResource(item.getResourceIcon());
                    iconView.setSkinColorType(SkinColorType.COMMON_WIDGET);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                titleView.setText(item.getTitle());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) titleTextSize(item));
                // A badge point or any badge text shows the jw background with its text cleared; a
                // count is shown only otherwise. For example, a count of 5 shows "5" on jx, 42
                // shows "42" on jz and 150 shows "99+" on jy.
                if (item.isBadgePointShowed() || !TextUtils.isEmpty(item.getBadgeText())) {
                    PlayerUtils.setViewsVisible(true, badgeView);
                    badgeView.setText(null);
                    badgeView.setBackgroundResource(R.drawable.jw);
                } else if (item.getBadgeCount() > 0) {
                    PlayerUtils.setViewsVisible(true, badgeView);
                    int count = item.getBadgeCount();
                    if (count > 99) {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.jy);
                    } else if (count < 10) {
                        badgeView.setText(String.valueOf(count));
                        badgeView.setBackgroundResource(R.drawable.jx);
                    } else {
                        badgeView.setText(String.valueOf(count));
                        badgeView.setBackgroundResource(R.drawable.jz);
                    }
                } else {
                    PlayerUtils.setViewsVisible(false, badgeView);
                }
                // Runs after visibility is decided, because updateBadgeLayout adjusts only a
                // visible badge.
                updateBadgeLayout(item, badgeView);
                itemLayout.setTag(item);
                itemLayout.setOnClickListener(new View.OnClickListener() {

                    // The item is reported only after the dismiss animation removes the overlay,
                    // and the tag is read from the clicked view at that point.
                    public void handleItemClick(View view) {
                        if (listener != null) {
                            dismiss(view, new Runnable() {

                                @Override
                                public void run() {
                                    Object data = view.getTag();
                                    if (data != null && (data instanceof CommentPopupMessageItem)) {
                                        listener.onItemClicked(view, (CommentPopupMessageItem) data);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }

                        handleItemClick(v);
                    }
                });
            }

            /**
             * Titles longer than six characters drop from 12 to 8 dip; for example, a
             * seven-character title gets 8, and a null or empty title gets 12.
             */
            private int titleTextSize(CommentPopupMessageItem item) {
                if (item != null && !TextUtils.isEmpty(item.getTitle()) && item.getTitle().length() > 6) {
                    return 8;
                } else {
                    return 12;
                }
            }

            /**
             * Sizes and places a visible badge to match what bindItem chose. A dot is 8dp by 8dp,
             * 12dp from the top and 11dp from the right. A count wraps its content 10dp from the
             * top, with an 8dp right margin for a single digit and 5dp for two digits or "99+".
             * The badge is left unchanged if its params are not RelativeLayout params.
             */
            private void updateBadgeLayout(CommentPopupMessageItem item, TextView badge) {
                if (item != null) {
                    if (PlayerUtils.isViewVisible(badge)) {
                        RelativeLayout.LayoutParams params = null;
                        if (badge.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            params = (RelativeLayout.LayoutParams) badge.getLayoutParams();
                        }
                        if (params == null) {
                            return;
                        }
                        boolean redDotMode = item.isBadgePointShowed() || !TextUtils.isEmpty(item.getBadgeText());
                        if (redDotMode) {
                            params.topMargin = DisplayUtils.dpToPx(12);
                            params.rightMargin = DisplayUtils.dpToPx(11);
                            params.width = DisplayUtils.dpToPx(8);
                            params.height = DisplayUtils.dpToPx(8);
                        } else {
                            if (item.getBadgeCount() > 0) {
                                params.width = -2;
                                params.height = -2;
                                int count = item.getBadgeCount();
                                if (count > 99) {
                                    params.topMargin = DisplayUtils.dpToPx(10);
                                    params.rightMargin = DisplayUtils.dpToPx(5);
                                } else if (count < 10) {
                                    params.topMargin = DisplayUtils.dpToPx(10);
                                    params.rightMargin = DisplayUtils.dpToPx(8);
                                } else {
                                    params.topMargin = DisplayUtils.dpToPx(10);
                                    params.rightMargin = DisplayUtils.dpToPx(5);
                                }
                            }
                        }
                        badge.setLayoutParams(params);
                    }
                }
            }
        }


    }

    /**
     * Dismisses only for the mask and close button ids; clicks from any other view are ignored.
     */
    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.mfc || id == R.id.mff) {
            dismiss(view, null);
        }
    }

    /**
     * Slides the panel up by its own measured height and fades the mask out, both over 250ms. When
     * the mask animation ends, this view is removed from the parent and then endAction runs.
     * onDismissed fires as soon as the animations start, so it reaches the listener before the
     * removal and before endAction. The call does nothing when showIn never attached the view.
     */
    public void dismiss(View view, Runnable endAction) {
        if (parentView != null) {
            contentLayout.animate().translationY(-contentLayout.getMeasuredHeight())
                    .setDuration(250).setInterpolator(new LinearInterpolator()).start();
            maskView.animate().alpha(0).setDuration(250)
                    .setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    parentView.removeView(CommentTopFuncView.this);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Failures in click tracking are swallowed, so the close button still dismisses.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }

        handleClick(view);
    }

    /**
     * Splits the width left over after five 70dp cells so that the outer edges get
     * horizontalMargin and the gaps between cells are equal, while the left and right offsets of
     * each cell together take an equal share.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        int horizontalMargin = DisplayUtils.dpToPx(4.5f);

        int verticalMargin = DisplayUtils.dipToPx(getContext(), 12.5f);
        int spanCount;

        int itemWidth;
        int freeWidth;


        public GridSpacingDecoration(int count) {
            spanCount = count;
            itemWidth = DisplayUtils.dpToPx(70);
            // Assumes the list spans the full screen width.
            freeWidth = DisplayUtils.getScreenWidth() - itemWidth * spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int column;


            int vMargin = verticalMargin;
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int spaceWidth = freeWidth / spanCount;
            int itemSpace = (freeWidth - horizontalMargin * 2) / (spanCount - 1);
            column = position % spanCount;
            int left = column * (itemSpace - spaceWidth) + horizontalMargin;
            int right = spaceWidth - left;
            outRect.set(left, vMargin, right, vMargin);
        }
    }
}
