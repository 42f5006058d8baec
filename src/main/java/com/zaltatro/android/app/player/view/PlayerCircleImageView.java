/*
 * Draws a picture either as a rotatable circle with a stroked border (round mode, the default) or
 * as a plain CENTER_CROP ImageView with optional colour overlays. Every setImage call keeps a
 * source bitmap, converting drawables when needed, and then calls rebuildShader. rebuildShader
 * derives the radii, the BitmapShader and its centre-crop matrix from that bitmap and the current
 * view size. onSizeChanged repeats this for new dimensions. In non-round mode, onDraw adds either
 * a full cover (solid colour or a vertical gradient) or top and bottom fades.
 */
package com.zaltatro.android.app.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;

public class PlayerCircleImageView extends ImageView {

    private final static String TAG = "PlayerCircleImageView";
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    /**
     * Maps bitmap pixels into imageRect with a centre crop and offsets them by the border width;
     * updateMatrix rebuilds it.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint coverPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = 0;
    private Bitmap sourceBitmap;
    private BitmapShader bitmapShader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;
    private boolean roundImage = true;
    /**
     * When true, onDraw ignores rotateAngle and draws the circle unrotated.
     */
    private boolean block;
    private float rotateAngle;
    private Shader topShader;
    private Shader bottomShader;
    private boolean showFullCover = false;
    private boolean showTopBottomCover = false;
    private int coverColor = 0;

    private boolean animDrawable = false;

    private Paint gradientPaint = new Paint();
    /**
     * Has no initializer, so it stays false while the ImageView constructor runs; that constructor
     * can call the overridden setImage methods before this class's field initializers have run.
     */
    private boolean initialized;
    private LinearGradient coverGradient;

    public PlayerCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls super directly, because the override below rejects every other type and exists to
        // keep CENTER_CROP fixed.
        super.setScaleType(SCALE_TYPE);

        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(
                            attrs, R.styleable.CircleImageView, defStyle, 0);
            this.borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_circle_width, 0);
            this.borderColor = typedArray.getColor(R.styleable.CircleImageView_circle_color, DEFAULT_BORDER_COLOR);
            typedArray.recycle();
        }
        initialized = true;
        // getHeight() is still 0 here; onSizeChanged and setCoverColor rebuild the gradient with
        // the current height.
        coverGradient = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{SkinColorUtils.withAlpha(coverColor, .5f), coverColor, coverColor},
                new float[]{0f, .3f, 1f}, Shader.TileMode.CLAMP);
        // Any rebuild requested during the super constructor was deferred through pendingRebuild
        // and is done here once the paints exist.
        if (pendingRebuild) {
            this.rebuildShader();
            pendingRebuild = false;
        }
        setNoAccessibility();
    }

    @TargetApi(16)
    private void setNoAccessibility() {
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnimDrawable(boolean value) {
        this.animDrawable = value;
    }

    public void setCustomRotate(float rotateAngle) {
        setRotateAngle(rotateAngle);
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted; any other scale type throws IllegalArgumentException.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
        super.setScaleType(scaleType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, not even a cover, while there is no drawable.
        if (getDrawable() == null) {
            return;
        }
        if (!isRound()) {
            super.onDraw(canvas);
            // The top and bottom shaders are rebuilt on every non-round draw, so they always match
            // the current height and coverColor.
            updateGradients();
            if (showFullCover) {
                canvas.save();
                // The gradient cover is used only when all three player settings match; otherwise
                // the cover is the flat colour.
                if (PlayerSettings.switchCount == 1 && PlayerSettings.getCurrentStyle()
                        == PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG && PlayerSettings.blurLevel == 2) {
                    gradientPaint.setShader(coverGradient);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
                } else {
                    canvas.drawColor(coverColor);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "onDraw: coverColor=" + SkinColorUtils.toHex(coverColor));
                }
                canvas.restore();
            } else if (showTopBottomCover && topShader != null) {
                canvas.save();
                coverPaint.setShader(topShader);
                // The top fade covers the upper 30% of the height and the bottom fade the lower
                // half; the band between 30% and 50% gets no overlay.
                canvas.drawRect(0, 0, getWidth(), getHeight() * .3f, coverPaint);
                coverPaint.setShader(bottomShader);
                canvas.drawRect(0, getHeight() * .5f, getWidth(), getHeight(), coverPaint);
                canvas.restore();
            }
            return;
        }
        // Rotation is about the view centre. The image circle is drawn first and the border stroke
        // over it.
        canvas.rotate(block ? 0f : rotateAngle, getWidth() / 2, getHeight() / 2);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    public void setCoverColor(int color) {
        // An unchanged colour returns early, so neither the gradient is rebuilt nor a redraw
        // requested.
        if (coverColor != color) {
            coverColor = color;
            coverGradient = new LinearGradient(0, 0, 0, getHeight(),
                    new int[]{SkinColorUtils.withAlpha(color, .5f), color, color},
                    new float[]{0f, .3f, 1f}, Shader.TileMode.CLAMP);
            coverPaint.setColor(color);
            invalidate();
        }
    }

    public void setShowFullCover(boolean set) {
        if (set != showFullCover) {
            showFullCover = set;
            invalidate();
        }
    }

    public void setShowTopBottomCover(boolean set) {
        if (set != showTopBottomCover) {
            showTopBottomCover = set;
            invalidate();
        }
    }

    private void updateGradients() {
        if (DebugLog.isDebug) {
            DebugLog.log("dev_opt", "height: " + getHeight());
        }
        topShader = new LinearGradient(0, 0, 0, getHeight() * .3f, new int[]{coverColor, 0},
                new float[]{.2f, 1f}, Shader.TileMode.MIRROR);
        bottomShader = new LinearGradient(0, getHeight() * .5f, 0, getHeight(),
                new int[]{0, coverColor},
                new float[]{.2f, .8f}, Shader.TileMode.MIRROR);
    }

    public void setIsRoundImage(boolean roundImage) {
        this.roundImage = roundImage;
        // Switching to non-round makes rebuildShader return at once, leaving the old shader unused
        // until round mode is set again.
        rebuildShader();
    }

    public boolean isRound() {
        return roundImage;
    }

    /** Whether the cover is turning now. */
    public boolean isRotating() {
        return com.zaltatro.android.app.player.helper.ImageAnimHelper.isRotating(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii, shader offsets and the cover gradient depend on the view size.
        coverGradient = new LinearGradient(0, 0, 0, h,
                new int[]{SkinColorUtils.withAlpha(coverColor, .5f), coverColor, coverColor},
                new float[]{0f, .3f, 1f}, Shader.TileMode.CLAMP);
        this.rebuildShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint changes, because colour does not affect geometry. A width change instead
        // needs rebuildShader, since both radii depend on it.
        this.borderPaint.setColor(this.borderColor);
        this.invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        this.rebuildShader();
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.sourceBitmap = bm;
        rebuildShader();
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        // When animDrawable is set, a null drawable is replaced by a grey ColorDrawable, so
        // sourceBitmap becomes a 1x1 bitmap instead of null.
        if (animDrawable) {
            Drawable oldDrawable = getDrawable();
            if (oldDrawable == null) {
                oldDrawable = new ColorDrawable(Color.GRAY);
            } else {
                if (oldDrawable instanceof TransitionDrawable) {
                    oldDrawable = ((TransitionDrawable) oldDrawable).getDrawable(1);
                }
            }
            if (drawable == null) {
                drawable = new ColorDrawable(Color.GRAY);
            }
            Drawable target = drawable;
            super.setImageDrawable(target);
        } else {
            super.setImageDrawable(drawable);
        }

        // Uses the drawable passed in or substituted, not getDrawable(), so the bitmap matches
        // what was just set.
        this.sourceBitmap = drawableToBitmap(drawable);
        rebuildShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.sourceBitmap = drawableToBitmap(getDrawable());
        rebuildShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap object is returned from getBitmap, so no new bitmap is
            // allocated.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A colour needs only one pixel; the BitmapShader's CLAMP mode stretches it over
                // the whole circle.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a fixed
                // size; 480 px is used for such a dimension instead.
                if (width <= 0) {
                    width = 480;
                }
                if (height <= 0) {
                    height = 480;
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the bitmap is null, and rebuildShader then returns, keeping the
            // previous shader.
            return null;
        }
    }

    /**
     * Set when a rebuild is requested before construction finishes; the constructor runs the
     * deferred rebuild once and clears this flag.
     */
    private boolean pendingRebuild;

    public void rebuildShader() {
        if (!isRound()) {
            return;
        }
        if (!initialized) {
            pendingRebuild = true;
            return;
        }

        if (this.sourceBitmap == null) {
            return;
        }

        this.bitmapShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(this.bitmapShader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStrokeWidth(this.borderWidth);

        this.bitmapHeight = this.sourceBitmap.getHeight();
        this.bitmapWidth = this.sourceBitmap.getWidth();

        this.viewRect.set(0, 0, getWidth(), getHeight());

        // Example: a 200x200 view with a 4 px border gives a borderRadius of (200-4)/2 = 98. The
        // stroke is centred on that radius, so it spans radii 96 to 100.
        this.borderRadius = Math.min((this.viewRect.height() - this.borderWidth) / 2.0f,
                (this.viewRect.width() - this.borderWidth) / 2.0f);

        // Continuing the example, imageRect runs from 4 to 196, which is 192 px wide, so
        // imageRadius is 96 and meets the inner edge of the stroke.
        this.imageRect.set(this.borderWidth, this.borderWidth, this.viewRect.width() - this.borderWidth,
                this.viewRect.height() - this.borderWidth);
        this.imageRadius = Math.min(this.imageRect.height() / 2.0f, this.imageRect.width() / 2.0f);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        this.shaderMatrix.set(null);

        // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to fit the
        // height and centred horizontally, and a taller one the other way round.
        if (this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * this.bitmapHeight) {
            scale = this.imageRect.height() / (float) this.bitmapHeight;
            // Example: a 300x200 bitmap in a 192x192 rect gives scale 192/200 = 0.96 and dx =
            // (192-288)/2 = -48.
            dx = (this.imageRect.width() - this.bitmapWidth * scale) * 0.5f;
        } else {
            scale = this.imageRect.width() / (float) this.bitmapWidth;
            dy = (this.imageRect.height() - this.bitmapHeight * scale) * 0.5f;
        }

        this.shaderMatrix.setScale(scale, scale);
        this.shaderMatrix
                .postTranslate((int) (dx + 0.5f) + this.borderWidth,
                        (int) (dy + 0.5f) + this.borderWidth);
        this.bitmapShader.setLocalMatrix(this.shaderMatrix);
    }

    public Bitmap getmCachedBitmap() {
        // Returns the bitmap held from the last setImage call, which may be null or the very
        // bitmap a BitmapDrawable holds.
        return this.sourceBitmap;
    }
}
