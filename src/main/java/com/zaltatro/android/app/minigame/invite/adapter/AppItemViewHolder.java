/*
 * Row holder for a single AppItem in the invite picker. bind loads the icon with Glide, sets the
 * label, and installs a click handler that reports to DataCollector and then forwards the item to
 * the listener. The listener is captured once at construction, so a later setListener on the
 * adapter does not reach existing holders.
 */
package com.zaltatro.android.app.minigame.invite.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

class AppItemViewHolder extends ItemViewHolder<AppItem> {

    private ImageView icon;
    private TextView label;
    /**
     * May be null, in which case clicks are tracked but otherwise ignored.
     */
    private InviteGameAdapter.ItemClickListener listener;

    AppItemViewHolder(View view, InviteGameAdapter.ItemClickListener listener) {
        super(view);
        this.listener = listener;
        icon = view.findViewById(R.id.kx6);
        label = view.findViewById(R.id.kx7);
    }

    @Override
    public void bind(final AppItem item) {
        Glide.with(icon.getContext()).load(item.iconUrl).placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center).into(icon);
        label.setText(item.label);
        // A new listener is set on every bind, so after recycling the captured item always matches
        // the row being shown.
        itemView.setOnClickListener(
                new View.OnClickListener() {
                    public void handleClick(View view) {
                        if (listener == null) {
                            return;
                        }
                        listener.onItemClick(item);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                            //防止Collect挂掉
                        }
                        handleClick(v);
                    }
                });
    }
}
