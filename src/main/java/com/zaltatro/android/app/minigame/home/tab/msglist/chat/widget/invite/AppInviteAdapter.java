/*
 * Shows the apps offered in an invite, each row with an icon, a title and a join button, and
 * passes the tapped app to a listener. The adapter keeps one listener and copies it into each
 * holder on bind. The holder's button click reads that copy when the click happens.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.widget.invite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AppInviteAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so no rows show until setApps is called. The list must not be null, because
     * getItemCount calls size on it.
     */
    private List<AppItem> apps = new ArrayList<>();

    private AppInviteHolder.OnAppClickListener listener;

    public static class AppInviteHolder extends RecyclerView.ViewHolder {

        RoundedImageView iconView;
        TextView titleView;
        Button joinButton;

        private OnAppClickListener listener;

        AppInviteHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.kvv);
            titleView = itemView.findViewById(R.id.kvw);
            joinButton = itemView.findViewById(R.id.kvx);
        }

        void bindItem(final AppItem item) {
            // Glide shows the placeholder drawable until the icon URL has loaded.
            Glide.with(iconView.getContext()).load(item.iconUrl).placeholder(R.drawable.ah9).into(iconView);
            titleView.setText(item.label);
            // The click listener captures the bound item and is reset on every bind, which keeps a
            // recycled row tied to the app it currently shows.
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击统计，出错不影响点击
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (listener != null) {
                        listener.onAppClick(item);
                    }
                }
            });
        }

        void setListener(OnAppClickListener listener) {
            this.listener = listener;
        }

        public interface OnAppClickListener {

            void onAppClick(AppItem item);

        }

    }

    /**
     * Only swaps the list reference and does not notify RecyclerView, so the shown rows change
     * only on a later notify or rebind.
     */
    public void setApps(List<AppItem> apps) {
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppInviteHolder) holder, position);
    }

    public AppInviteHolder createHolder(ViewGroup parent, int viewType) {
        return new AppInviteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bxp, parent, false));
    }

    public void bindHolder(AppInviteHolder holder, int position) {
        holder.bindItem(apps.get(position));
        // A listener set on the adapter after a row is bound reaches that row only when it is
        // bound again.
        holder.setListener(listener);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setListener(AppInviteHolder.OnAppClickListener listener) {
        this.listener = listener;
    }
}
