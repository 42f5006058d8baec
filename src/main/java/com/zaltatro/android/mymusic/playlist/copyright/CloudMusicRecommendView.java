/*
 * Shows one recommended song as a row with cover, name, singer-and-album line, an optional
 * better-version tip and a play-state icon. All views are inflated and filled once in bindView,
 * which the constructor calls after type and idMap are stored because bindView reads both. The
 * play icon therefore reflects playback only at bind time, since nothing in this class redraws it
 * later.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.search.recommend.ui.BaseRecommendView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;

public class CloudMusicRecommendView extends BaseRecommendView<KGMusic> {
    private ImageView coverView;
    private TextView nameView;
    private TextView singerView;
    private TextView tipsView;
    private ImageView playStateIcon;
    /**
     * Only the values 3 and 4 make the tip visible.
     */
    private int type;
    private Context context;
    /**
     * Read only to check whether it has entries, which picks the longer tip text.
     */
    private HashMap<Long, Long> idMap;

    public CloudMusicRecommendView(Context context, KGMusic song, int type, HashMap<Long, Long> idMap) {
        super(context, song);
        this.context = context;
        this.type = type;
        this.idMap = idMap;
        // Must stay after the field assignments; bindView would otherwise see type 0 and a null
        // idMap.
        bindView();
    }

    @Override
    protected void bindView() {
        View.inflate(getContext(), R.layout.zg, this);
        coverView = (ImageView) this.findViewById(R.id.gae);
        nameView = (TextView) this.findViewById(R.id.gah);
        singerView = (TextView) this.findViewById(R.id.gai);
        tipsView = (TextView) this.findViewById(com.zaltatro.common.R.id.tv_better);
        playStateIcon = (ImageView) this.findViewById(com.zaltatro.common.R.id.iv_play_state);

        Glide.with(getContext()).load(data.getImageUrl()).placeholder(R.drawable.e33).into(coverView);
        nameView.setText(data.getDisplayName());
        // Types 3 and 4 show a better-version tip, and any other type hides the view entirely with
        // GONE so it takes no space.
        if (type == 3 || type == 4) {
            // With entries in idMap, the tip adds a note that the song is already in the playlist.
            if (CollectionUtils.isNotEmpty(idMap)) {
                tipsView.setText("更优版本，已在歌单");
            } else {
                tipsView.setText("更优版本");
            }
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getSingerName())) {
            singerView.setText(CopyrightSongHelper.formatSingerAlbum(getContext(), data.getSingerName(), data.getAlbumName()));
        } else {
            singerView.setText(data.getAlbumName());
        }
        updatePlayState();
    }

    public TextView getTips() {
        return tipsView;
    }

    /**
     * The playing drawable appears only when this song is the current one and playback is running;
     * a paused current song and any other song share the second drawable.
     */
    private void updatePlayState() {
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(data)) {
            if (PlaybackServiceUtil.isPlaying()) {
                playStateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.evk));
            } else {
                playStateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.evl));
            }
        } else {
            playStateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.evl));
        }
    }

}
