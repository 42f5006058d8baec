/*
 * Builds a rounded card that shows an album name beside a subscribe button, with a content area
 * and a left info group that callers can reach through getters. Construction inflates the layout,
 * looks up its children and then sizes margins, text and button for narrow or normal screens.
 * Every size change redraws the card background as a vertical fade, because the gradient depends
 * on the measured height. updateAlbum moves the button to the album's selected state, queues a
 * new-chapter count update for the current user and posts a ProgramInfo event on the default
 * EventBus.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.longaudio.entity.AlbumInfo;
import com.zaltatro.android.app.player.longaudio.widget.TopAlbumOperationButton;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.event.ProgramInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

public class TopAlbumView extends LinearLayout {

    private TextView albumNameTv;
    private TopAlbumOperationButton topAlbumButton;
    private View separatorView;
    private LinearLayout contentLayout;
    private ViewGroup infoLeftLayout;
    private PlayerFragment playerFragment;
    /**
     * Radius of the button's background layers, 14dp. The card background uses the larger 20dp
     * CORNER_RADIUS below.
     */
    private int cornerRadiusPx = DisplayUtil.dip2px(KGCommonApplication.getContext(), 14f);
    public static final float CORNER_RADIUS = DisplayUtils.dpToPx(20f);
    /**
     * RoundRectShape reads these as x/y radius pairs, one pair per corner, clockwise from top
     * left, so all four corners round by 20dp.
     */
    private final float[] cornerRadii = new float[]{
            CORNER_RADIUS, CORNER_RADIUS,     // top left
            CORNER_RADIUS, CORNER_RADIUS,     // top right
            CORNER_RADIUS, CORNER_RADIUS,     // bottom right
            CORNER_RADIUS, CORNER_RADIUS      // bottom left
    };

    /**
     * Returns this so the call can be chained onto the view after lookup.
     */
    public TopAlbumView setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        return this;
    }

    public TextView getPlayerAlbumNameTv() {
        return albumNameTv;
    }

    public ViewGroup getInfoLeftLayout() {
        return infoLeftLayout;
    }

    public TopAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the layout must be inflated before initViews can find children, and
     * adjustLayoutParams dereferences the fields that initViews fills.
     */
    public TopAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.c6t, this, true);
        // The root does not take clicks itself; clicks reach the content layout and the button
        // through the listeners set below.
        setClickable(false);
        initViews();
        adjustLayoutParams();
    }

    /**
     * Because of the short-circuit, super is never called while disabled, so no child sees the
     * event, and returning false leaves it unconsumed for the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //不可用状态下不处理事件
        return isEnabled() && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change because the shader's end point is the measured height at
        // creation time. The fill is white at 6% alpha.
        setBackground(createGradientBackground(SkinColorUtils.applyAlpha(Color.WHITE, 0.06f)));
    }

    private void initViews() {
        albumNameTv = findViewById(R.id.lhn);
        topAlbumButton = findViewById(R.id.lho);
        separatorView = findViewById(R.id.lhp);
        contentLayout = findViewById(R.id.lhl);
        infoLeftLayout = findViewById(R.id.lhm);
    }

    /**
     * Narrow screens get smaller margins and a shorter, narrower button but 14dp text instead of
     * 13dp. The bottom margin copies the right margin, giving 8dp or 10dp. Setting the params
     * again afterwards applies the changed values.
     */
    private void adjustLayoutParams() {
        LinearLayout.LayoutParams contentLayoutLp = (LayoutParams) contentLayout.getLayoutParams();
        LinearLayout.LayoutParams topAlbumButtonLp = (LayoutParams) topAlbumButton.getLayoutParams();
        if (RecDisplayUtil.isNarrowScreen()) {
            contentLayoutLp.leftMargin = DisplayUtils.dpToPx(8.5f);
            contentLayoutLp.rightMargin = DisplayUtils.dpToPx(8);
            contentLayoutLp.bottomMargin = contentLayoutLp.rightMargin;
            albumNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            topAlbumButtonLp.height = DisplayUtils.dpToPx(24);
            topAlbumButton.setMinimumWidth(DisplayUtils.dpToPx(69));
        } else {
            contentLayoutLp.leftMargin = DisplayUtils.dpToPx(15);
            contentLayoutLp.rightMargin = DisplayUtils.dpToPx(10);
            contentLayoutLp.bottomMargin = contentLayoutLp.rightMargin;
            albumNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            topAlbumButtonLp.height = DisplayUtils.dpToPx(28);
            topAlbumButton.setMinimumWidth(DisplayUtils.dpToPx(79));
        }
        contentLayout.setLayoutParams(contentLayoutLp);
        topAlbumButton.setLayoutParams(topAlbumButtonLp);
    }

    public void setTopAlbumClickListener(OnClickListener listener) {
        topAlbumButton.setOnBtnClickListener(listener);
    }

    public void setContentViewClickListener(OnClickListener onClickListener) {
        contentLayout.setOnClickListener(onClickListener);
    }

    /**
     * Both the follow-database call and the event take the album id narrowed to int and the
     * album's song count as the chapter total. The database call is asynchronous, so the event may
     * be posted before it finishes.
     */
    public void updateAlbum(AlbumInfo albumInfo) {
        topAlbumButton.setSubscribed(albumInfo.isSelected);
        ProgramFollowDb.updateNewChapterCountAsync((int) albumInfo.getAlbumId(), UserPrefs.getValidUserId(), albumInfo.getSongCount());
        EventBus.getDefault().post(new ProgramInfo("update_other_program", albumInfo.getSongCount(), (int) albumInfo.getAlbumId()));
    }

    public void setFollowState(boolean followState) {
        topAlbumButton.setSubscribed(followState);
    }

    /**
     * LayerDrawable paints in array order, so the 20% black layer is drawn over the colour at 80%
     * alpha and darkens it. Both layers share the 14dp radius and fill the whole button.
     */
    public void setButtonBackground(int color) {
        GradientDrawable frontLayer = createRoundedDrawable(SkinColorUtils.applyAlpha(color, 0.8f));
        GradientDrawable backLayer = createRoundedDrawable(getResources().getColor(com.zaltatro.common.R.color.black_20));

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{frontLayer, backLayer});
        topAlbumButton.setBackground(layerDrawable);
    }

    /**
     * The fill is transparent from the top down to 70% of the height, then fades to the given
     * colour at the bottom. For example, at a height of 100px it is clear until 70px and reaches
     * full colour at 100px. CLAMP holds the end colours beyond that range.
     */
    private ShapeDrawable createGradientBackground(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(
                new RoundRectShape(cornerRadii, null, null)
        );

        int[] colors = {0, 0, color};
        float[] positions = {0f, 0.70f, 1f};
        Shader shader = new LinearGradient(
                0, 0, 0, getMeasuredHeight(), colors, positions, Shader.TileMode.CLAMP);

        shapeDrawable.getPaint().setShader(shader);
        return shapeDrawable;
    }

    private GradientDrawable createRoundedDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadiusPx);
        return drawable;
    }
}
