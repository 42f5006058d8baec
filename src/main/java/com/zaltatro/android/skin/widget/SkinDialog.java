package com.zaltatro.android.skin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

/**
 * Shows the skin just made from the player page's picture and asks how to keep it: as it is, or
 * changing with each song's picture (automatic). The choice goes to the listener.
 */
public class SkinDialog extends Dialog {
    /** Told which way the user keeps the skin: {@code isAuto} for changing with each song. */
    public interface OnSkinChangeListener {
        void onSkinChanged(boolean isAuto);
    }

    private final ImageView previewView;

    public SkinDialog(Activity activity, final OnSkinChangeListener listener) {
        super(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        previewView = new ImageView(activity);
        previewView.setAdjustViewBounds(true);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(choice(activity, R.string.player_skin_keep, false, listener));
        content.addView(choice(activity, R.string.player_skin_auto, true, listener));
        setContentView(content);
    }

    private Button choice(Activity activity, int textId, final boolean isAuto, final OnSkinChangeListener listener) {
        Button button = new Button(activity);
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkinChanged(isAuto);
                }
                dismiss();
            }
        });
        return button;
    }

    /** The skin's picture to show. */
    public void setPreview(Bitmap preview) {
        previewView.setImageBitmap(preview);
    }
}
