/*
 * Runs on the main thread with the result of DynamicSelectionDialog.showWithBackground's pipeline
 * and sets it as the background of one view in the dialog.
 */
package com.zaltatro.android.musiccircle.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zaltatro.android.remix.R;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

class h$1 implements Action1 {
    final DynamicSelectionDialog dialog;
    final WeakReference val$weakReference;

    h$1(DynamicSelectionDialog dialog, WeakReference weakreference)
    {
        this.dialog = dialog;
        val$weakReference = weakreference;
    }

    @Override
    public void call(Object obj)
    {
        applyBlurredBackground((Bitmap)obj);
    }

    /**
     * Does nothing if the weak reference has been cleared, the bitmap is null, the dialog is no
     * longer showing, or the mdd view is missing. Only then does it build a BitmapDrawable with
     * the dialog's resources, so the drawable uses the screen density.
     */
    public void applyBlurredBackground(Bitmap bitmap)
    {
        DynamicSelectionDialog dynamicselectiondialog = (DynamicSelectionDialog)val$weakReference.get();
        if(dynamicselectiondialog == null)
        {
            return;
        } else
        {
            View view;
            if(bitmap != null && dynamicselectiondialog.isShowing() && (view = dynamicselectiondialog.findViewById(R.id.mdd)) != null)
            {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(dynamicselectiondialog.getContext().getResources(), bitmap);
                view.setBackground(bitmapdrawable);
                return;
            }
        }
    }
}
