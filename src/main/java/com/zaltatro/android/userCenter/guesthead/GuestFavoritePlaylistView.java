/*
 * Shows a profile's favorite-playlist card. The constructor binds the cover, title and count
 * views, sets a fixed cover image and installs a click handler. loadData(Playlist, long) then
 * fills the card or hides it. The loaded playlist is kept as the root view's tag, which is the
 * only link between loading and clicking: the click handler reads the tag back and passes it to
 * the registered OnPlaylistClickListener.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 喜欢的歌单版块
 *
 */
public class GuestFavoritePlaylistView extends BaseGuestHeadDelegate {
    private ImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private LinearLayout container = null;
    private OnPlaylistClickListener listener;
    private String nickname = null;

    public GuestFavoritePlaylistView(Context context, long userId, String nickname) {
        super(context, R.layout.bio, userId);
        this.nickname = nickname;
        container = (LinearLayout) getRootView().findViewById(R.id.c5k);

        coverImage = (ImageView) getRootView().findViewById(R.id.aym);
        titleText = (TextView) getRootView().findViewById(R.id.e38);
        countText = (TextView) getRootView().findViewById(R.id.dzy);

        // For someone else's profile with a known nickname, the title becomes "<nickname>喜欢的音乐".
        // For the signed-in user the layout text stays until loadData puts the playlist name
        // there.
        if(!TextUtils.isEmpty(nickname) && userId != UserPrefs.getValidUserId()) {
            titleText.setText(String.format("%s喜欢的音乐", nickname));
        }
      Glide.with(context).load(R.drawable.f04).into(coverImage);
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the click still reaches the listener. If the
                // card is tapped before any playlist is loaded, the tag is null and the listener
                // receives null.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (listener != null) {
                    listener.onPlaylistClicked((Playlist) getRootView().getTag());
                }
            }
        });
    }

    /**
     * Left empty on purpose; the playlist overload calls it first.
     */
    @Override
    public void loadData(long userId) {

    }

    public void loadData(Playlist playlist, long userId) {
        loadData(userId);
        // A null playlist takes the else branch: the card is hidden and no StatusIdHolder event is
        // posted.
        if (playlist != null) {
            // The view update is scheduled on the main thread, so this method can be called from
            // any thread. The event below is posted right after scheduling, without waiting for
            // the update to run.
            Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // 显示
                    getRootView().setVisibility(View.VISIBLE);
                    getRootView().setTag(playlist);
                    // 标题
                    if (userId == UserPrefs.getValidUserId()) {
                        titleText.setText(playlist.getListName());
                    }
                    countText.setVisibility(View.VISIBLE);
                    // For example, a song count of 25 shows "25首".
                    countText.setText(playlist.getSongCount() + "首");
                }

            });
            EventBus.getDefault().post(new StatusIdHolder(userId));
        } else {
            // 隐藏
            getRootView().setVisibility(View.GONE);
        }

    }

    public void setListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    public interface OnPlaylistClickListener {
        void onPlaylistClicked(Playlist playlist);
    }
}
