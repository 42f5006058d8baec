package com.zaltatro.android.app.player.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The similar songs of the player's recommend area: a page of songs like the one playing, one row
 * each ("song - singer"; a tap plays the page from that song), a row that asks for another page,
 * and a line that tells of loading or failure.
 */
public class SimilarSongView extends LinearLayout {

    private static final int PAGE_SIZE = 3;

    /** Heard when the user asks for another page of similar songs. */
    public interface ChangeOtherListener {
        default void onChangeOther(int page) {
        }
    }

    /** The hash of the song the similar songs are asked for. */
    public String songHash;

    private AbsFrameworkFragment fragment;
    private ChangeOtherListener changeOtherListener;
    private final List<KGSong> songs = new ArrayList<>();
    private LinearLayout listView;
    private TextView stateView;
    private TextView changeView;
    private KGMusicWrapper song;
    private boolean hidden;
    private boolean multiLoading;
    private int pageIndex = 1;
    private int pageCount = 1;

    public SimilarSongView(Context context) {
        this(context, null);
    }

    public SimilarSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The songs a page shows. */
    public static int getPageSize() {
        return PAGE_SIZE;
    }

    /** Builds the rows; runs before the other methods. */
    public void bindFragment(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
        removeAllViews();
        listView = new LinearLayout(getContext());
        listView.setOrientation(VERTICAL);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateView = new TextView(getContext());
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        changeView = new TextView(getContext());
        changeView.setGravity(Gravity.CENTER);
        changeView.setText("换一批");
        changeView.setVisibility(GONE);
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeOtherListener != null) {
                    changeOtherListener.onChangeOther(pageIndex >= pageCount ? 1 : pageIndex + 1);
                }
            }
        });
        addView(changeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChangeOtherListener(ChangeOtherListener listener) {
        this.changeOtherListener = listener;
    }

    /** The song the area follows now. */
    public void bindSong(KGMusicWrapper song) {
        this.song = song;
        this.songHash = song == null ? null : song.getHash();
    }

    /** Shows the page of songs. */
    public void setData(List<KGSong> data) {
        songs.clear();
        if (data != null) {
            songs.addAll(data);
        }
        if (listView == null) {
            return;
        }
        listView.removeAllViews();
        for (int i = 0; i < songs.size(); i++) {
            final int position = i;
            KGSong item = songs.get(i);
            TextView row = new TextView(getContext());
            row.setSingleLine(true);
            row.setText(TextUtils.isEmpty(item.getSingerName()) ? item.getSongName()
                    : item.getSongName() + " - " + item.getSingerName());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(position);
                }
            });
            listView.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        listView.setVisibility(VISIBLE);
        stateView.setVisibility(songs.isEmpty() ? VISIBLE : GONE);
        stateView.setText(songs.isEmpty() ? "暂无相似歌曲" : "");
        changeView.setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }

    private void play(int position) {
        if (songs.isEmpty() || fragment == null) {
            return;
        }
        PlaybackServiceUtil.playAll(getContext(), songs.toArray(new KGSong[0]), position, -3L,
                Initiator.create(fragment.getPageKey()), null);
    }

    public boolean hasData() {
        return !songs.isEmpty();
    }

    /** Whether the song of hash is among the songs shown. */
    public boolean containsSong(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        for (KGSong item : songs) {
            if (hash.equalsIgnoreCase(item.getHashValue())) {
                return true;
            }
        }
        return false;
    }

    /** The page shown (from 1) of the pages there are. */
    public void setPageInfo(int pageIndex, int pageCount) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    public void setShowPage(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void showLoading() {
        if (stateView != null) {
            stateView.setText("加载中");
            stateView.setVisibility(VISIBLE);
        }
    }

    public void showFailure() {
        if (stateView != null && songs.isEmpty()) {
            stateView.setText("加载失败");
            stateView.setVisibility(VISIBLE);
        }
    }

    public void setMultiLoading(boolean multiLoading) {
        this.multiLoading = multiLoading;
    }

    /** The page went out of sight. */
    public void hide() {
        hidden = true;
    }

    public void resume() {
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Starts again from the first page. */
    public void reset() {
        pageIndex = 1;
        pageCount = 1;
    }

    /** Drops the songs shown. */
    public void clearData() {
        songs.clear();
        if (listView != null) {
            listView.removeAllViews();
            stateView.setVisibility(GONE);
            changeView.setVisibility(GONE);
        }
    }

    /** Drops the songs and the song they follow. */
    public void clear() {
        clearData();
        reset();
        songHash = null;
    }
}
