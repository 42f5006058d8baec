package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.song.ChatSongInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

public class ShareSongAdapter extends AbstractKGAdapter<KGSong> {
    /**
     * Set when a try-listen click here starts a list playback and never cleared afterwards.
     * sendSong reads it to decide whether to pause before sending.
     */
    private boolean songRequested = false;
    private DelegateFragment fragment;
    /**
     * Becomes the posted ChatSongInfo's song id, and stays 0 unless setSourceId is called before a
     * send.
     */
    private long sourceId;
    private Context context;
    private int selectedPosition;

    public ShareSongAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.kg_chat_msg_share_song_item, null);
            holder = new ViewHolder();
            holder.songNameView = (TextView) view.findViewById(R.id.song_name);
            holder.singerNameView = (TextView) view.findViewById(R.id.singer_name);
            holder.tryListenButton = (Button) view.findViewById(R.id.btn_try_listen);
            holder.sendButton = (Button) view.findViewById(R.id.btn_send);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        KGSong song = getItem(position);
        holder.songNameView.setText(song.getSongName());
        holder.singerNameView.setText(song.getSingerName());
        // The click handlers repeat this same fee test, so a greyed-out row never plays or sends.
        if (MusicFeeUtils.isFeeSong(song.getFeeInfo()) && !MusicFeeUtils.isPlayable(song.getFeeInfo())) {
            holder.songNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
            holder.singerNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            holder.songNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            holder.singerNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }

        // The label reads pause only when this row's song is the current one and is playing; every
        // other case shows try-listen.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                holder.tryListenButton.setText("暂停");
            } else {
                holder.tryListenButton.setText("试听");
            }
        } else {
            holder.tryListenButton.setText("试听");
        }

        // The tags carry the position and the song so the listeners act on what this recycled row
        // currently shows. New listener objects are created on every bind.
        holder.tryListenButton.setTag(position);
        holder.tryListenButton.setOnClickListener(new TryListenListener());
        holder.sendButton.setTag(song);
        holder.sendButton.setOnClickListener(new SendSongListener());
        return view;
    }

    class ViewHolder {
        TextView songNameView;
        TextView singerNameView;
        Button tryListenButton;
        Button sendButton;
    }

    class TryListenListener implements View.OnClickListener {

        public void onTryListenClick(View v) {
            ViewClickUtils.preventRepeatClick(v, 500);
            int currentPosition = (Integer) v.getTag();
            KGSong[] songs = getSongs();
            // The position was captured at bind time. If the list has since shrunk, the position
            // may be out of range, so the click is ignored.
            if (currentPosition >= songs.length) {
                return;
            }

            KGSong song = mDatas.get(currentPosition);
            if (MusicFeeUtils.isFeeSong(song.getFeeInfo()) && !MusicFeeUtils.isPlayable(song.getFeeInfo())) {
                showCopyrightDialog();
                return;
            }

            // For the same song the button only toggles play or pause. For a different song the
            // full array is queued at currentPosition, and songRequested marks that playback as
            // started from here.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(7);
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                songRequested = true;
                Initiator initiator = Initiator.create(fragment.getPageKey()).setSourceTag("86");
                PlaybackServiceUtil.playSongList(context, songs, currentPosition, -3L, initiator, fragment.getContext().getMusicFeesDelegate());
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onTryListenClick(v);
        }
    }

    class SendSongListener implements View.OnClickListener {

        public void sendSong(View v) {
            ViewClickUtils.preventRepeatClick(v, 500);
            KGSong song = (KGSong) v.getTag();
            if (MusicFeeUtils.isFeeSong(song.getFeeInfo()) && !MusicFeeUtils.isPlayable(song.getFeeInfo())) {
                showCopyrightDialog();
                return;
            }

            // Playback is paused only when it is running and a try-listen click in this adapter
            // has started a list at some point.
            if (PlaybackServiceUtil.isPlaying() && songRequested) {
                PlaybackServiceUtil.pause(63);
            }
            ChatSongInfo songInfo = new ChatSongInfo(0);
            songInfo.setSong(song);
            songInfo.setSongId(sourceId);
            // The song leaves this screen only through the EventBus post, so any subscriber for
            // ChatSongInfo receives it before the fragment is finished.
            EventBus.getDefault().post(songInfo);
            fragment.finish();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            sendSong(v);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * 显示版权信息弹窗
     */
    private void showCopyrightDialog() {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage("版权方不给我们这首歌了，先听听别的吧。");
        dialog.setButtonMode(1);
        dialog.setPositiveHint("我知道了");
        dialog.show();
    }

    public KGSong[] getSongs() {
        // Copies mDatas into an array in the same order, and an empty list gives an empty array.
        // This array serves both the bounds check and playSongList.
        int size = mDatas.size();
        KGSong[] songs = new KGSong[size];
        for (int i = 0; i < size; i++) {
            KGSong song = mDatas.get(i);
            songs[i] = song;
        }
        return songs;
    }

}
