/*
 * A share-mission pop-up whose background image arrives asynchronously from Glide. Callers load
 * the image into a ShareMissionImageTarget that holds this dialog. When the bitmap is ready, the
 * target sets it on the background view and shows the dialog if it is not yet showing. The close
 * and confirm views, and the back key, all just dismiss it.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

public class ShareMissionDialog extends BaseDialog implements View.OnClickListener {
    private ImageView shareBgImage;

    public ShareMissionDialog(Context context) {
        super(context, R.style.PopDialogTheme);
        setContentView(R.layout.dialog_share_mission);
        ImageView closeBtn = (ImageView) findViewById(R.id.dialog_share_mission_close);
        closeBtn.setOnClickListener(this);
        TextView confirmTxt = (TextView) findViewById(R.id.dialog_share_mission_comfirm);
        confirmTxt.setOnClickListener(this);
        shareBgImage = (ImageView) findViewById(R.id.dialog_share_mission_bg);

        // Outside taps are ignored, so close, confirm and back are the only ways out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back dismisses explicitly and still passes the event on to the base class.
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDialogButtonClick(View v) {
        // Close and confirm only dismiss; clicks on any other view are ignored.
        if (v.getId() == R.id.dialog_share_mission_close || v.getId() == R.id.dialog_share_mission_comfirm) {
            dismiss();
        }
    }

    public ImageView getShareBgImage() {
        return shareBgImage;
    }

    /**
     * A raw SimpleTarget, so onResourceReady receives an Object and casts it; the load must
     * therefore produce a Bitmap.
     */
    public static class ShareMissionImageTarget extends SimpleTarget {

        /**
         * A weak reference, so a pending image load does not keep the dialog reachable; if the
         * dialog has been collected, the image is dropped.
         */
        private final WeakReference<ShareMissionDialog> targetRef;

        public ShareMissionImageTarget(ShareMissionDialog dialog) {
            this.targetRef = new WeakReference<>(dialog);
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation animation) {
            showBitmap((Bitmap) resource, animation);
        }

        public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            // Null or recycled bitmaps, and a dialog that is gone, are skipped without showing
            // anything.
            if (bitmap != null && !bitmap.isRecycled() && targetRef.get() != null) {
                try {
                    // Exceptions from setting the image or showing the dialog are logged here and
                    // not passed back to Glide.
                    ShareMissionDialog dialog = targetRef.get();
                    dialog.getShareBgImage().setImageBitmap(bitmap);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.log("DialogShareMission", e.getMessage());
                    }
                    DebugLog.printException(e);
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Data collection errors are swallowed so the click is always handled.
		try{
			DataCollector.getInstance().onViewClick(v);
		}catch (Throwable e){}
		onDialogButtonClick(v);
	}
}
