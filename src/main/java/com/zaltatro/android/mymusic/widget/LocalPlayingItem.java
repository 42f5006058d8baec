/*
 * Provides a list row with a collapsed normal layer (song item plus a right-hand letter
 * placeholder) and a larger playing layer carrying action buttons, a comment count and a cover
 * image. The normal layer is built at construction inside the inflated row's content frame. The
 * playing layer is inflated lazily by ensurePlayingView on the first showPlayingItem, and the
 * comment, buy-button and name methods depend on that having run. showPlayingItem either jumps to
 * or animates toward the playing height while cross-fading the layers; setPosition,
 * setCloseAnimation and a flag on LocalMusicMainFragment decide which.
 */
package com.zaltatro.android.mymusic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.utils.ButtonStyleUtils;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.LocalSongItem;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.button.KGCommonButton;

public class LocalPlayingItem extends FrameLayout implements SkinAware {
    /** 显示时动画的时间 */
    private final int animDuration = 150;
    /**
     * Row height for compact mode, where the playing layer replaces the normal one at once with no
     * animation.
     */
    private int compactHeight;
    /** 压缩的高度 */
    protected int collapsedHeight;
    /**
     * 0 until showPlayingItem first gets past its check, then 1; once at 1, later calls only
     * refresh the line color.
     */
    private int currentModel = 0;
    /** 右侧的字母占位 */
    public View letterView;
    /** 具体的歌曲内容 */
    public LocalSongItem songItem;
    /** 显示的内容 （ 包括 letter View 和 song Item   ） */
    protected RelativeLayout normalLayout;
    /** 展开后的整体view */
    protected View playingView;
    /** 展开的view的高度 */
    protected int expandedHeight;
    /** 记录当前的position，用来区别当前的view是否是不同的view */
    private int position = -1;
    /** 位置是否改变过 */
    private boolean positionChanged = false;
    /** 动画的对象 */
    private ValueAnimator heightAnimator = new ValueAnimator();
    private ValueAnimator fadeAnimator = new ValueAnimator();
    /** 是否有关闭的动画 */
    private boolean closeAnimation = false;
    /** 按钮的相关id */
    public static int[] buttonIds =
        {R.id.btn_fav, R.id.btn_share, com.zaltatro.android.remix.R.id.ky,
            com.zaltatro.android.remix.R.id.ku, R.id.btn_mv};
    /**
     * Filled by ensurePlayingView so that actionButtons[i] is the view for buttonIds[i]; buttonIds
     * is static and shared by every row, and as declared its ku entry, the one the comment-count
     * methods look for, is at index 3.
     */
    public View[] actionButtons;
    public TextView commentCountView;
    public SongItemToggleBtn toggleButton;
    /**
     * Null until setupFxView inflates its stub, which happens only once per row.
     */
    public View fxView;
    public View songNameView;
    /** The part of the playing row that a tap on the song itself hits. */
    public View songArea;
    /** A row's extra mark and the spacer before it; the list hides and narrows them on each bind. */
    public View extraView;
    public View spacerView;
    /** Whether the row stands alone (one song shown) rather than in a list. */
    private boolean singleMode;
    /**
     * Frame from the inflated row layout that holds normalLayout and, once created, the playing
     * view stacked over it.
     */
    protected FrameLayout contentContainer;
    /** 图片 */
    public KGCornerImageView coverImage;
    public View menuAnchorView;
    public GridView gridView;

    public CircleImageView avatarView;
    public ImageView backgroundView;

    public LocalPlayingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LocalPlayingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocalPlayingItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * Unlike the other constructors, these params, not a MATCH_PARENT default, become the ones
     * reapplied after each expansion.
     */
    public LocalPlayingItem(Context context, ViewGroup.LayoutParams layoutParams) {
        super(context);
        setupViews(context, layoutParams);
    }

    private void init(Context paramContext) {
        setupViews(paramContext, null);
    }

    /**
     * 初始化布局
     */
    private void setupViews(Context context, ViewGroup.LayoutParams layoutParams) {
        // At density 2.0 these give 111, 141 and 142 px; the animated expansion grows the row by
        // the 15dp gap between collapsed and expanded.
        collapsedHeight = DisplayUtils.dipToPx(getContext(), 55.5f);
        expandedHeight = DisplayUtils.dipToPx(getContext(), 70.5f);
        compactHeight = DisplayUtils.dipToPx(getContext(), 71f);
        View normalView = inflate(getContext(), R.layout.kg_local_music_audio_list_item, null);
        addView(normalView);
        mLayoutParams = layoutParams;
        if (mLayoutParams == null) {
            mLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setLayoutParams(mLayoutParams);
        contentContainer = (FrameLayout) normalView.findViewById(com.tencent.talvarix.R.id.content);
        setupPlayingLayout(context, contentContainer);

    }

    /**
     * 初始化普通状态的布局
     */
    private void setupPlayingLayout(Context context, ViewGroup parentView) {
        normalLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.addView(normalLayout, layoutParams);
        letterView = new View(context);
        letterView.setBackgroundResource(com.zaltatro.android.remix.R.drawable.aus);
        letterView.setId(R.id.empty_letter);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 18f),
            DisplayUtils.dipToPx(getContext(), 55f));
        // Rule 11 is RelativeLayout.ALIGN_PARENT_RIGHT, pinning the 18x55dp letter placeholder to
        // the right edge.
        layoutParams1.addRule(11);
        normalLayout.addView(letterView, layoutParams1);
        songItem = new LocalSongItem(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rule 0 is RelativeLayout.LEFT_OF, so the song item fills the width up to the letter
        // placeholder.
        layoutParams2.addRule(0, R.id.empty_letter);
        normalLayout.addView(songItem, layoutParams2);
    }

    /**
     * Reapplied with setLayoutParams when an expansion ends, is cancelled or is skipped.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    public void setPosition(int position) {
        // The first call always counts as a change because position starts at -1; a recycled row
        // moving from 3 to 7 gets true, and rebinding it to 7 gets false.
        positionChanged = (this.position != position); // 判断position是否改变过 ，判断是否是一个view
        this.position = position; //赋值position
    }

    public void setCloseAnimation(boolean mAnimationFlag) {
        this.closeAnimation = mAnimationFlag;
    }

    public int getCurrModel() {
        return currentModel;
    }

    public void showPlayingItem(boolean compact) {
        //创建 扩展的View
        ensurePlayingView();
        // Runs before the mode check, so repeated calls on an already expanded row still pick up
        // the current skin color.
        updateLineColor();
        if (currentModel == 1) {
            return;
        }
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();//停动画
        }
        //当前模式赋值
        currentModel = 1;
        playingView.setVisibility(VISIBLE);//显示展开时的view
        // Compact mode sets the 71dp height, a 1dp top padding and hides the normal layer
        // immediately, without touching the alphas.
        if (compact) {
            // 直接将normalLayout隐藏
            getLayoutParams().height = compactHeight;
            playingView.setPadding(0, DisplayUtil.dip2px(getContext(), 1F), 0, 0);
            normalLayout.setVisibility(GONE);
            //正常的显示动画
        } else {
            //判断是否有关闭动画
            if (closeAnimation || LocalMusicMainFragment.disablePlayingAnimation) {
                // Without animation, the row is put straight into its end state: expanded height,
                // normal layer invisible and gone, playing layer opaque.
                getLayoutParams().height = expandedHeight;
                normalLayout.setAlpha(0);
                playingView.setAlpha(1);
                requestLayout();
                normalLayout.setVisibility(GONE);
                setLayoutParams(mLayoutParams);
            } else {
                // A row just rebound to a different position expands with zero duration, so only a
                // row staying on the same item visibly animates over 150 ms.
                heightAnimator.setDuration(positionChanged ? 0 : animDuration);
                //系统的自定义动画
                heightAnimator.setIntValues(collapsedHeight, expandedHeight);
                // Update listeners are cleared first so a reused row does not stack another height
                // callback on each call.
                heightAnimator.removeAllUpdateListeners();
                fadeAnimator.removeAllListeners();
                //  动画的监听
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator paramAnimation) {
                        // Height and alpha both come from the same interpolated fraction; at 0.5
                        // the height is midway, 63dp, and both layers are at alpha 0.5.
                        float h = ((Integer) paramAnimation.getAnimatedValue());
                        float f = paramAnimation.getAnimatedFraction();
                        getLayoutParams().height = ((int) h);
                        float f2 = 1.0F * f;
                        normalLayout.setAlpha(1.0F - f2);//动画的渐现、消失
                        playingView.setAlpha(f2);//动画的渐现、消失
                        requestLayout();//请求重新渲染
                    }
                });
                //  动画的监听
                heightAnimator.addListener(new AnimatorListenerAdapter() {

                    //动画结束
                    public void onAnimationEnd(Animator paramAnimator) {
                        // Hiding the faded-out normal layer leaves only the playing layer, then
                        // the stored params are reapplied.
                        normalLayout.setVisibility(GONE);//将当前的数据之类，然后显示上面的长View
                        setLayoutParams(mLayoutParams);
                    }

                    //动画取消
                    public void onAnimationCancel(Animator paramAnimator) {
                        // A cancelled expansion ends in the same state as a finished one, so the
                        // row is never left half-faded.
                        normalLayout.setVisibility(GONE);
                        setLayoutParams(mLayoutParams);
                    }
                });
                heightAnimator.start();
            }
        }
    }

    public void updateLineColor() {
        int l = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        // Only alpha is scaled, with integer division: 255 becomes 204 and 100 becomes 80.
        l = Color.argb(Color.alpha(l) * 4 / 5, Color.red(l), Color.green(l), Color.blue(l));
        if (playingView != null)
            playingView.setBackgroundColor(l);
    }


    /**
     * Needs ensurePlayingView to have run, since it uses actionButtons and commentCountView; the
     * Long is unboxed, so null throws NullPointerException. A count of 0 or less hides the number
     * and shows the plain fia icon; a positive count shows the formatted number and clips the
     * icon. Only the first ku entry is handled, and nothing happens if buttonIds has none.
     */
    public void setCommentCount(Long paramLong) {
        int i1 = 0;
        while (i1 < buttonIds.length) {
            if (buttonIds[i1] != com.zaltatro.android.remix.R.id.ku) {
                ++i1;
                continue;
            }
            if (paramLong <= 0L) {
                this.commentCountView.setVisibility(View.GONE);
                ((SkinBasicTransBtn) this.actionButtons[i1]).setImageResource(com.zaltatro.android.remix.R.drawable.fia);
                this.actionButtons[i1].setVisibility(View.VISIBLE);
            } else {
                this.commentCountView.setText(StringUtils.formatCount(paramLong));
                this.commentCountView.setVisibility(View.VISIBLE);
                ((SkinBasicTransBtn) this.actionButtons[i1]).setImageResource(com.zaltatro.android.remix.R.drawable.fia);
                ((SkinBasicTransBtn) this.actionButtons[i1]).setClip(true, true);
                this.actionButtons[i1].setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Hides the count text and the ku button together; like setCommentCount it needs the playing
     * view to exist.
     */
    public void hideCommentCount() {
        this.commentCountView.setVisibility(View.GONE);
        int i1 = 0;
        while (true) {
            if (i1 >= this.buttonIds.length)
                return;
            if (this.buttonIds[i1] == com.zaltatro.android.remix.R.id.ku) {
                this.actionButtons[i1].setVisibility(View.GONE);
                return;
            }
            ++i1;
        }
    }

    /**
     * Runs once: later calls return at once, so the views and listeners below are set only on the
     * first show.
     */
    protected void ensurePlayingView() {
        if (playingView != null)
            return;
        //加载播放的view
        playingView = inflate(getContext(), R.layout.kg_local_music_audio_list_playing_item, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedHeight);
        contentContainer.addView(playingView, params);
        // 添加触摸的监听，消费掉触摸事件
        playingView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tracking errors are swallowed so that analytics can never break touch handling.
                try {
                    DataCollector.getInstance().trackTouch(view, motionEvent);
                } catch (Throwable localThrowable) {
                }
                // Returning true consumes every touch that reaches the playing layer itself, so it
                // does not fall through to the row or list beneath.
                return consumeTouch(view, motionEvent);
            }

            public boolean consumeTouch(View paramView, MotionEvent paramMotionEvent) {
                return true;
            }
        });

        // Looked up across the whole item, so these ids resolve inside the newly added playing
        // layout.
        this.menuAnchorView = findViewById(R.id.empty_letter1);
        this.toggleButton = ((SongItemToggleBtn) findViewById(R.id.btn_toggle_menu_playing));//菜单的点击
        this.toggleButton.setColorAlpha(0.6F);
        this.toggleButton.setPressAlpha(0.3F);
        //用户的相关的操作  ，  与上面的数组 是配备的
        actionButtons = new View[buttonIds.length];
        for (int i = 0; i < buttonIds.length; ++i) {
            actionButtons[i] = findViewById(buttonIds[i]);
        }
        commentCountView = (TextView) findViewById(R.id.localmusic_song_comment_count);
        songNameView = findViewById(R.id.tv_song);
        songArea = findViewById(R.id.playing_song_area);
        extraView = findViewById(R.id.playing_extra);
        spacerView = findViewById(R.id.playing_spacer);
        this.coverImage = ((KGCornerImageView) findViewById(R.id.img_singer));
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public View getMvIconView() {
        return this.songItem.getMvIconView();
    }

    private StateListDrawable buyButtonBackground;

    private KGCommonButton buyButton;

    /**
     * Needs songNameView from ensurePlayingView. Shown, the name ends at the buy button with no
     * margin; hidden, it ends at the letter placeholder with an 18dp margin. addRule on the same
     * verb replaces the previous anchor.
     */
    public void setBuyButtonVisible(boolean show) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) songNameView.getLayoutParams();
        if (show) {
            ensureBuyButton();
            buyButton.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_buy_single_song);
            lp.rightMargin = 0;
        } else {
            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
            }
            lp.addRule(RelativeLayout.LEFT_OF, R.id.empty_letter);
            lp.rightMargin = DisplayUtil.dip2px(getContext(), 18f);
        }
    }

    /**
     * Has no effect until setBuyButtonVisible(true) has created the button, and the listener is
     * not kept for later, so set it after showing.
     */
    public void setBuyButtonClickListener(OnClickListener listener) {
        if (buyButton != null) {
            buyButton.setOnClickListener(listener);
        }
    }

    /**
     * The stub inflates only once; after that, visibility alone toggles the button.
     */
    private void ensureBuyButton() {
        if (buyButton == null) {
            ViewStub buyButtonViewStub = (ViewStub) findViewById(R.id.btn_buy_single_music_viewstub);
            buyButton = (KGCommonButton) buyButtonViewStub.inflate();
            applyBuyButtonBackground();
            int verticalOffset = DisplayUtils.dipToPxByDensity(15f);
            int horizontalOffset = DisplayUtils.dipToPxByDensity(4f);
            // Enlarges the tap target beyond the drawn button, with a 4dp first offset and 15dp
            // for the rest.
            ButtonStyleUtils.expandTouchAreaBy(
                buyButton, horizontalOffset, verticalOffset, verticalOffset, verticalOffset);
        }
    }

    private void applyBuyButtonBackground() {
        buyButtonBackground = ButtonStyleUtils.createButtonBackground(getContext());
        ButtonStyleUtils.applyButtonStyle(buyButton, buyButtonBackground);
    }

    /**
     * The stub inflates on the first call only, but the avatar and background are looked up and
     * retinted on every call.
     */
    public void setupFxView() {
        if (fxView == null) {
            ViewStub fxViewStub = (ViewStub) findViewById(R.id.btn_fx_viewstub);
            fxView = fxViewStub.inflate();
        }
        avatarView = (CircleImageView) findViewById(R.id.fx_anchor_avatar);
        backgroundView = (ImageView) findViewById(R.id.background);
        // SRC_ATOP keeps the drawable's shape and alpha while replacing its color with the skin's
        // common widget color.
        if (backgroundView.getDrawable() != null) {
            backgroundView.getDrawable().setColorFilter(
                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * toggleButton is null until the playing view exists; the buy-button background is rebuilt on
     * every skin change.
     */
    @Override
    public void updateSkin() {
        if (toggleButton != null) {
            toggleButton.updateSkin();
        }
        applyBuyButtonBackground();
    }

}
