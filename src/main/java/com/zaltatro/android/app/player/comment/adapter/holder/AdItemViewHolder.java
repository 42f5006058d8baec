/*
 * Plain holder for an ad row's content view, title text and action button.
 */
package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.View;
import android.widget.TextView;

public class AdItemViewHolder {
    public View contentView;
    public TextView titleText;
    public View actionButton;
}
