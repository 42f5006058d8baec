/*
 * Binds Room entries to room list rows. listType decides which badges show: grab mic, tag, city
 * and hot count. whiteStyle decides the row layout and the song and time icon tint. The icon
 * drawables are created only in setWhiteStyle; before that call they are null, and rows show no
 * song or time icon. A row click passes the room at the clicked position to the listener set
 * through setOnItemClickListener.
 */
package com.zaltatro.ktv.android.kroom.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.common.icon.widget.RoundTextView;
import com.zaltatro.ktv.android.kroom.entity.Room;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoomAdapter extends BaseRoomAdapter<Room> {

    /**
     * When null, a row click is only passed to click collection.
     */
    private BaseRoomAdapter.OnItemClickListener<Room> itemClickListener;
    /**
     * Defaults to 0. renderData checks 0 (hot count), 1 (tag_text), 2 (city), 3 (hides grab mic),
     * and 4 and 5 (tag_name with two fill colors).
     */
    private int listType;
    public boolean whiteStyle;
    private Drawable musicIcon;
    private Drawable timeIcon;
    private Fragment fragment;
    private Drawable hotIcon;
    /**
     * A single instance is set as the background of every private room row.
     */
    private GradientDrawable roundBackground;

    public RoomAdapter(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        roundBackground = new GradientDrawable();
        // Corner radius is 4dp converted to pixels for this context.
        roundBackground.setCornerRadius(DisplayUtil.dpToPx(mContext, 4f));
        roundBackground.setColor(Color.parseColor("#66000000"));
    }

    @Override
    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public void setWhiteStyle(boolean whiteStyle) {
        this.whiteStyle = whiteStyle;
        // mutate gives these drawables their own state, so the color filter set below does not
        // change other users of the same resource.
        musicIcon = mContext.getResources().getDrawable(R.drawable.ktv_kroom_icon_music).mutate();
        timeIcon = mContext.getResources().getDrawable(R.drawable.ktv_kroom_icon_time).mutate();
        hotIcon = mContext.getResources().getDrawable(R.drawable.ktv_kroom_icon_hot);
        hotIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), Mode.SRC_IN);
        // White style tints the song and time icons white; otherwise they take the skin's
        // secondary text color.
        if (whiteStyle) {
            musicIcon.setColorFilter(Color.WHITE, Mode.SRC_IN);
            timeIcon.setColorFilter(Color.WHITE, Mode.SRC_IN);
        } else {
            musicIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), Mode.SRC_IN);
            timeIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), Mode.SRC_IN);
        }
    }

    @Override
    public int[] getFindViewByIDs(int viewType) {
        int[] res = new int[] {
                R.id.ktv_room_img,
                R.id.ktv_room_song_singer,
                R.id.ktv_room_people,
                R.id.ktv_room_name,
                R.id.ktv_room_hot,
                R.id.ktv_room_tag,
                R.id.ktv_room_city,
                R.id.ktv_room_private_layout,
                R.id.ktv_room_get_mic,
                R.id.ktv_room_hot_top_label
        };
        return res;
    }

    @Override
    public View getLayout(LayoutInflater inflater, int viewType) {
        // whiteStyle is read only when a row view is inflated, so it picks the layout for views
        // created after it is set.
        if (whiteStyle) {
            return inflater.inflate(R.layout.ktv_kroom_item, null);
        }
        return inflater.inflate(R.layout.ktv_kroom_item_new, null);
    }

    @Override
    public void renderData(final int position, View convertView, ItemHolder holder) {
        final Room room = getItemT(position);
        if (room == null) {
            return;
        }
        final ImageView roomImg = (ImageView) holder.getView(R.id.ktv_room_img);
        final KGImageView hotTopLabel = (KGImageView) holder.getView(R.id.ktv_room_hot_top_label);
        final LinearLayout privateLayout = (LinearLayout) holder.getView(R.id.ktv_room_private_layout);
        final TextView roomSong = (TextView) holder.getView(R.id.ktv_room_song_singer);
        final TextView roomName = (TextView) holder.getView(R.id.ktv_room_name);
        final TextView roomPerson = (TextView)holder.getView(R.id.ktv_room_people);
        final TextView roomHot = (TextView) holder.getView(R.id.ktv_room_hot);
        final RoundTextView roomTag = (RoundTextView) holder.findView(R.id.ktv_room_tag);
        final RoundTextView tvCity = (RoundTextView) holder.findView(R.id.ktv_room_city);
        final RoundTextView tvGetMic = (RoundTextView) holder.findView(R.id.ktv_room_get_mic);

        // Reset on every bind because room_type 1 hides both views further down and row views are
        // reused.
        roomPerson.setVisibility(View.VISIBLE);
        roomSong.setVisibility(View.VISIBLE);

        // Grab mic shows for mic_type 1 in every list type except 3.
        if (room.mic_type == 1 && listType != 3) {
            tvGetMic.setVisibility(View.VISIBLE);
            tvGetMic.setText("抢麦");
            tvGetMic.setmFillColor(Color.parseColor("#ff7d3e"));
        } else {
            tvGetMic.setVisibility(View.GONE);
        }

        // tag_text has priority but is shown only in listType 1. Otherwise tag_name shows only in
        // listType 4 or 5, each with its own fill color. Example: listType 1 with an empty
        // tag_text and a set tag_name reaches the middle branch, is not 4 or 5, and hides the tag.
        if (!TextUtils.isEmpty(room.getTag_text()) && listType == 1) {
            roomTag.setVisibility(View.VISIBLE);
            roomTag.setText(room.getTag_text());
        } else if (!TextUtils.isEmpty(room.getTag_name())) {
            if (listType == 4 || listType == 5) {
                roomTag.setVisibility(View.VISIBLE);
                roomTag.setText(room.getTag_name());
                if (listType == 4) {
                    roomTag.setmFillColor(Color.parseColor("#76CBFF"));
                } else {
                    roomTag.setmFillColor(Color.parseColor("#CC9EF5"));
                }
            } else {
                roomTag.setVisibility(View.GONE);
            }
        } else {
            roomTag.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(room.getCity()) && listType == 2) {
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(room.getCity());
            tvCity.setmFillColor(Color.parseColor("#FFAA62"));
        } else {
            tvCity.setVisibility(View.GONE);
        }
        // Only listType 0 shows the hot count. The value goes through Float.valueOf and is cut
        // toward zero by intValue before formatting, so 1234.7 becomes 1234. An exception during
        // conversion hides the count.
        if (listType == 0) {
            roomHot.setVisibility(View.VISIBLE);
            try {
                roomHot.setText(CommonUtil.formatCountInt(Float.valueOf(room.getTotal_tickets()).intValue()));
            } catch (Exception e) {
                roomHot.setVisibility(View.INVISIBLE);
            }
        } else {
            roomHot.setVisibility(View.INVISIBLE);
        }

        // The placeholder shows until Glide loads the converted room image URL.
        Glide.with(mContext).load(ImageUrlUtil.toRoomImageUrl(room.image))
                .placeholder(R.drawable.ktv_main_match_ablum_image_default)
                .into(roomImg);

        // hotTopLabel may be null, so both branches check it; INVISIBLE keeps the label's space
        // when there is no hot_top image.
        if (!TextUtils.isEmpty(room.getHot_top()) && hotTopLabel != null) {
            Glide.with(mContext).load(ImageUrlUtil.toImageUrl(room.getHot_top()))
                    .into(hotTopLabel);
            hotTopLabel.setVisibility(View.VISIBLE);
        } else {
            if (hotTopLabel != null) {
                hotTopLabel.setVisibility(View.INVISIBLE);
            }
        }

        // With status 1 and both song and singer empty, the icon and text are cleared. Otherwise
        // the text joins them, so song "A" and singer "B" give "A - B". Status 0 shows the no
        // singer string, with the time icon only outside white style.
        if (room.status == 1) {//有人
            if (TextUtils.isEmpty(room.song_name) && TextUtils.isEmpty(room.singer)) {
                roomSong.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                roomSong.setText("");
            } else {
                roomSong.setCompoundDrawablesWithIntrinsicBounds(musicIcon, null, null, null);
                roomSong.setText(room.song_name + " - " + room.singer);
            }
        } else if (room.status == 0) {//无人
            if (whiteStyle) {
                roomSong.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                roomSong.setCompoundDrawablesWithIntrinsicBounds(timeIcon, null, null, null);
            }
            roomSong.setText(R.string.room_list_no_singer);
        }
        // Private rooms hide both the people count and the song line, whatever the status branch
        // set.
        if (room.room_type == 1) {
            roomPerson.setVisibility(View.GONE);
            roomSong.setVisibility(View.GONE);
        }
        roomName.setText("" + room.name);
        // The selected state is what lets a TextView that uses marquee ellipsizing scroll.
        roomName.setSelected(true);

        if (room.room_type == 1) {//私有房间
            privateLayout.setVisibility(View.VISIBLE);
            privateLayout.setBackgroundDrawable(roundBackground);
            try {
                // The lock image is found by its view tag. A missing view or a view of the wrong
                // type throws, and the exception is only logged.
                ImageView privateImg = (ImageView) privateLayout.findViewWithTag("image_private");
                privateImg.setImageResource(R.drawable.ktv_kroom_lock_private);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        } else {
            privateLayout.setVisibility(View.GONE);
        }
        // From 10000 up, the count is divided by 10000 and rounded HALF_UP to a whole number with
        // the 万 suffix: 15000 gives 2万 and 14999 gives 1万. Below that the raw count is shown, so
        // 9999 gives 9999人.
        if (room.roomate_cnt >= 10000) {
            roomPerson.setText(new BigDecimal(room.roomate_cnt).divide(new BigDecimal(10000), 0, RoundingMode.HALF_UP).toPlainString() + "万人");
        } else {
            roomPerson.setText(room.roomate_cnt + "人");
        }
        // A new listener is set on every bind. It captures position and looks up the item only
        // when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onItemViewClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(getItemT(position));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // A failure in click collection is swallowed so the item click still reaches
                    // the listener.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                onItemViewClick(v);
            }

        });
    }

    @Override
    public void setOnItemClickListener(BaseRoomAdapter.OnItemClickListener<Room> listener) {
        itemClickListener = listener;
    }

}
