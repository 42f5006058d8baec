/*
 * Binds one singing-room card per list position. renderData reads the CardRoom for that position
 * and looks up its child views through the holder by the IDs from getFindViewByIDs. It loads the
 * blurred background, the avatar and the top icon with Glide, then sets texts and visibilities
 * from the room's fields. A click on the whole item is first recorded with DataCollector and then
 * passed to the listener stored by setOnItemClickListener. updateSongViews shows or hides the
 * current-song text and the avatar together.
 */
package com.zaltatro.ktv.android.kroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.glide.FastBlurTransformation;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.icon.widget.RoundTextView;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.kroom.entity.CardRoom;

public class CardRoomAdapter extends BaseRoomAdapter<CardRoom> {

    /**
     * Set by setOnItemClickListener and may stay null. It is read when a click happens rather than
     * when the item is bound, so a listener set after binding still receives clicks.
     */
    private BaseRoomAdapter.OnItemClickListener<CardRoom> itemClickListener;

    public CardRoomAdapter(Context context) {
        super(context);
    }

    @Override
    public int[] getFindViewByIDs(int position) {
        // Every ID that renderData or updateSongViews fetches through holder.getView is in this
        // array, along with the loading view.
        return new int[]{
                R.id.ktv_kroom_card_bg,
                R.id.ktv_kroom_card_user_avatar,
                R.id.ktv_kroom_card_hot_top_label,
                R.id.ktv_kroom_card_get_mic_label,
                R.id.ktv_kroom_card_current_song,
                R.id.ktv_kroom_card_no_song_hint,
                R.id.ktv_kroom_card_listener_count,
                R.id.ktv_kroom_card_song_count,
                R.id.ktv_kroom_room_label_official,
                R.id.ktv_kroom_room_name,
                R.id.ktv_kroom_loading_view,
        };
    }

    @Override
    public View getLayout(LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.ktv_kroom_kg_recommend_list_item, null);
    }

    @Override
    public void renderData(int position, View convertView, ItemHolder holder) {
        // A null item leaves the views as they were and attaches no new click listener.
        final CardRoom cardRoom = getItemT(position);
        if (cardRoom == null) {
            return;
        }

        RoundedImageView roundedImageViewBg = (RoundedImageView) holder.getView(R.id.ktv_kroom_card_bg);
        RoundedImageView roundedImageViewAvatar = (RoundedImageView) holder.getView(R.id.ktv_kroom_card_user_avatar);
        ImageView imageViewHotTop = (ImageView) holder.getView(R.id.ktv_kroom_card_hot_top_label);
        RoundTextView roundTextViewGetMic = (RoundTextView) holder.getView(R.id.ktv_kroom_card_get_mic_label);
        TextView textViewCurrentSong = (TextView) holder.getView(R.id.ktv_kroom_card_current_song);
        TextView textViewNoSongHint = (TextView) holder.getView(R.id.ktv_kroom_card_no_song_hint);
        TextView textViewListenerCount = (TextView) holder.getView(R.id.ktv_kroom_card_listener_count);
        TextView textViewSongCount = (TextView) holder.getView(R.id.ktv_kroom_card_song_count);
        RoundTextView roundTextViewTag = (RoundTextView) holder.getView(R.id.ktv_kroom_room_label_official);
        TextView textViewRoomName = (TextView) holder.getView(R.id.ktv_kroom_room_name);

        // 背景图片
        Glide.with(mContext)
                .load(ImageUrlUtil.getImageUrl(cardRoom.image))
                .bitmapTransform(new BitmapTransformation[]{
                        new FastBlurTransformation(mContext, 2, 100)
                })
                .into(roundedImageViewBg);

        // 头像
        Glide.with(mContext)
                .load(ImageUrlUtil.getImageUrl(cardRoom.avatar_url))
                .placeholder(R.drawable.icon_user_image_default)
                .fallback(R.drawable.icon_user_image_default)
                .into(roundedImageViewAvatar);

        // 顶部标签图标
        if (!TextUtils.isEmpty(cardRoom.hot_top) && imageViewHotTop != null) {
            // hot_top is turned into a URL by ImageUrlUtil.getIconUrl, while the background and
            // the avatar go through getImageUrl.
            Glide.with(mContext)
                    .load(ImageUrlUtil.getIconUrl(cardRoom.hot_top))
                    .into(imageViewHotTop);
            imageViewHotTop.setVisibility(View.VISIBLE);
        } else if (imageViewHotTop != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when the room has no
            // hot_top. The null checks let a layout without this view still bind.
            imageViewHotTop.setVisibility(View.INVISIBLE);
        }

        // 抢麦标签
        if (cardRoom.mic_type == 1) {
            // Only mic_type 1 shows the label, with fixed text and a fixed fill color. Every other
            // value hides the label with GONE.
            roundTextViewGetMic.setVisibility(View.VISIBLE);
            roundTextViewGetMic.setText("抢麦");
            roundTextViewGetMic.setmFillColor(Color.parseColor("#ff7d3e"));
        } else {
            roundTextViewGetMic.setVisibility(View.GONE);
        }

        // 当前歌曲
        if (!TextUtils.isEmpty(cardRoom.song_name)) {
            // For example, user_name "Ann" and song_name "Sky" give "Ann - Sky", and an empty
            // user_name leaves just "Sky". An empty song_name instead hides the song text and the
            // avatar and shows the no-song hint.
            String songText = cardRoom.song_name;
            if (!TextUtils.isEmpty(cardRoom.user_name)) {
                songText = cardRoom.user_name + " - " + cardRoom.song_name;
            }
            textViewCurrentSong.setText(songText);
            updateSongViews(holder, true);
            textViewNoSongHint.setVisibility(View.GONE);
        } else {
            updateSongViews(holder, false);
            textViewNoSongHint.setVisibility(View.VISIBLE);
        }

        // 在线人数
        textViewListenerCount.setText(String.valueOf(cardRoom.listener_cnt));
        // 歌曲数量
        textViewSongCount.setText(String.valueOf(cardRoom.song_cnt));

        // 房间标签
        if (!TextUtils.isEmpty(cardRoom.tag_text)) {
            // Both branches set the visibility, so the tag's state never depends on what this view
            // showed before.
            roundTextViewTag.setText(cardRoom.tag_text);
            roundTextViewTag.setVisibility(View.VISIBLE);
        } else {
            roundTextViewTag.setVisibility(View.GONE);
        }

        // 房间名
        textViewRoomName.setText(cardRoom.title);

        // 点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cardRoom);
                }
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from the click recording is swallowed, so a recording failure
                // never stops handleClick from reaching the listener.
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener<CardRoom> listener) {
        // Replaces any earlier listener. Passing null makes item clicks do nothing after the
        // recording step.
        this.itemClickListener = listener;
    }

    /**
     * 更新当前唱歌相关视图的显示/隐藏
     */
    private void updateSongViews(ItemHolder holder, boolean hasSong) {
        // Looks both views up again through the holder instead of taking them as arguments.
        // hasSong true shows both views, and false hides both with GONE.
        TextView textViewCurrentSong = (TextView) holder.getView(R.id.ktv_kroom_card_current_song);
        RoundedImageView roundedImageViewAvatar = (RoundedImageView) holder.getView(R.id.ktv_kroom_card_user_avatar);
        textViewCurrentSong.setVisibility(hasSong ? View.VISIBLE : View.GONE);
        roundedImageViewAvatar.setVisibility(hasSong ? View.VISIBLE : View.GONE);
    }
}
