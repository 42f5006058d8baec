/*
 * Binds a user's AI radio entries into recycler rows: one item layout is inflated per holder and
 * filled again on each refresh. The adapter keeps the host fragment and a delete flag, both fixed
 * at construction. Each refresh shows or hides the row's more button from that flag and routes its
 * click back to the fragment with that row's data.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The AI radios of a user: cover, title and play count of each; where the user may change them,
 * a row's more button opens the page's menu for it.
 */
public class UserListAdapter extends AbstractKGRecyclerAdapter<AIUserData> {

    private final Context context;
    private final AIReadRadioUserListFragment fragment;
    /**
     * Fixed for the adapter's lifetime, so every row shows or hides its more button the same way.
     */
    private final boolean deleteEnabled;

    public UserListAdapter(Context context, AIReadRadioUserListFragment fragment, boolean deleteEnabled) {
        this.context = context;
        this.fragment = fragment;
        this.deleteEnabled = deleteEnabled;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout params from the parent while leaving the
        // attach to the recycler view.
        return new RadioHolder(LayoutInflater.from(context).inflate(R.layout.ai_user_radio_item, parent, false));
    }

    private class RadioHolder extends KGRecyclerView.ViewHolder<AIUserData> {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView playCountView;
        private final View moreView;

        RadioHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ai_user_radio_cover);
            titleView = (TextView) itemView.findViewById(R.id.ai_user_radio_title);
            playCountView = (TextView) itemView.findViewById(R.id.ai_user_radio_play_count);
            moreView = itemView.findViewById(R.id.ai_user_radio_more);
        }

        @Override
        public void refresh(final AIUserData data, int position) {
            // A null item skips all binding, so a reused holder keeps whatever it showed before.
            if (data == null) {
                return;
            }
            titleView.setText(data.getTitle());
            String playCount = data.getPlay_count();
            // A null or empty play count is shown as "0".
            playCountView.setText(TextUtils.isEmpty(playCount) ? "0" : playCount);
            if (!TextUtils.isEmpty(data.getImg_url())) {
                Glide.with(context).load(data.getImg_url()).into(coverView);
            } else {
                // Clearing cancels any load still pending from an earlier binding of this reused
                // holder, so an old cover cannot arrive later; the drawable is then blanked.
                Glide.clear(coverView);
                coverView.setImageDrawable(null);
            }
            moreView.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
            // The listener is replaced on every refresh so it holds this binding's data, even
            // while the button is hidden.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showMoreDialog(data);
                }
            });
        }
    }
}
