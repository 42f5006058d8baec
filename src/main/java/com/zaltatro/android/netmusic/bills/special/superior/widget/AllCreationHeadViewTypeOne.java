/*
 * Header variant with no favourite button. It shows up to three covers with an overlay image, plus
 * the favourite count or an empty hint. Only the count container is registered for clicks, and any
 * click opens the collectors page through PlaylistActions. That page uses the stored info entity,
 * fragment, playlist and count; without an info entity the click does nothing. setBg lets the
 * caller paint the header with a chosen skin colour. updateSkin is a no-op.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialCollectInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 向所有人征集头部View信息
 */
public class AllCreationHeadViewTypeOne extends LinearLayout implements View.OnClickListener, SkinAware {
    private View rootView;
    private View playAllView;
    private ImageView coverLeft;
    private ImageView coverCenter;
    private ImageView coverRight;
    private ImageView overlayView;
    private TextView favCountText;
    private View favCountContainer;
    private TextView emptyHintText;
    private SpecialCollectInfo playlistInfo;
    private DelegateFragment fragment;
    /**
     * Copied into the info entity's total just before the collectors page is opened.
     */
    private long favCount;
    private Playlist playlist;

    public AllCreationHeadViewTypeOne(Context context) {
        super(context);
        initViews();
    }

    public AllCreationHeadViewTypeOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AllCreationHeadViewTypeOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.a49, this, true);
        playAllView = rootView.findViewById(R.id.gkc);
        coverLeft = rootView.findViewById(R.id.gkf);
        coverCenter = rootView.findViewById(R.id.gke);
        coverRight = rootView.findViewById(R.id.gkd);
        overlayView = rootView.findViewById(R.id.ay4);
        favCountText = rootView.findViewById(R.id.gki);
        favCountContainer = rootView.findViewById(R.id.gkg);
        emptyHintText = rootView.findViewById(R.id.gkj);
        // Of the views found here, only the count container gets this view as its click listener,
        // so handleClick can act without checking the id.
        favCountContainer.setOnClickListener(this);
    }

    /**
     * The colour is read from the skin once, when this is called.
     */
    public void setBg(SkinColorType skinColorType) {
        int bg = SkinManager2.getInstance().getColor(skinColorType);
        rootView.setBackgroundColor(bg);
    }

    public void setInfoEntity(SpecialCollectInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    @Override
    public void updateSkin() {

    }

    public void setFavCount(long favCount) {
        this.favCount = favCount;
        // A count of zero or less hides the count and play-all views and shows the empty hint. A
        // positive count shows the formatted number instead.
        if (favCount <= 0) {
            favCountContainer.setVisibility(GONE);
            showEmptyHint();
        } else {
            showFavCount();
            favCountText.setText(getContext().getString(com.zaltatro.common.R.string.kg_playlist_fav_count_title,
                    PlaylistActions.formatCount(favCount)));
            favCountContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * showEmptyHint and showFavCount set the same three views to opposite states.
     */
    private void showEmptyHint() {
        if (emptyHintText != null) {
            emptyHintText.setVisibility(VISIBLE);
        }
        if (playAllView != null) {
            playAllView.setVisibility(GONE);
        }
        if (favCountContainer != null) {
            favCountContainer.setVisibility(GONE);
        }
    }

    private void showFavCount() {
        if (emptyHintText != null) {
            emptyHintText.setVisibility(GONE);
        }
        if (playAllView != null) {
            playAllView.setVisibility(VISIBLE);
        }
        if (favCountContainer != null) {
            favCountContainer.setVisibility(VISIBLE);
        }
    }

    public void setCovers(List<String> strings) {
        // A null or empty list returns early and leaves the current covers and overlay unchanged.
        if (CollectionUtils.isEmpty(strings)) {
            return;
        }

        // All three slots are hidden first, so a slot whose entry is empty stays hidden.
        coverRight.setVisibility(GONE);
        coverCenter.setVisibility(GONE);
        coverLeft.setVisibility(GONE);
        // Only the first three entries are used. For example, five URLs become a three-item view
        // of the list, so size is at most 3.
        List<String> covers = strings.subList(0, Math.min(3, strings.size()));
        final int size = covers.size();
        for (int i = 0; i < covers.size(); i++) {
            if (!TextUtils.isEmpty(covers.get(i))) {
                String cover = covers.get(i);
                // The overlay is shown as soon as any non-empty cover is found; this method never
                // hides it.
                overlayView.setVisibility(VISIBLE);
                if (i == 0) {
                    // With three covers, items 0, 1 and 2 go left, centre and right. With two,
                    // item 0 goes right and item 1 centre. With one, only right is used.
                    if (size >= 3) {
                        Glide.with(getContext()).load(cover).placeholder(R.drawable.cn5).into(coverLeft);
                        coverLeft.setVisibility(VISIBLE);
                    } else {
                        Glide.with(getContext())
                                .load(cover)
                                .placeholder(R.drawable.cn5)
                                .into(coverRight);
                        coverRight.setVisibility(VISIBLE);
                    }
                } else if (i == 1) {
                    Glide.with(getContext()).load(cover).placeholder(R.drawable.cn5).into(coverCenter);
                    coverCenter.setVisibility(VISIBLE);
                } else {
                    if (size >= 3) {
                        Glide.with(getContext()).load(cover).placeholder(R.drawable.cn5).into(coverRight);
                        coverRight.setVisibility(VISIBLE);
                    } else {
                        Glide.with(getContext())
                                .load(cover)
                                .placeholder(R.drawable.cn5)
                                .into(coverLeft);
                        coverLeft.setVisibility(VISIBLE);
                    }
                    // With at most three entries, index 2 is the last one, so this return only
                    // ends the loop early.
                    return;
                }
            }
        }
    }

    private void doFavAction() {
        if (playlistInfo == null) {
            return;
        }

        playlistInfo.total = favCount;
        // The entity is handed on with the total just set, along with the stored fragment and
        // playlist.
        PlaylistActions.openSpecialCollectUser(playlistInfo, fragment, favCount, playlist);
    }

    public void handleClick(View view) {
        doFavAction();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void onClick(View view) {
        // A failure while recording the click is swallowed, so the page still opens.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable r) {
        }
        handleClick(view);
    }
}
