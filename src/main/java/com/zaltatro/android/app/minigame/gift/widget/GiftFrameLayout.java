/*
 * Displays one gift-sending banner and runs its entrance and exit animations. The constructor
 * inflates layout bz1 into this frame and caches its child views, and setModel and setAccepterName
 * fill them with data. playShowAnimation then slides the container in and reveals the avatar, name
 * and count in sequence. playHideAnimation fades the whole frame out and clears the tag and the
 * frame animation. The showing flag runs from the start of the container slide until the hide set
 * ends, and reset clears the stored gift, counts and status so the frame can be reused.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.minigame.gift.GiftAnimator;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.common.widget.KGCircularImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.CommonRoundImageView;
import com.zaltatro.glide.CircleTransformation;

/**
 * @Description: 送礼动画 FrameLayout 视图
 */
public class GiftFrameLayout extends FrameLayout {
    private Context context;

    private ImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private ImageView giftImageView;
    private TextView accepterNameView;
    private TextView giftNameView;
    private View leftDecorView;
    private View rightDecorView;
    private View bottomDecorView;
    private RelativeLayout containerLayout;
    private ImageView tagView;

    private String accepterName;        // 送礼对象
    private int giftCount;              // 礼物数量
    /**
     * Horizontal offset read from dimension en and passed as the avatar animation's starting
     * position.
     */
    private float slideDistance;

    private int giftStatus;
    /**
     * True from the start of the container slide in playShowAnimation until the hide animation set
     * ends.
     */
    private boolean showing = false;
    private boolean hiding = false;

    private GiftTransferState currentGift;
    private AnimationDrawable giftAnimation;

    private LayoutInflater inflater;

    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        //初始化布局
        final View rootView = inflater.inflate(R.layout.bz1, this, false);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.l1j);
        avatarView = (ImageView) rootView.findViewById(R.id.l1q);
        nameView = (TextView) rootView.findViewById(R.id.l1r);
        countView = (TextView) rootView.findViewById(R.id.l1s);
        giftImageView = (ImageView) rootView.findViewById(R.id.l1n);
        accepterNameView = (TextView) rootView.findViewById(R.id.l1p);
        giftNameView = (TextView) rootView.findViewById(R.id.l1o);
        tagView = (ImageView) ViewHolderUtils.findView(rootView, R.id.l1t);

        // The inflate call passed attachToRoot false, so the root is attached here, keeping the
        // layout params it resolved against this frame.
        addView(rootView);

        slideDistance = getResources().getDimension(R.dimen.en);
        leftDecorView = rootView.findViewById(R.id.l1l);
        rightDecorView = rootView.findViewById(R.id.l1m);
        bottomDecorView = rootView.findViewById(R.id.l1k);
        onShown();
    }

    public void onShown() {
    }

    public void hideViews() {
        // INVISIBLE rather than GONE keeps their space, so revealing them later does not shift the
        // layout.
        avatarView.setVisibility(INVISIBLE);
        nameView.setVisibility(INVISIBLE);
        countView.setVisibility(INVISIBLE);
    }

    public void setModel(GiftMessage model) {
        //加载头像
        Glide.with(context)
                .load(model.getAvatarUrl())
                .into(avatarView);
        //进行礼物名字的设置
        giftNameView.setText(model.getGiftName());

        loadImage(giftImageView, model.getReceiverNameValue(), R.dimen.a_f, new CircleTransformation(giftImageView.getContext()));

    }

    public void setAccepterName(String accepterName) {
        this.accepterName = accepterName;
        // Null and empty names both fall back to the plain "送出" label.
        if (!TextUtils.isEmpty(this.accepterName)) {
            accepterNameView.setText("送给" + this.accepterName);
        } else {
            accepterNameView.setText("送出");
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isCompleted() {
        // True only while the status last passed to playShowAnimation is 5; reset puts it back to
        // 0.
        return giftStatus == 5;
    }

    private int lastGiftCount;

    public AnimatorSet playShowAnimation(int receiveCount, int giftStatus) {
        this.giftStatus = giftStatus;
        hiding = false;
        hideViews();
        countView.setText(receiveCount + " ");
        giftCount = receiveCount;
        lastGiftCount = giftCount;

        // 容器整体平移动画
        ObjectAnimator containerTranslationAnim = GiftAnimator.translateX(containerLayout, -getWidth(), 0, 400, 0);

        // The frame is made visible and opaque only when the slide begins, undoing the INVISIBLE
        // state left by playHideAnimation.
        containerTranslationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                GiftFrameLayout.this.setVisibility(View.VISIBLE);
                GiftFrameLayout.this.setAlpha(1);
                showing = true;
            }
        });

        // 头像（和用户名）平移动画
        ObjectAnimator avatarAnim = GiftAnimator.rotateAndTranslate(avatarView, -slideDistance, 0f, 300, new LinearInterpolator());
        // The avatar appears as its slide starts, while name and count are shown only after it
        // ends, so they pop in together just before the count bounce.
        avatarAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                avatarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                    nameView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator alphaAnim = GiftAnimator.bounceScale(countView);


        AnimatorSet showAnim = new AnimatorSet();
        // Each animation starts when the previous one ends: container slide, then avatar, then
        // count bounce. The set is already running when it is returned, so callers can only add
        // listeners to it or cancel it.
        showAnim.playSequentially(containerTranslationAnim, avatarAnim, alphaAnim);
        showAnim.start();

        return showAnim;
    }

    public AnimatorSet playHideAnimation() {
        hiding = true;
        //渐隐效果
        final ObjectAnimator fadeOutAlpha = GiftAnimator.fadeAlpha(this, 1, 0, 300, 0);
        // Once fully transparent the frame becomes INVISIBLE, so it stops drawing before the short
        // fade-in restores alpha.
        fadeOutAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                GiftFrameLayout.this.setVisibility(View.INVISIBLE);
            }
        });
        //渐显效果
        final ObjectAnimator fadeInAlpha = GiftAnimator.fadeAlpha(this, 0, 1, 20, 0);

        final AnimatorSet hideAnim = new AnimatorSet();
        // The fade-in runs after the fade-out and brings alpha back to 1 while the frame is
        // invisible, so the next show begins opaque.
        hideAnim.play(fadeOutAlpha).before(fadeInAlpha);
        hideAnim.start();
        // Cleanup runs only when the whole set finishes: showing is cleared, and a running frame
        // animation is stopped on its first frame.
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
                //动画执行完毕后停止并选择首帧
                if (giftAnimation != null && giftAnimation.isRunning()) {
                    giftAnimation.stop();
                    giftAnimation.selectDrawable(0);
                }
                //动画执行完毕后初始化loadingTag的位置以及隐藏
                if (tagView.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
                    // The left margin is reset to minus 48 dp only when the tag was visible; the
                    // tag is made GONE in either case.
                    params.leftMargin = 0 - DisplayUtils.dip2px(getContext(), 48f);
                    tagView.setLayoutParams(params);
                }
                tagView.setVisibility(View.GONE);
                countView.clearAnimation();
            }
        });

        return hideAnim;
    }

    /**
     * Loads path into imageView with Glide as a bitmap, or shows placeholder e72 when path is null
     * or empty. Rounding is switched off on the two custom round image types, so only the given
     * transformation shapes the image. When targetDimen is non-null the request is sized to a
     * square of that dimension; for example, a 40 px dimension requests 40 x 40.
     */
    private void loadImage(ImageView imageView, String path, Integer targetDimen, BitmapTransformation transformation) {
        if (imageView == null) {
            return;
        }

        if (imageView instanceof KGCircularImageView) {
            ((KGCircularImageView) imageView).setRound(false);
        }
        if (imageView instanceof CommonRoundImageView) {
            ((CommonRoundImageView) imageView).setIsRoundImage(false);
        }

        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.e72);
        } else {

            Context context = imageView.getContext();
            com.bumptech.glide.BitmapRequestBuilder<String, android.graphics.Bitmap> request = Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .placeholder(R.drawable.e72);

            if (targetDimen != null) {
                int targetSize = context.getResources().getDimensionPixelSize(targetDimen);
                request = request.override(targetSize, targetSize);
            }

            request.transform(new BitmapTransformation[]{transformation})
                    .into(imageView);
        }
    }


    /**
     * Stores whatever currentGift.copy() returns; a null argument throws NullPointerException.
     */
    public void setCurrentGift(GiftTransferState currentGift) {
        this.currentGift = currentGift.copy();
    }

    public String getMsgUidTime() {
        // Null before the first setCurrentGift and after reset.
        if (currentGift == null) {
            return null;
        }
        return currentGift.getGiftNameFromGift();
    }

    /**
     * Leaves the showing and hiding flags and all views untouched.
     */
    public void reset() {
        currentGift = null;
        queuedCount = 0;
        giftCount = 0;
        giftStatus = 0;

    }

    private int queuedCount;
}
