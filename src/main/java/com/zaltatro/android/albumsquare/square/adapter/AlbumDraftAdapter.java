/*
 * Binds saved album drafts to a recycler list, and each row shows a song name, a trimmed title, a
 * cover sized from the draft's stored ratio, the creation date and a state overlay.
 * onBoundViewHolder fills a row only when the draft's content entity is an
 * AlbumContentPicTextEntity. Tapping the more button hands the draft and its bound index to the
 * OnDraftClickListener. Tapping the row loads the draft into the shared AlbumDraftManager and
 * opens AlbumContentPublishFragment with it. Both taps are dropped during rapid repeat taps and
 * while the host AlbumContentDraftFragment has needsRefresh set.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDraftFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentPublishFragment;
import com.zaltatro.android.albumsquare.square.content.inter.IDraftContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.framework.share.entity.ShareSong;
import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * 草稿箱适配器
 */
public class AlbumDraftAdapter extends AbstractKGRecyclerAdapter<AlbumContentDraft> {

    /**
     * Host fragment: it supplies the Context for sizing and image loading, and it starts the
     * publish page.
     */
    private DelegateFragment fragment;
    /**
     * Receives more-button taps; when null, those taps stop after click tracking.
     */
    private OnDraftClickListener listener;

    public AlbumDraftAdapter(DelegateFragment fragment, OnDraftClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated item. The content container is set visible and
     * the badge layout hidden here, and binding never touches either, so every row keeps that
     * state.
     */
    class DraftViewHolder extends KGRecyclerView.ViewHolder {

        //草稿盒状态区域
        RelativeLayout draftStateLayout;
        //有内容区域
        RelativeLayout contentContainer;
        //日期
        TextView dateText;
        LinearLayout badgeLayout;
        //歌曲名
        TextView titleText;
        //标题
        TextView subtitleText;
        //封面
        ImageView coverImage;
        //更多按钮
        ImageView moreButton;

        public DraftViewHolder(View itemView) {
            super(itemView);
            draftStateLayout = itemView.findViewById(R.id.esi);
            contentContainer = itemView.findViewById(R.id.esj);
            contentContainer.setVisibility(View.VISIBLE);
            dateText = itemView.findViewById(R.id.esk);
            titleText = itemView.findViewById(R.id.esh);
            subtitleText = itemView.findViewById(R.id.ese);
            moreButton = itemView.findViewById(R.id.esl);
            coverImage = itemView.findViewById(R.id.esf);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            badgeLayout = itemView.findViewById(R.id.esm);
            badgeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Row count is the size of the data list held by the base adapter.
        return mDatas.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new DraftViewHolder(inflater.inflate(R.layout.bv, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        AlbumContentDraft draft = getDatas().get(i);
        DraftViewHolder draftViewHolder = (DraftViewHolder) viewHolder;
        // A null draft leaves the row's previous content in place.
        if (draftViewHolder == null || draft == null) {
            return;
        }
        IDraftContentEntity contentEntity = draft.getContentEntity();
        if (contentEntity instanceof AlbumContentPicTextEntity) {
            SpannableStringBuilder builder;
            // Stays empty unless the entity has a non-empty song name; it is read again at the end
            // to decide whether the title line shows.
            String songName = "";
            builder = new SpannableStringBuilder();
            AlbumContentPicTextEntity albumContentPicTextEntity = (AlbumContentPicTextEntity) contentEntity;

            if (!TextUtils.isEmpty(albumContentPicTextEntity.getSongName())) {
                songName = albumContentPicTextEntity.getSongName();
            }
            if (!TextUtils.isEmpty(songName)) {
                // The whole song name is passed as both the text and the part to highlight, in
                // white.
                builder.append(AlbumSquareUtil.highlightText(songName, songName, Color.WHITE, 0, 0));
            }
            draftViewHolder.titleText.setText(builder);

            // A fresh builder is used because the first one now backs titleText.
            builder = new SpannableStringBuilder();
            String title = draft.getContentEntity().getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Titles over 60 characters keep their first 60 and gain three dots, so a
                // 75-character title shows as 63 characters; shorter titles show unchanged.
                String contentDesc = title.length() > 60 ? title.substring(0, 60) + "..." : title;
                builder.append(contentDesc);
            }
            draftViewHolder.subtitleText.setText(builder);

            draftViewHolder.coverImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draftViewHolder.coverImage.getLayoutParams();

            // Half of the screen width after 16 dp of margin on each side, e.g. a 1080 px screen
            // at density 3 gives (1080 - 96) / 2 = 492 px.
            params.width = (DisplayUtil.getScreenWidth(fragment.getContext()) - DisplayUtil.dip2px(fragment.getContext(), 16 * 2)) / 2;
            // Height is width divided by the ratio, clamped between ratios 3/4 and 2: with width
            // 492, ratio 0.5 gives 656, ratio 1.0 gives 492 and ratio 3 gives 246. With no ratio
            // the cover is square.
            if (albumContentPicTextEntity.getCoverRatio() != null) {
                float ratio = Float.parseFloat(albumContentPicTextEntity.getCoverRatio());
                if (ratio <= 3f / 4f) {
                    params.height = (int) (params.width / (3f / 4f));
                } else if (ratio >= 2f) {
                    params.height = (int) (params.width / 2f);
                } else {
                    params.height = (int) (params.width / ratio);
                }
            } else {
                params.height = params.width;
            }
            draftViewHolder.coverImage.setLayoutParams(params);

            // The cover loads only when a path exists, decoded at the computed box size with a
            // half-size thumbnail shown first.
            if (draft.getCoverPath() != null && !TextUtils.isEmpty(draft.getCoverPath())) {
                com.bumptech.glide.Glide.with(fragment.getContext())
                        .load(draft.getCoverPath())
                        .thumbnail(0.5f)
                        .override(params.width, params.height)
                        .into(draftViewHolder.coverImage);
            }

            // Creation time is read as epoch milliseconds and shown as month and day.
            draftViewHolder.dateText.setText(com.zaltatro.common.utils.DateUtils2.formatDate(new Date(draft.getCreateTime()), "MM月dd日"));
            draftViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so they never block the tap handling below.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (listener != null) {
                        // Taps that ClickThrottle judges as repeats within 1000 ms are dropped.
                        if (ClickThrottle.isRapidTap(1000)) {
                            return;
                        }
                        // While the draft list fragment awaits a refresh, taps are ignored.
                        if (fragment instanceof AlbumContentDraftFragment && ((AlbumContentDraftFragment) fragment).needsRefresh) {
                            return;
                        }
                        listener.onDraftClick(draft, i);
                    }
                }
            });
            draftViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (ClickThrottle.isRapidTap(1000)) {
                        return;
                    }
                    if (fragment instanceof AlbumContentDraftFragment && ((AlbumContentDraftFragment) fragment).needsRefresh) {
                        return;
                    }
                    // The draft is loaded into the AlbumDraftManager singleton, and the publish
                    // page receives the manager's content entity rather than the draft itself.
                    AlbumContentDraft albumContentDraft = getDatas().get(i);
                    AlbumDraftManager.getInstance().loadDraft(albumContentDraft);
                    AlbumContentPicTextEntity entity = AlbumDraftManager.getInstance().getContentEntity();
                    //跳转到发布页面
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_data_draft", entity);
                    // Song info is attached only for a non-empty song id, which is parsed as a
                    // long into mixId; the song name and singer fill fileName and artistName.
                    if (entity.getSongId() != null && !TextUtils.isEmpty(entity.getSongId())) {
                        ShareSong song = new ShareSong();
                        song.fileName = entity.getSongName();
                        song.artistName = entity.getSingerName();
                        song.mixId = Long.parseLong(entity.getSongId());
                        bundle.putParcelable("key_data_song", song);
                    }
                    fragment.startFragment(AlbumContentPublishFragment.class, bundle);
                }
            });
            // Publish status 4 shows the draft-state overlay and hides the song line whatever it
            // holds. Any other status hides the overlay and shows the song line only when a song
            // name exists.
            if (draft.getPublishStatus() == 4) {
                draftViewHolder.draftStateLayout.setVisibility(View.VISIBLE);
                draftViewHolder.titleText.setVisibility(View.GONE);
            } else {
                draftViewHolder.draftStateLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(songName)) {
                    draftViewHolder.titleText.setVisibility(View.VISIBLE);
                } else {
                    draftViewHolder.titleText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * The position passed is the index the row was bound with.
     */
    public interface OnDraftClickListener {
        /**
         * 草稿箱，更多按钮点击回调
         *
         * @param draft
         */
        void onDraftClick(AlbumContentDraft draft, int position);
    }
}
