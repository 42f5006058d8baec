/*
 * Header for a collection page. It shows up to three cover images, the favourite count (or an
 * empty hint when the count is zero), and a favourite button. Taps on the play-all area or the
 * count container open the collectors page through PlaylistActions, using the info entity,
 * fragment, playlist and count stored by the setters; without an info entity these taps do
 * nothing. The favourite button does no work itself: it passes the current favoured state to
 * OnFavClickListener. Callers push state through updateFavState and setFavCount. The icon's tint
 * follows the favoured flag and is reapplied on skin changes.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.ColorFilter;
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
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 向所有人征集头部View信息
 */
public class AllCreationHeadView extends LinearLayout implements View.OnClickListener, SkinAware {
    private View rootView;
    private View playAllView;
    private ImageView coverLeft;
    private ImageView coverCenter;
    private ImageView coverRight;
    private TextView favCountText;
    private View favCountContainer;
    private TextView emptyHintText;
    private ImageView favIcon;
    private TextView favText;
    private View favView;
    private SpecialCollectInfo playlistInfo;
    private DelegateFragment fragment;
    /**
     * Last state given to updateFavState. It drives the icon tint and is passed to the favourite
     * listener on tap.
     */
    private boolean favored;
    private OnFavClickListener favClickListener;
    /**
     * Kept so doFavAction can copy it into the info entity's total before opening the collectors
     * page.
     */
    private long favCount;
    private Playlist playlist;

    public AllCreationHeadView(Context context) {
        super(context);
        initViews();
    }

    public AllCreationHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AllCreationHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnFavClickListener(OnFavClickListener favClickListener) {
        this.favClickListener = favClickListener;
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout's views to this view, so rootView
        // refers to this header itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.a48, this, true);
        playAllView = rootView.findViewById(R.id.gkc);
        coverLeft = rootView.findViewById(R.id.gkf);
        coverCenter = rootView.findViewById(R.id.gke);
        coverRight = rootView.findViewById(R.id.gkd);
        favCountText = rootView.findViewById(R.id.gki);
        favCountContainer = rootView.findViewById(R.id.gkg);
        emptyHintText = rootView.findViewById(R.id.gkj);
        favIcon = rootView.findViewById(R.id.gkk);
        favText = rootView.findViewById(R.id.gkl);
        favView = rootView.findViewById(R.id.gkh);
        playAllView.setOnClickListener(this);
        favCountContainer.setOnClickListener(this);
        favView.setOnClickListener(this);
        // At this point favored is still false, so the icon starts with the unfavoured tint.
        updateFavColor();
    }

    public void setInfoEntity(SpecialCollectInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }


    public void updateFavState(boolean fav, boolean vipSheets,boolean isOwnedByLoginUser) {
        this.favored = fav;
        // The text and icon are switched first, then the tint and the enabled state are reapplied
        // for the new state.
        if (fav) {
            favText.setText("已收藏");
            favIcon.setImageResource(R.drawable.etk);
        } else {
            favText.setText("收藏");
            favIcon.setImageResource(R.drawable.etb);
        }
        updateFavColor();
        updateFavEnabled(vipSheets,isOwnedByLoginUser);
    }


    public void updateFavEnabled(boolean vipSheets,boolean isOwnedByLoginUser) {

        // The button is dimmed to 30% and disabled only for VIP sheets the logged-in user does not
        // own. A disabled view does not deliver clicks, so the listener cannot fire in this case.
        if(vipSheets && !isOwnedByLoginUser){
            favIcon.setAlpha(0.3f);
            favText.setAlpha(0.3f);
            favView.setEnabled(false);
            if (DebugLog.enabled) {
                DebugLog.log("zhpu_alpha", "my collection true");
            }
        }else{
            favIcon.setAlpha(1.0f);
            favText.setAlpha(1.0f);
            favView.setEnabled(true);
            if (DebugLog.enabled) {
                DebugLog.log("zhpu_alpha", "my collection false");
            }
        }
    }


    @Override
    public void updateSkin() {
        updateFavColor();
    }

    /**
     * The unfavoured icon is tinted with the skin's primary text colour, and the favoured icon
     * shows its drawable's own colours. The colour is read at call time, which is why updateSkin
     * calls this method.
     */
    private void updateFavColor() {
        if (!favored) {
            ColorFilter filter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            favIcon.setColorFilter(filter);
        } else {
            favIcon.clearColorFilter();
        }
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }


    public void setFavCount(long favCount) {
        this.favCount = favCount;
        // A count of zero or less shows the empty hint, which also hides the play-all area. A
        // positive count shows the formatted number and restores both views.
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
     * showEmptyHint and showFavCount flip the same three views between two opposite states.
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

    public void setCovers(List<String> covers) {
        // A null or empty list returns early and leaves the covers from the previous call on
        // screen.
        if (CollectionUtils.isEmpty(covers)) {
            return;
        }

        // All three slots are hidden first, so a slot whose URL is empty stays hidden.
        coverRight.setVisibility(GONE);
        coverCenter.setVisibility(GONE);
        coverLeft.setVisibility(GONE);
        final int size = covers.size();
        for (int i = 0; i < covers.size(); i++) {
            if (!TextUtils.isEmpty(covers.get(i))) {
                if (i == 0) {
                    // Slots depend on the list size. With three or more covers: item 0 goes left,
                    // item 1 centre, item 2 right. With two: item 0 goes right and item 1 centre.
                    // With one: only right is used.
                    if (size >= 3) {
                        Glide.with(getContext()).load(covers.get(i)).placeholder(R.drawable.cn5).into(coverLeft);
                        coverLeft.setVisibility(VISIBLE);
                    } else {
                        Glide.with(getContext())
                                .load(covers.get(i))
                                .placeholder(R.drawable.cn5)
                                .into(coverRight);
                        coverRight.setVisibility(VISIBLE);
                    }
                } else if (i == 1) {
                    Glide.with(getContext()).load(covers.get(i)).placeholder(R.drawable.cn5).into(coverCenter);
                    coverCenter.setVisibility(VISIBLE);
                } else {
                    if (size >= 3) {
                        Glide.with(getContext()).load(covers.get(i)).placeholder(R.drawable.cn5).into(coverRight);
                        coverRight.setVisibility(VISIBLE);
                    } else {
                        Glide.with(getContext())
                                .load(covers.get(i))
                                .placeholder(R.drawable.cn5)
                                .into(coverLeft);
                        coverLeft.setVisibility(VISIBLE);
                    }
                    // The first non-empty entry at index 2 or later fills the last slot and ends
                    // the loop. For example, with ["a", "", "", "d"], "a" goes left, the centre
                    // stays hidden, and "d" goes right.
                    return;
                }
            }
        }
    }

    private void doFavAction() {
        if (playlistInfo == null) {
            return;
        }

        // The entity's total is overwritten with the count shown in the header before it is passed
        // on.
        playlistInfo.total = favCount;
        PlaylistActions.openSpecialCollectUser(playlistInfo, fragment, favCount, playlist);
    }

    public void handleClick(View view) {
        // The play-all area and the count container both open the collectors page; the favourite
        // view calls the listener. Any other id is ignored.
        switch (view.getId()) {
            case R.id.gkc:
            case R.id.gkg:
                doFavAction();
                break;
            case R.id.gkh:
                if (favClickListener != null) {
                    favClickListener.onFavClick(favored, view);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A failure while recording the click is swallowed, so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable r) {
        }
        handleClick(view);
    }

    public interface OnFavClickListener {
        void onFavClick(boolean isFav, View view);
    }
}
