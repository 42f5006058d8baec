/*
 * A dialog that shows the picture of a CommentShowAble entity, scaled to fit a fixed box, and
 * forwards clicks to an ActionListener. The constructor sizes the window and sets the layout.
 * onCreate loads the picture with Glide into picView. onClick passes every click to DataCollector
 * before onViewClicked dispatches it. Tapping view b64 dismisses the dialog and reports onCancel;
 * tapping the picture reports onConfirm but leaves dismissing to the listener.
 */
package com.zaltatro.android.app.player.comment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.common.comment.entity.CommentShowAble;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class CommentShowDialog<T extends CommentShowAble> extends BaseDialog implements View.OnClickListener {
    private final T showEntity;
    private ImageView picView;

    public CommentShowDialog(final DelegateFragment context, final T showEntity) {
        super(context.getContext(), R.style.ew);
        this.showEntity = showEntity;
        // Window attributes are set to full width, with the height wrapping the content.
        setupWindow();

        setContentView(R.layout.aa8);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the constructor's setContentView, so findViewById can resolve both views.
        loadPic();
    }

    private void loadPic() {
        findViewById(R.id.b64).setOnClickListener(this);
        picView = (ImageView) findViewById(R.id.gz4);
        picView.setOnClickListener(this);
        Glide.with(getContext()).load(showEntity.getShowPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                setScaledBitmap(bitmap, animation);
            }

            public void setScaledBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int reqWidth = DisplayUtils.dpToPx(265f);
                int maxHeight = DisplayUtils.dpToPx(400f);
                // A picture wider than 265dp is scaled to that width with its aspect ratio kept,
                // then cropped to 400dp high. E.g. at 1 px per dp, 530x1000 gives ratio 0.53 and a
                // scaled height of 500, which is cropped to 265x400. Narrower pictures keep their
                // size and are cropped only when taller than 400dp.
                if (resource.getWidth() > reqWidth) {
                    float ratio = resource.getWidth() * 1.0f / resource.getHeight();
                    int reqHeight = (int) (reqWidth / ratio);
                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(resource, reqWidth, reqHeight);
                    if (reqHeight > maxHeight) {
                        scaledBitmap = BitmapUtil.cropBitmap(scaledBitmap, scaledBitmap.getWidth(), maxHeight);
                    }
                    picView.setImageBitmap(scaledBitmap);
                } else {
                    int reqWidth1 = resource.getWidth();
                    if (resource.getHeight() > maxHeight) {
                        resource = BitmapUtil.cropBitmap(resource, reqWidth1, maxHeight);
                    }
                    picView.setImageBitmap(resource);
                }
            }
        });
    }

    private void setupWindow() {
        final Window cmtContainerWindow = getWindow();
        if (cmtContainerWindow != null) {
            WindowManager.LayoutParams params = cmtContainerWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            cmtContainerWindow.setAttributes(params);
        }
    }

    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.b64:
                dismiss();
                if (listener != null) {
                    listener.onCancel(showEntity);
                }
                break;
            case R.id.gz4:
                onConfirmClicked(view);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any Throwable from tracking is swallowed, so the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ingore) {
        }
        onViewClicked(v);
    }

    /**
     * Does not dismiss the dialog; the listener decides, as CommentDialogHelper does after a
     * successful jump.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onConfirm(showEntity);
        }
    }

    /**
     * Null until setListener is called; in that state, b64 still dismisses the dialog and a tap on
     * the picture does nothing.
     */
    private ActionListener listener;

    public void setListener(final ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener<T extends CommentShowAble> {
        void onConfirm(T showEntity);
        void onCancel(T showEntity);
    }
}
