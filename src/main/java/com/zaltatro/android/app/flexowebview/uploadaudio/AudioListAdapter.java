/*
 * Shows a list of local recordings and reports two kinds of taps to an AudioSelectListener.
 * onMakeViewHolder inflates one row layout and wraps it in AudioViewHolder. onBoundViewHolder
 * passes the item at that position to the holder, whose refresh casts it to LocalAudio and fills
 * in the name, duration, size and date. AudioListenDelegate supplies the path that is now playing,
 * and the row whose path matches gets the playing icon. A tap on the row selects the recording,
 * and a tap on the play icon goes to onItemClick; each is throttled to one event per second.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.rx.RxViewUtil;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 录音选择适配器
 *
 */
public class AudioListAdapter extends AbstractKGRecyclerAdapter<LocalAudio> {

    private Context context;
    public LayoutInflater inflater;
    private AudioSelectListener listener;
    private AudioListenDelegate audioListenDelegate;
    /**
     * The inflater is fetched once here and reused by every onMakeViewHolder call. The delegate is
     * asked for the playing path on each bind, so it must be current whenever rows are bound.
     */
    public AudioListAdapter(Context context, AudioSelectListener listener,
            AudioListenDelegate audioListenDelegate) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.audioListenDelegate = audioListenDelegate;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        View localMusicViewHolder = this.inflater
                .inflate(R.layout.bk7, viewGroup, false);
        return new AudioViewHolder(localMusicViewHolder, context);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        // A null holder is skipped rather than refreshed.
        if (viewHolder != null) {
            viewHolder.refresh(getItem(i), i);
        }
    }

    public class AudioViewHolder extends KGRecyclerView.ViewHolder {
        private TextView nameView;
        private TextView durationView;
        private TextView sizeView;
        private TextView dateView;
        private Context context;
        private ImageView playIcon;

        /**
         * The base adapter binds rows through this method, so the data must be a LocalAudio or the
         * cast throws ClassCastException.
         */
        @Override
        public void refresh(Object data, int position) {
            //刷新
            bind((LocalAudio) data, position);
        }

        public AudioViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            playIcon = view.findViewById(R.id.gpl);
            nameView = view.findViewById(R.id.gpt);
            dateView = view.findViewById(R.id.jv1);
            sizeView = view.findViewById(R.id.jv2);
            durationView = view.findViewById(R.id.hx8);
        }

        public void bind(final LocalAudio item, int position) {
            // The base refresh runs first so the holder's own state is updated before the views
            // are filled.
            super.refresh(item, position);
            nameView.setText(item.getDisplayName());
            // The duration is narrowed to int and then divided by 1000 with integer division, so
            // 65400 becomes 65 before formatting.
            durationView.setText(TimeFormatter.formatDuration((int) item.getDuration() / 1000));
            // The timestamp text is parsed as a whole number and multiplied by 1000 before
            // formatting; text that does not parse falls back to 0.
            String timeStr = DateUtils2.format("yyyy-MM-dd", StringUtils.parseLong(item.getTimestampText(), 0L) * 1000L);
            sizeView.setText(StringUtils.formatSize(item.getSize()));
            dateView.setText(timeStr);
            // Holders are recycled, so the icon is reset to the idle image on every bind. Without
            // this, a row once shown as playing would keep that icon for a different item.
            playIcon.setImageResource(R.drawable.f6t);
            // 设置播放状态
            String curPath = audioListenDelegate.getPlayingPath();
            if (audioListenDelegate != null && !TextUtils.isEmpty(curPath)) {
                // The empty check above has already ruled out an empty playing path, so only a
                // real path match switches the icon.
                if (TextUtils.equals(item.getPath(), curPath)) {
                    playIcon.setImageResource(R.drawable.f6u);
                }
            }

            // throttleFirst passes the first click and drops the rest within a one-second window,
            // so a double tap selects only once.
            RxViewUtil.clicks(itemView).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (listener != null) {
                        listener.onAudioSelected(item);
                    }
                }
            });

            RxViewUtil.clicks(playIcon).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });

        }
    }

    /**
     * When the listener is null, both kinds of tap do nothing.
     */
    public interface AudioSelectListener {
        /**
         * 选择某个录音
         */
        void onAudioSelected(LocalAudio localAudio);

        // 点击播放图标
        void onItemClick(LocalAudio localAudio);
    }
}
