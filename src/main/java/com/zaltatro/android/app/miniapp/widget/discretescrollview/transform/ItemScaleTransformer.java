package com.zaltatro.android.app.miniapp.widget.discretescrollview.transform;

/** The scale transformer under the name the rank page uses; its Builder is ScaleItemTransformer's. */
public class ItemScaleTransformer extends ScaleItemTransformer {
}
