/*
 * Binds download-list entries to rows. The adapter inflates one fixed layout for every row, and
 * each holder looks up its child views once when it is created. On each refresh the holder fills
 * the cover, title, episode count, duration and tag marks from the entry's folder. The fragment
 * given at construction supplies the inflater and the context, and Glide loads are tied to it.
 */
package com.zaltatro.android.audiobook.asset.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.asset.download.entity.DownloadAudioItem;
import com.zaltatro.android.audiobook.asset.download.util.BookClassificationUtil;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.mymusic.program.nav.ProgramNavAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AudiobookDownloadAdapter extends ProgramNavAdapter<DownloadAudioItem> {
    /**
     * The same layout is used for every row, because onMakeViewHolder ignores viewType.
     */
    private int layoutRes = R.layout.a65;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private Context context;

    public AudiobookDownloadAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        // The inflater and the context are read once here, so they are whatever the fragment
        // returns at construction time.
        this.inflater = fragment.getLayoutInflater();
        this.context = fragment.getContext();
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // A null holder is skipped, so getItem is never called for it.
        if (holder == null) {
            return;
        }

        holder.refresh(getItem(position), position);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so no parent layout params are applied to its
        // root at this point.
        View view = inflater.inflate(layoutRes, null);
        return new AudiobookViewHolder(view);
    }


    public class AudiobookViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
        public KGCornerImageView coverImage;
        public TextView titleView;
        public TextView countView;
        public TextView timeView;
        public View divider;
        private BookTagMixLayout tagLayout;
        public AudiobookViewHolder(View itemView) {
            super(itemView);

            coverImage = (KGCornerImageView) itemView.findViewById(R.id.gpl);
            titleView = (TextView) itemView.findViewById(R.id.gpm);
            countView = (TextView) itemView.findViewById(R.id.gpn);
            timeView = (TextView) itemView.findViewById(R.id.gpo);
            divider = itemView.findViewById(R.id.a5k);

            tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);

        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void refresh(Object item, int position) {
            bind((DownloadAudioItem) item, position);
        }

        public void bind(DownloadAudioItem item, int position) {
            // The base holder's refresh runs first, and the folder fields are filled after it.
            super.refresh(item, position);

            FolderEntity2 folder = item.folder;
            // The count is the folder's episode count followed by the suffix, so 12 episodes gives
            // "12集".
            String countString = folder.getEpisodeCount() + "集";
            String cover = folder.getCoverUrl();
            // The cover URL is rewritten by resizeImageUrl before loading, and the placeholder
            // shows until Glide finishes.
            cover = DisplayUtils.resizeImageUrl(context,cover, 3, false);
            com.bumptech.glide.Glide.with(fragment).load(cover)
                    .placeholder(R.drawable.f0_).into(coverImage);

            titleView.setText(BookClassificationUtil.formatTitle(folder.getTitle()));
            countView.setText(countString);
            timeView.setText(DisplayUtils.formatDuration(folder.getDuration()));

            // The folder's tag flags decide which marks tagLayout shows for this row.
            AudiobookViewUtils.setBookTagMark(folder.getTagFlags(),
                    tagLayout);
        }


    }
}
