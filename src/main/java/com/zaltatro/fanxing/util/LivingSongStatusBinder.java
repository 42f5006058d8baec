/*
 * Shows what a live room is doing on a list item's status label, such as dancing, an instrument or
 * band performance, a mic-link topic, or the song being sung or played. SongStatusHolder looks up
 * the label's views once from an item view, and bindLivingStatus fills them from a BaseRoomItem
 * each time the item is bound. The binder always hides the label first, then reveals it in the one
 * branch that matches, so a recycled view never keeps the state of a previous room.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.fanxing.livehall.bean.MicTopicEntity;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;

public class LivingSongStatusBinder {

    /**
     * Caches the status views of one item view so binding does not look them up again; every field
     * stays null when it is built from a null view.
     */
    public static class SongStatusHolder{
        private View container;
        private View songNameLayout;
        private TextView songNameText;
        private ImageView songNameIcon;

        public View getContainer() {
            return container;
        }

        public TextView getSongNameText() {
            return songNameText;
        }

        public ImageView getSongNameIcon() {
            return songNameIcon;
        }

        /**
         * Does nothing on a holder built from a null view.
         */
        public void setVisible(int visible){
            if(container==null){
                return;
            }
            container.setVisibility(visible);
        }

        public SongStatusHolder(View convertView){
            if(convertView == null){
                return;
            }
            container = convertView.findViewById(R.id.living_song_name);
            songNameLayout = convertView.findViewById(R.id.fx_living_song_name);
            songNameText = (TextView) convertView.findViewById(R.id.fx_living_song_name_text);
            songNameIcon = (ImageView) convertView.findViewById(R.id.fx_living_song_name_img);
        }
    }

    public static void bindLivingStatus(Object obj, SongStatusHolder songStatusHolder){
        if(songStatusHolder == null || obj == null){
            return;
        }
        if(songStatusHolder.getContainer() == null){
            return;
        }
        // Hidden up front so that a branch that sets nothing, or an object that is not a
        // BaseRoomItem, leaves the label hidden.
        songStatusHolder.getContainer().setVisibility(View.GONE);
        if(obj instanceof BaseRoomItem){
            BaseRoomItem item = (BaseRoomItem) obj;
            // Order of precedence: dancing, then an instrument or band with a named instrument,
            // then an instrument, band or empty song name (mic link only), then singing or playing
            // a song.
            if(item.isDanceStatus()){
                songStatusHolder.getContainer().setVisibility(View.VISIBLE);
                songStatusHolder.getSongNameText().setText("热舞中");
                songStatusHolder.getSongNameIcon().setImageResource(R.drawable.fx_pub_live_icon_dance);
            }else if((item.getIsInstrument() == 1 || item.isBand == 1) && !TextUtils.isEmpty(item.getInstrumentName())){
                songStatusHolder.getContainer().setVisibility(View.VISIBLE);
                if(item.getIsSing() == 1 && !TextUtils.isEmpty(item.getSongName())){
                    TextView textView = songStatusHolder.getSongNameText();
                    if(TextUtils.isEmpty(item.getInstrumentName())){
                        textView.setText("表演:" + item.getSongName());
                    }else{
                        textView.setText(item.getInstrumentName() + "表演:" + item.getSongName());
                    }
                }else{
                    TextView textView = songStatusHolder.getSongNameText();
                    if(TextUtils.isEmpty(item.getInstrumentName())){
                        textView.setText("表演中");
                    }else{
                        textView.setText(item.getInstrumentName() + "表演中");
                    }
                }
                // The instrument icon is loaded from its URL into the icon view, with the singing
                // icon shown until the load completes.
                com.bumptech.glide.Glide.with(songStatusHolder.getContainer().getContext())
                        .load(item.getInstrumentUrl()).placeholder(R.drawable.fx_pub_live_icon_sing)
                        .into(songStatusHolder.getSongNameIcon());
            }
            else if((item.getIsInstrument() == 1 || item.isBand == 1) || TextUtils.isEmpty(item.getSongName())) {
                if(item.getMicTopicEntity() != null && item.getMicTopicEntity().getStatus() == 1) {// 连麦中
                    MicTopicEntity micTopicEntity = item.getMicTopicEntity();
                        songStatusHolder.getContainer().setVisibility(View.VISIBLE);
                        songStatusHolder.getSongNameIcon().setImageResource(R.drawable.fx_pub_icon_mic);//标识连麦中
                        if (!TextUtils.isEmpty(micTopicEntity.getTopic())) {
                            songStatusHolder.getSongNameText().setText("连麦中:" + item.getMicTopicEntity().getTopic());
                        } else {
                            songStatusHolder.getSongNameText().setText("连麦中");
                        }
                }
            } else {
                songStatusHolder.getContainer().setVisibility(View.VISIBLE);
                // getIsSing() == 1 picks the singing text prefix and icon; any other value is
                // shown as song playback.
                songStatusHolder.getSongNameText().setText((item.getIsSing() == 1?"在唱: ":"在播: ") +  item.getSongName());
                songStatusHolder.getSongNameIcon().setImageResource(item.getIsSing() == 1?R.drawable.fx_pub_live_icon_sing:R.drawable.fx_pub_icon_play_song);
            }
        }else {
            songStatusHolder.getContainer().setVisibility(View.GONE);
        }
    }

}
