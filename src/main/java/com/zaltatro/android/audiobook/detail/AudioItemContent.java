package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The views of a chapter row (types 4 and 5): its name, play count and length, the action button
 * (whose tag is the row's position, read by the list's click handler) and an extra mark. The row
 * of the chapter playing now shows in the skin's highlight colour.
 */
public class AudioItemContent {

    private final View rootView;
    public final ItemViews itemHolder;

    public AudioItemContent(View rootView) {
        this.rootView = rootView;
        this.itemHolder = new ItemViews(rootView);
    }

    public View getRootView() {
        return rootView;
    }

    public static class ItemViews {
        private final TextView titleView;
        private final TextView countView;
        private final TextView durationView;
        private final View actionView;
        private final View extraView;
        private boolean autoPlayEnabled = true;

        ItemViews(View root) {
            titleView = (TextView) root.findViewById(R.id.program_item_title);
            countView = (TextView) root.findViewById(R.id.program_item_count);
            durationView = (TextView) root.findViewById(R.id.program_item_duration);
            actionView = root.findViewById(R.id.program_item_action);
            extraView = root.findViewById(R.id.program_item_extra);
        }

        public View getActionView() {
            return actionView;
        }

        public View getExtraView() {
            return extraView;
        }

        public TextView getCountView() {
            return countView;
        }

        public TextView getDurationView() {
            return durationView;
        }

        /** The action button carries the row's position for the list's click handler. */
        public void setPosition(int position) {
            actionView.setTag(position);
        }

        /** Whether a tap on the row plays it; only such rows mark the chapter playing now. */
        public void setAutoPlayEnabled(boolean enabled) {
            this.autoPlayEnabled = enabled;
        }

        /** A radio row shows the program it comes from, else the chapter's name. */
        public void bindRadio(KGLongAudio audio, boolean showPlaying) {
            String source = audio.getSourceTitle();
            bind(audio, TextUtils.isEmpty(source) ? audio.getAudioName() : source, showPlaying);
        }

        public void bindAudio(KGLongAudio audio, boolean showPlaying) {
            bind(audio, audio.getAudioName(), showPlaying);
        }

        private void bind(KGLongAudio audio, String name, boolean showPlaying) {
            titleView.setText(TextUtils.isEmpty(name) ? audio.getDisplayName() : name);
            boolean playing = showPlaying && autoPlayEnabled
                    && !TextUtils.isEmpty(audio.getHashValue())
                    && audio.getHashValue().equalsIgnoreCase(PlaybackServiceUtil.getCurrentHashValue());
            titleView.setTextColor(SkinManager2.getInstance().getColor(
                    playing ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        }
    }
}
