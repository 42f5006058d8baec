/*
 * Shows a playlist attached to a comment as a rounded, pressable card with a cover image, a name
 * and a song-count line. bindData fills these from a CommentContentEntity.Playlist and stores the
 * fragment and the playlist, putting the playlist in the view tag as well. A tap is tracked and
 * then opens the tagged playlist's detail through CommentJumpHelper with that fragment. A playlist
 * whose is_del is 1 is drawn as deleted: it gets fixed name text, dimmed colors, a count of zero
 * and the fallback cover. recordExposure adds the bound playlist's gid to a caller-owned map of
 * string sets and keeps a reference to that map.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.addplaylist.util.CommentJumpHelper;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.views.MaskedRoundedImageView;
import com.zaltatro.android.app.player.comment.views.MediaBoxLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.HashMap;
import java.util.HashSet;

public class CmtInsertPlaylistView extends MediaBoxLayout implements View.OnClickListener {

    private CommentContentEntity.Playlist playlist;
    private MaskedRoundedImageView coverView;
    private TextView nameView;
    private TextView countText;
    private DelegateFragment fragment;
    private View rootView;
    /**
     * Points to the same map the caller last passed to recordExposure, so additions are visible to
     * the caller; null until then.
     */
    public HashMap<String, HashSet<String>> exposedGids;

    public CmtInsertPlaylistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmtInsertPlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRadius(DisplayUtils.dip2px(8f));
        setHasPressedEffect(true);
        setClickable(true);
        // Inflating with this view as root attaches the layout's children to the card and returns
        // the card, so the lookups below search the card itself.
        rootView = View.inflate(getContext(), R.layout.a_7, this);
        coverView = (MaskedRoundedImageView) rootView.findViewById(R.id.gwv);
        nameView = (TextView) rootView.findViewById(R.id.gwy);
        countText = (TextView) rootView.findViewById(R.id.gx0);
        // The whole card is the click target, handled in onClick.
        setOnClickListener(this);
    }

    /**
     * playlist must be non-null, since its fields are read right away; call this before any click,
     * because navigation uses the fragment and tag set here.
     */
    public void bindData(DelegateFragment fragment, CommentContentEntity.Playlist playlist) {
        this.playlist = playlist;
        this.fragment = fragment;
        // onPlaylistClick reads the playlist from this tag, so a click always opens the playlist
        // from the most recent bind.
        setTag(this.playlist);

        if (playlist.getIs_del() == 1) {
            nameView.setText("歌单已被删除");
            nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            nameView.setText(this.playlist.getName());
            nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
        // The suffix stays empty when there is no author; otherwise it is four spaces, then "by ",
        // then the author, for example "    by abc".
        String dot = "";
        if (!TextUtils.isEmpty(this.playlist.getAuthor())) {
            dot = "    by " + this.playlist.getAuthor();
        }
        boolean isDeleted = this.playlist.getIs_del() == 1;
        // Secondary text color at 30% alpha for a deleted playlist and full alpha otherwise.
        countText.setTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), isDeleted ? 0.3f : 1f));
        // Formats the numofsongs resource with the count, using 0 when deleted, then appends the
        // author suffix; for example, 12 songs by abc gives the resource text with "12" followed
        // by "    by abc".
        countText.setText(getContext().getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(isDeleted ? 0 : this.playlist.getAudio_total())) + dot);

        String cover = CommentJumpHelper.applyImageSize(playlist.getCover());
        // An empty adjusted URL or a deleted playlist sets the fallback drawable directly and
        // skips Glide.
        if (TextUtils.isEmpty(cover) || isDeleted) {
            coverView.setImageResource(R.drawable.f07);
        } else {
            // Glide shows one drawable while loading and the same fallback drawable used above if
            // loading fails.
            Glide.with(getContext()).load(cover).placeholder(R.drawable.f0_).error(R.drawable.f07).into(coverView);
        }
        updateSkin();
    }

    public void onPlaylistClick(View v) {
        ViewClickUtils.preventRepeatClick(v, 400);
        // instanceof is false for a null tag, so nothing happens until bindData has tagged the
        // view.
        if (getTag() != null && getTag() instanceof CommentContentEntity.Playlist) {
            CommentContentEntity.Playlist playlist = (CommentContentEntity.Playlist) getTag();
            CommentJumpHelper.openPlaylistDetail(fragment, playlist);
        }
    }

    /**
     * Does nothing when no playlist is bound or the map is null. Otherwise it adds the gid to the
     * set under key, creating that set on first use. For example, with key "a" absent the map
     * gains {"a": {gid}}, and a second call with the same gid leaves the set unchanged.
     */
    public void recordExposure(String key, HashMap<String, HashSet<String>> exposedGids) {
        if (playlist != null && exposedGids != null) {
            this.exposedGids = exposedGids;
            if (this.exposedGids.containsKey(key)) {
                HashSet<String> gids = this.exposedGids.get(key);
                // Any value stored under an existing key must be a non-null set, because it is
                // used without a null check.
                if (!gids.contains(playlist.getGid())) {
                    gids.add(playlist.getGid());
                }
            } else {
                HashSet<String> gids = new HashSet<>();
                gids.add(playlist.getGid());
                this.exposedGids.put(key, gids);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed so that the click still navigates.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // do nothing
        }
        onPlaylistClick(v);
    }
}
