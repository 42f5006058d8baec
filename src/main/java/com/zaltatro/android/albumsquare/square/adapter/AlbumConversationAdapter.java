/*
 * Feeds a KGRecyclerView with conversation entries, each row showing a cover image, a "#name"
 * label and a formatted use/view count. A row click reports its position and entry to the
 * registered ConversationClickListener. onBoundViewHolder passes the entry to the holder's
 * refresh, which casts it and calls bind. bind stores the position that the click handler reads
 * back later, so a click refers to the row's latest bind. With limited set to true, at most
 * maxCount (3) rows are shown.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class AlbumConversationAdapter extends KGRecyclerView.Adapter {
    private List<AlbumNewConversation> conversations;
    private ConversationClickListener<AlbumNewConversation> listener;
    private int maxCount = 3;
	private boolean limited;

    public AlbumConversationAdapter(List<AlbumNewConversation> data, boolean limited) {
        this.conversations = data;
		this.limited = limited;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same layout, created without attaching it
        // to the parent.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.by, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // The list is indexed directly by adapter position, so it must still hold at least
        // getCount entries when rows are bound.
        holder.refresh(conversations.get(position), position);
    }

    public void setOnItemClickListener(ConversationClickListener<AlbumNewConversation>
     listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
    	if(limited){
			// Limited mode shows min(size, 3): a list of 5 gives 3 rows and a list of 2 gives 2. A
			// null list gives 0 in either mode.
			return conversations != null ? Math.min(conversations.size(), maxCount) : 0;
		}
        return conversations != null ? conversations.size() : 0;
    }

    public class ConversationViewHolder extends KGRecyclerView.ViewHolder {
        private TextView nameText;
        private TextView countText;
        private RoundedImageView coverImage;
        /**
         * Written by bind and read by the click handler, so each click reports the row this holder
         * last displayed.
         */
        private int position;

        @Override
        public void refresh(Object itemData, int position) {
            bind((AlbumNewConversation) itemData, position);
        }

        public ConversationViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.ets);
            nameText = (TextView) itemView.findViewById(R.id.ett);
            countText = (TextView) itemView.findViewById(R.id.etv);
            itemView.setOnClickListener(new View.OnClickListener() {
        		public void handleClick(View v) {
        		    if (listener != null) {
                        // Clicks made before a listener is set are ignored. The entry is looked up
                        // again from the shared list at click time rather than captured at bind.
                        listener.onConversationClick(position, conversations.get(position));
                    }
                }

                @Override
                public void onClick(View v) {
                    // A failure while collecting click data is swallowed, so the listener call
                    // below still runs.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
			});
        }

        public void bind(AlbumNewConversation conversation, int position) {
            super.refresh(conversation, position);
            this.position = position;

            String defaultUrl = conversation.getDefault_img();
            //封面图
            String imgUrl = !TextUtils.isEmpty(conversation.getImg()) ? conversation.getImg
                    () : defaultUrl;
            // A templated img such as "a/{size}/b.jpg" becomes "a/240/b.jpg", and replace covers
            // every occurrence.
            if (!TextUtils.isEmpty(conversation.getImg()) && conversation.getImg().contains
                    ("{size}")) {
                imgUrl = conversation.getImg().replace("{size}", "240");
            }
            Glide.with(coverImage.getContext()).load(imgUrl).dontAnimate().into(coverImage);
            // Shown as "#name". An empty name clears the text.
            if (!TextUtils.isEmpty(conversation.getName())) {
                nameText.setText(String.format("#%s", conversation.getName()));
            } else {
                nameText.setText("");
            }
            String countStr = CountFormatter.formatCount(conversation.getUse_num());
            String viewStr = CountFormatter.formatCount(conversation.getScan_num());

            // A view count formatted as empty or "0" selects g0 with only the use count. Otherwise
            // fz receives the use count, then the view count. Either result is rendered through
            // Html.fromHtml.
            if (TextUtils.isEmpty(viewStr) || "0".equals(viewStr)) {
                countText.setText(Html.fromHtml(String.format(countText.getContext()
                                .getResources().getString(R.string.g0),
                        countStr)));
            } else {
                countText.setText(Html.fromHtml(String.format(countText.getContext()
                                .getResources().getString(R.string.fz),
                        countStr, viewStr)));
            }
        }
    }
}
