/*
 * Binds AlbumNewConversation items into fixed-size cards, each showing a "#name" label and a cover
 * image loaded with Glide. Taps are forwarded to an optional listener along with the bound
 * position and item. The adapter owns its backing list: setConversations clears it, copies the
 * given items in and redraws everything. For the cover, a non-empty img field wins over
 * default_img, with any "{size}" token replaced by 240.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends KGRecyclerView.Adapter {
    /**
     * Owned by the adapter; callers' lists are copied in, so later changes to them are not seen
     * here.
     */
    private ArrayList<AlbumNewConversation> conversations = new ArrayList<>();
    private ConversationClickListener<AlbumNewConversation> itemClickListener;

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cd, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, final int position) {
        final AlbumNewConversation conversation = conversations.get(position);
        ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        // A null entry is skipped entirely, so the recycled view keeps whatever it showed last.
        if (null == conversation || null == holder) {
            return;
        }
        // Without a name the label is not set, so it keeps the text it was last bound with.
        if (conversation.getName() != null && !TextUtils.isEmpty(conversation.getName())) {
            holder.nameView.setText("#" + conversation.getName());
        }

        String img = conversation.getDefault_img();
        // 存在专属图片地址时优先使用，否则使用默认图片
        if (!TextUtils.isEmpty(conversation.getImg())) {
            // For example "a/{size}/b.jpg" becomes "a/240/b.jpg"; a URL without the token is used
            // unchanged.
            if (conversation.getImg().contains("{size}")) {
                img = conversation.getImg().replace("{size}", "240");
            } else {
                img = conversation.getImg();
            }
        }

        // thumbnail(0.5f) first shows a half-size load of the same URL, and dontAnimate() drops
        // the fade-in.
        com.bumptech.glide.Glide.with(holder.coverView.getContext()).load(img).thumbnail(0.5f).dontAnimate().into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }

                if (itemClickListener != null) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    itemClickListener.onItemClick(position, conversation);
                }
            }
        });

        // Every bind forces the card to 216dp by 65dp; if the view has no layout params yet, the
        // inflated size stays.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null) {
            lp.width = DisplayUtils.dp2px(216.0F);
            lp.height = DisplayUtils.dp2px(65.0F);
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public int getCount() {
        if (conversations != null) {
            return conversations.size();
        } else {
            return 0;
        }
    }


    public void setConversations(List<AlbumNewConversation> list) {
        if (conversations == null) {
            return;
        }
        this.conversations.clear();
        // A null list makes addAll throw, after the old items have already been cleared.
        this.conversations.addAll(list);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ConversationClickListener<AlbumNewConversation> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ConversationViewHolder extends KGRecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;

        public ConversationViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.ewf);
            nameView = (TextView) itemView.findViewById(R.id.ewg);
        }
    }
}
