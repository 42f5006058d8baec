/*
 * Shows the playlist picked while composing a comment as a row with a cover, a title, a song-count
 * and owner subtitle, and a delete button. bind draws a PlaylistItem wrapping a local Playlist.
 * toCommentPlaylist and the static toPlaylistEntity convert between that pair and
 * CommentContentEntity.Playlist. The status field starts at 2, and isPlaylistBound reports a bound
 * playlist only when a playlist is held and status is something other than 2, so callers set
 * status through setStatus. A tap on the delete button is tracked and asks for confirmation;
 * confirming resets the view and then notifies deleteCallback.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.KGCornerImageView;

public class CmtKeyboardInsertPlaylistView extends LinearLayout implements View.OnClickListener {

    private PlaylistItem playlistEntity;
    private Playlist playlist;
    private KGCornerImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private SkinBasicTransIconBtn deleteButton;
    private View rootView;
    /**
     * 2 is the value isPlaylistBound treats as unbound; reset restores it.
     */
    private int status = 2;
    /**
     * Notified only after a positive confirmation, once reset has already cleared the view; it can
     * be set directly or through setOnDeleteDialogCallback.
     */
    public OnDeleteDialogCallback deleteCallback;

    public interface OnDeleteDialogCallback {
        void onDelete();
    }

    /**
     * Returns null unless bind has stored both an item and its playlist. The id is the origin id
     * as text, and source comes from the item rather than the playlist.
     */
    public CommentContentEntity.Playlist toCommentPlaylist() {
        if (playlist != null && playlistEntity != null) {
            CommentContentEntity.Playlist playlist = new CommentContentEntity.Playlist();
            playlist.setId(String.valueOf(this.playlist.getOriginId()));
            String gid = this.playlist.getGlobalId();
            // Normalizes the gid to its zero-suffix form: it is left as is when GlobalIdUtils
            // already sees a zero suffix, and converted with withZeroSuffix otherwise.
            playlist.setGid(!GlobalIdUtils.isZeroSuffix(gid) ? GlobalIdUtils.withZeroSuffix(gid) : gid);
            playlist.setCover(this.playlist.getIconUrl());
            playlist.setListName(this.playlist.getListName());
            playlist.setAuthor(this.playlist.getOname());
            playlist.setUser_id(this.playlist.getObjectId());
            playlist.setAudio_total(this.playlist.getSongCount());
            playlist.setSource(playlistEntity.source);
            return playlist;
        }
        return null;
    }

    /**
     * Builds a new Playlist and PlaylistItem from a comment entity. Integer.valueOf throws
     * NumberFormatException when the id is null or not a decimal int. The gid is copied unchanged,
     * with no zero-suffix step.
     */
    public static PlaylistItem toPlaylistEntity(CommentContentEntity.Playlist entity) {
        Playlist playlist = new Playlist();
        playlist.setOriginId(Integer.valueOf(entity.getId()));
        playlist.setGlobalId(entity.getGid());
        playlist.setIconUrl(entity.getCover());
        playlist.setListName(entity.getName());
        playlist.setOname(entity.getAuthor());
        playlist.setObjectId(entity.getUser_id());
        playlist.setSongCount(entity.getAudio_total());
        PlaylistItem playlistEntity = new PlaylistItem();
        playlistEntity.playlist = playlist;
        // source belongs to the wrapper item, not to the Playlist.
        playlistEntity.source = entity.getSource();
        return playlistEntity;
    }

    public CmtKeyboardInsertPlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CmtKeyboardInsertPlaylistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating with this view as root attaches the layout's children here, and the lookups
        // below search those children.
        rootView = View.inflate(getContext(), R.layout.a_8, this);

        coverView = (KGCornerImageView) rootView.findViewById(R.id.cv_);
        titleView = (TextView) rootView.findViewById(R.id.ge1);
        subtitleView = (TextView) rootView.findViewById(R.id.ge3);
        deleteButton = (SkinBasicTransIconBtn) rootView.findViewById(R.id.gx1);
        // Only the delete button gets this listener, and onDeleteClick also checks the id before
        // acting.
        deleteButton.setOnClickListener(this);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * fragment must be non-null, since Glide and PlaylistActions use it or its activity.
     */
    public void bind(Fragment fragment, PlaylistItem playlistEntity) {
        this.playlistEntity = playlistEntity;
        // A null item returns before the playlist field is touched, so the earlier playlist stays
        // while toCommentPlaylist returns null because the item is null.
        if (this.playlistEntity == null) return;
        this.playlist = playlistEntity.playlist;
        if (this.playlist == null) return;

        String cover = this.playlist.getUrl(76);
        // The placeholder depends on the skin: f0_ on the default skin and f07 otherwise, while
        // loading errors always show f07.
        int defaultCover = R.drawable.f0_;
        if (!SkinUtils.isDefaultSkin()) {
            defaultCover = R.drawable.f07;
        }
        // For list type 1 the remote cover loads only when the list has songs, a non-empty URL and
        // a name different from the b1h string; every other case loads f07. Other list types hand
        // the icon to PlaylistActions.
        if (this.playlist.getListType() == 1) {
            if (this.playlist.getSongCount() > 0
                    && !TextUtils.isEmpty(cover)
                    && !getContext().getString(R.string.b1h).equals(
                    this.playlist.getListName())) {
                Glide
                        .with(fragment.getActivity())
                        .load(cover).placeholder(defaultCover)
                        .error(R.drawable.f07)
                        .crossFade()
                        .into(coverView);
            } else {
                Glide
                        .with(fragment)
                        .load(R.drawable.f07)
                        .placeholder(defaultCover)
                        .error(R.drawable.f07)
                        .crossFade()
                        .into(coverView);
            }
        } else {
            PlaylistActions.loadPlaylistIcon(fragment.getActivity(), this.playlist, coverView, null);
        }
        PlaylistActions.bindPlaylistTitle(this.playlist, titleView);
        // Unlike the comment card, the owner suffix is always added; for example, 8 songs owned by
        // abc gives the numofsongs text with "8" followed by "    by abc".
        String dot = "by " + this.playlist.getOname();
        subtitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        subtitleView.setText(getContext().getResources().getString(com.zaltatro.common.R.string.numofsongs,
                String.valueOf(this.playlist.getSongCount())) + "    " + dot);
    }

    /**
     * Hides the row and clears the playlist and status so that isPlaylistBound returns false; the
     * stored item and the drawn views are left as they are.
     */
    public void reset() {
        setVisibility(GONE);
        this.playlist = null;
        setStatus(2);
    }

    public boolean isPlaylistBound() {
        return playlist != null && status != 2;
    }

    public void onDeleteClick(View v) {
        ViewClickUtils.preventRepeatClick(v, 400);
        // Only the delete button id opens the dialog, so other views routed here are ignored.
        if (v.getId() == R.id.gx1) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.getmText().setText("要删除分享的歌单吗？");
            dialog.setPositiveHint("删除");
            dialog.setNegativeHint("取消");
            dialog.show();
            // The listener is attached right after show, before the user can press a button.
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // reset runs before the callback, so the callback sees an already hidden and
                    // unbound view.
                    reset();
                    if (deleteCallback != null) {
                        deleteCallback.onDelete();
                    }
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
        }
    }

    public void setOnDeleteDialogCallback(OnDeleteDialogCallback callback) {
        this.deleteCallback = callback;
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed so that the delete dialog still opens.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // do nothing
        }
        onDeleteClick(v);
    }
}
