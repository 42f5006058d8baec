/*
 * Provides a list row that stacks a compact "normal" layout and a taller "playing" layout,
 * switching between them by animating the row height and cross-fading the two. The model field
 * holds the current mode. showNormalState and showPlayingState each cancel the other's animator
 * before starting their own, and both reuse two ValueAnimator instances. setPosition decides
 * whether a switch is animated or applied at once, for rows reused at a new position. The row also
 * exposes its child views as public fields for the adapter, and manages the comment button and its
 * count badge.
 */
package com.zaltatro.android.mymusic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayingItem extends FrameLayout implements com.zaltatro.common.skinpro.widget.SkinAware {
    /**
     * Button lookup ids; buttons[i] holds the view found for buttonIds[i], so the order of this
     * table fixes the indices used by the comment methods.
     */
    public static int buttonIds[] = {R.id.btn_fav, R.id.btn_share, com.zaltatro.android.remix.R.id.ky,
            com.zaltatro.android.remix.R.id.ku, R.id.btn_fx, R.id.btn_mv};
    public View listContainer;
    public GridView gridView;
    public View emptyLetter;
    public SongItem songItem;
    public View secondEmptyLetter;
    public SongItemToggleBtn toggleMenuButton;
    public View buttons[];
    public TextView commentCountView;//评论数量

    public PlayingTextView songTitleView;
    public KGImageView singerImage;
    public ImageView waveView;
    public CircleImageView anchorAvatar;
    private int normalHeight;
    private int playingHeight;
    private View normalView;
    private View playingView;
    private final int animDuration = 150;
    private int model = 0;//0：普通模式 1：播放状态
    private boolean isScrap = false;
    private int position = -1;
    /**
     * Both animators are created once and reconfigured on every switch rather than rebuilt.
     */
    private ValueAnimator expandAnimator = new ValueAnimator();
    private ValueAnimator collapseAnimator = new ValueAnimator();
    private boolean closeAnimation = false;

    public PlayingItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public PlayingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayingItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Target heights in pixels: 69 - 13.5 = 55.5 dp when normal and 84 - 13.5 = 70.5 dp when
        // playing, converted for the current screen density.
        normalHeight = DisplayUtils.dipToPx(getContext(), 69f - 13.5f);
        playingHeight = DisplayUtils.dipToPx(getContext(), 84f - 13.5f);
        final View root = inflate(getContext(), R.layout.kg_local_audio_list_item, null);
        addView(root);
        // AbsListView.LayoutParams(-1, -1) is MATCH_PARENT in both directions. The state methods
        // later overwrite its height with a fixed pixel value.
        setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        normalView = root.findViewById(R.id.item_normal);
        playingView = root.findViewById(R.id.item_playing);
        // The row starts in normal mode (model 0), so the playing layer is fully transparent and
        // gone.
        playingView.setAlpha(0f);
        playingView.setVisibility(View.GONE);
        // Returning true consumes every touch that reaches the playing layer, after the tracking
        // call has run and any error it throws is ignored.
        playingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable th) {
                }
                return consumeTouch(v, event);
            }

            private boolean consumeTouch(View v, MotionEvent event) {
                return true;
            }
        });//消费掉点击事件
        gridView = (GridView) root.findViewById(com.zaltatro.android.remix.R.id.fq);
        listContainer = root.findViewById(com.zaltatro.android.remix.R.id.a5k);
        emptyLetter = root.findViewById(R.id.empty_letter);
        songItem = (SongItem) root.findViewById(com.zaltatro.android.remix.R.id.fd);
        songItem.setNeedCurPlaying(true);
        songItem.setShowSmallMv(true);
        secondEmptyLetter = root.findViewById(R.id.empty_letter1);
        toggleMenuButton = (SongItemToggleBtn) root.findViewById(R.id.btn_toggle_menu_playing);
        // Lookup is by index, so buttons has the same length and order as buttonIds.
        buttons = new View[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = root.findViewById(buttonIds[i]);
        }
        waveView = (ImageView) root.findViewById(R.id.iv_wave);
        commentCountView = (TextView) root.findViewById(R.id.localmusic_song_comment_count);
        songTitleView = (PlayingTextView) root.findViewById(R.id.tv_song);
        singerImage = ((KGImageView) root.findViewById(R.id.img_singer));
        anchorAvatar = (CircleImageView) root.findViewById(R.id.fx_anchor_avatar);
    }

    /**
     * 获得当前是否为播放模式
     */
    public int getCurrModel() {
        return model;
    }

    /**
     * 记录位置，位置变化时切换状态不进行动画
     */
    public void setPosition(int position) {
        // isScrap is true when the row is bound to a different position than before. The switch
        // that follows then runs with duration 0, so a recycled row jumps to its state instead of
        // visibly animating.
        isScrap = this.position != position;
        this.position = position;
    }

    public void setCloseAnimation(boolean closeAnimation) {
        this.closeAnimation = closeAnimation;
    }

    /**
     * 设置为普通状态
     */
    public void showNormalState() {
        // Already normal: nothing to do. Repeated calls therefore never restart the animation.
        if (model == 0) {
            return;
        }
        // Cancelling the expand animator runs its cancel and end listeners, which set normalView
        // to GONE. That is why normalView is made visible again only after this cancel.
        if (expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        model = 0;
        normalView.setVisibility(View.VISIBLE);
        // With animation turned off here or globally in LocalMusicMainFragment, the final height
        // and alphas are applied in one step.
        if (closeAnimation || LocalMusicMainFragment.disableItemAnimation) {
            getLayoutParams().height = normalHeight;
            normalView.setAlpha(1f);
            playingView.setAlpha(0f);
            requestLayout();
            playingView.setVisibility(View.GONE);
            setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        } else {
            // The duration is 0 for a recycled row and 150 ms otherwise.
            collapseAnimator.setDuration(isScrap ? 0 : animDuration);
            collapseAnimator.setIntValues(playingHeight, normalHeight);
            // Listeners from the previous run are cleared; otherwise each call would stack another
            // pair on the reused animator.
            collapseAnimator.removeAllUpdateListeners();
            collapseAnimator.removeAllListeners();
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator va) {
                    // The height runs from playingHeight down to normalHeight while normalView
                    // fades in and playingView fades out. At fraction 0.5 the height is halfway
                    // and both layers have alpha 0.5.
                    int curV = ((Integer) va.getAnimatedValue()).intValue();
                    float per = va.getAnimatedFraction();
                    PlayingItem.this.getLayoutParams().height = curV;
                    PlayingItem.this.normalView.setAlpha(1f * per);
                    PlayingItem.this.playingView.setAlpha(1f - per);
                    PlayingItem.this.requestLayout();
                }
            });
            // Finished or cancelled, the playing layer is hidden and the fixed animated height is
            // replaced by fresh -1/-1 params.
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    PlayingItem.this.playingView.setVisibility(View.GONE);
                    PlayingItem.this.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                }

                public void onAnimationCancel(Animator animation) {
                    PlayingItem.this.playingView.setVisibility(View.GONE);
                    PlayingItem.this.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                }
            });
            collapseAnimator.start();
        }
    }

    /**
     * 设置为播放模式
     */
    public void showPlayingState() {
        // Called before the early return, so the background follows the current skin even when the
        // row is already playing.
        updatePlayingBackground();
        if (model == 1) {
            return;
        }
        // Cancelling the collapse runs its listeners, which hide playingView, so playingView is
        // made visible only after this cancel.
        if (collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        model = 1;
        playingView.setVisibility(View.VISIBLE);
        Log.e("burone2", "mIsScrap = " + isScrap);
        if (closeAnimation || LocalMusicMainFragment.disableItemAnimation) {
            getLayoutParams().height = playingHeight;
            normalView.setAlpha(0f);
            playingView.setAlpha(1f);
            requestLayout();
            normalView.setVisibility(View.GONE);
            setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        } else {
            // This mirrors showNormalState in reverse: height goes from normalHeight to
            // playingHeight, normalView fades out, and normalView is hidden at end or cancel.
            expandAnimator.setDuration(isScrap ? 0 : animDuration);
            expandAnimator.setIntValues(normalHeight, playingHeight);
            expandAnimator.removeAllUpdateListeners();
            expandAnimator.removeAllListeners();
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator va) {
                    int curV = ((Integer) va.getAnimatedValue()).intValue();
                    float per = va.getAnimatedFraction();
                    PlayingItem.this.getLayoutParams().height = curV;
                    PlayingItem.this.normalView.setAlpha(1f - per);
                    PlayingItem.this.playingView.setAlpha(1f * per);
                    PlayingItem.this.requestLayout();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    PlayingItem.this.normalView.setVisibility(View.GONE);
                    PlayingItem.this.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                }

                public void onAnimationCancel(Animator animation) {
                    PlayingItem.this.normalView.setVisibility(View.GONE);
                    PlayingItem.this.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                }
            });
            expandAnimator.start();
        }
    }

    /**
     * 按当前皮肤更新播放状态的背景颜色
     */
    public void updatePlayingBackground(){
        int skinColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        // Keeps the skin's RGB but scales its alpha to four fifths with integer division. An alpha
        // of 255 becomes 4 * 255 / 5 = 204.
        int bgColor = Color.argb(4 * Color.alpha(skinColor) / 5, Color.red(skinColor), Color.green(skinColor), Color.blue(skinColor));
        if(playingView != null)playingView.setBackgroundColor(bgColor);
    }

    /**
     * 设置item评论数量 如果为0 则不显示
     */
    public void setCommentCount(Long commentCount) {
        // Finds the comment button's slot by matching its id; with the current table that is index
        // 3. If the id is absent, nothing changes.
        int commentIndex = -1;
        for (int i = 0; i < buttonIds.length; i++){
            if (buttonIds[i] == com.zaltatro.android.remix.R.id.ku) {
                commentIndex = i;
                break;
            }
        }
        if (commentIndex < 0) {
            return;
        }
        // A zero or negative count hides the badge and turns clipping off, but the comment button
        // itself stays visible.
        if (commentCount <= 0) {
            commentCountView.setVisibility(GONE);
            ((SkinBasicTransBtn)buttons[commentIndex]).setShouldClip(false);
            buttons[commentIndex].setVisibility(View.VISIBLE);
        } else {
            // Counts above 999 are capped in the text: 42 shows as "42" and 1500 shows as "999+".
            String commentStr = commentCount > 999 ? "999+" : String.valueOf(commentCount);
            commentCountView.setText(commentStr);
            commentCountView.setVisibility(VISIBLE);
            ((SkinBasicTransBtn)buttons[commentIndex]).setShouldClip(true);
            buttons[commentIndex].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike a zero count in setCommentCount, this hides both the badge and the comment button.
     */
    public void hideCommentCount() {
        commentCountView.setVisibility(GONE);
        int commentIndex = -1;
        for (int i = 0; i < buttonIds.length; i++){
            if (buttonIds[i] == com.zaltatro.android.remix.R.id.ku) {
                commentIndex = i;
                break;
            }
        }
        if (commentIndex < 0) {
            return;
        }
        buttons[commentIndex].setVisibility(View.GONE);
    }

    /*
     * 皮肤改变
     */
    @Override
    public void updateSkin() {
        // Only the toggle menu button is refreshed here; the playing background is recoloured
        // separately by updatePlayingBackground.
        if (toggleMenuButton != null) {
            toggleMenuButton.updateSkin();
        }
    }
}
