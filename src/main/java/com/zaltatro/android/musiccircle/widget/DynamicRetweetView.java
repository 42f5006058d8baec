/*
 * Shows a reposted dynamic inside another feed item: the author's name and text, an image grid,
 * and then one of three bodies. A playlist card comes first, a KTV opus box second, and otherwise
 * the generic header and media area is bound through DynamicItemBinder. Call setDelegateFragment
 * and setPendantLifeCycleMgr before setDynamicRetweetted, because binding uses footerBar,
 * retweetHelper and imageGridHelper without null checks. A null entity hides every body and shows
 * a placeholder text instead. Content clicks and MV button clicks are passed to the
 * OnRetweetActionListener, and the rounded background follows the current skin.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CmtKtvOpusEntity;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.KtvOpusHelper;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentImageHolder;
import com.zaltatro.android.app.common.comment.widget.ImageClickCallback;
import com.zaltatro.android.app.common.comment.widget.MusicZoneMVContentView;
import com.zaltatro.android.app.common.comment.widget.TouchableSpan;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccircle.Utils.DynamicItemBinder;
import com.zaltatro.android.musiccircle.Utils.DynamicViewHolder;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.event.DelegateChangeEvent;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DynamicRetweetView extends LinearLayout implements SkinAware {

    /**
     * Host fragment for the binder, the opus and playlist callbacks, and the MV button. It is also
     * the context for loading songs and starting playback.
     */
    private DelegateFragment delegateFragment;
    private ImageClickCallback imageClickListener;
    private OnRetweetActionListener clickCallback;
    private GradientDrawable backgroundDrawable = null;
    private DynamicItemBinder retweetHelper;
    private CommentImageHolder imageGridHelper;
    private CommentExpandableTextView contentTextView;
    private DynInsertPlaylistView playlistView = null;
    private CmtKtvOpusBoxView ktvOpusBoxView = null;
    /**
     * Passed to contentTextView.setState on every text bind. The default 2 is the same value
     * onExpand sets.
     */
    private int contentState = 2;

    /**
     * Used only when it is non-empty; otherwise the placeholder keeps whatever text the layout
     * gives it.
     */
    private String placeholderText = null;
    private TextView placeholderTextView;
    private DynamicViewHolder footerBar;
    private MusicZoneMVContentView mvContentView;
    private DynamicEntity dynamicEntity;


    public DynamicRetweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynamicRetweetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout is inflated with attachToRoot true, so its children belong to this view and the
     * findViewById lookups below resolve against it.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cnw, this, true);
        initContentText();
        placeholderTextView = (TextView) findViewById(R.id.mgw);
        mvContentView = (MusicZoneMVContentView) findViewById(R.id.gyd);
        playlistView = (DynInsertPlaylistView) findViewById(R.id.mgu);
        ktvOpusBoxView = (CmtKtvOpusBoxView) findViewById(R.id.mgv);
    }

    /**
     * Creates the item binder and wraps the i4m subtree as footerBar. hideAllViews and bindContent
     * dereference footerBar, so this must run before any entity is set.
     */
    public void setDelegateFragment(DelegateFragment delegateFragment) {
        this.delegateFragment = delegateFragment;
        retweetHelper = new DynamicItemBinder(delegateFragment);
        footerBar = new DynamicViewHolder(findViewById(R.id.i4m));
    }

    /**
     * imageGridHelper is created only here. bindContent and hideAllViews call bindImages on it
     * directly, so this must also run before binding.
     */
    public void setPendantLifeCycleMgr(CommentAdCallback commentAdCallback) {
        if (imageGridHelper == null) {
            imageGridHelper = new CommentImageHolder(this);
        }
        imageGridHelper.setCallback(commentAdCallback);
    }

    public void setOnImageClickedListener(ImageClickCallback imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Returns this so setters can be chained. The text is applied on the next bind with a null
     * entity.
     */
    public DynamicRetweetView setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
        return this;
    }

    public void setCallback(OnRetweetActionListener listener) {
        this.clickCallback = listener;
    }

    /**
     * Caps the collapsed text at 5 lines. The listener forwards taps to clickCallback and records
     * the shrink and expand states as 1 and 2.
     */
    private void initContentText() {
        contentTextView = (CommentExpandableTextView) findViewById(R.id.mgr);
        contentTextView.setMaxLines(5);
        EmptyCommentTextListener contentTextListener = new EmptyCommentTextListener() {

            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so the tap is still forwarded.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleContentClick(v);
            }

            private void handleContentClick(View v) {
                if (clickCallback != null) clickCallback.onContentClicked(v);
            }

            @Override
            public void onShrink() {
                contentTextView.setState(1);
            }

            @Override
            public void onExpand() {
                contentTextView.setState(2);
            }
        };
        contentTextView.setOnContentClickListener(contentTextListener);
    }

    /**
     * Takes effect only on the next bindTextContent; the text view currently shown is not updated.
     */
    public DynamicRetweetView setContentState(int state) {
        contentState = state;
        return this;
    }


    @Override
    public void updateSkin() {
        // Builds a new drawable on each skin change so it uses the current BOLD_LINE color, with
        // an 8dp corner radius converted to pixels.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        backgroundDrawable.setCornerRadius(DisplayUtils.dpToPx(8.0F));
        setBackground(backgroundDrawable);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Pressed feedback applies only while the placeholder is visible: alpha 102 (about 40% of
        // 255) when pressed, full 255 otherwise.
        if (backgroundDrawable != null && placeholderTextView != null && placeholderTextView.getVisibility() == VISIBLE) {
            if (isPressed()) {
                backgroundDrawable.setAlpha(102);
            } else {
                backgroundDrawable.setAlpha(255);
            }
            setBackground(backgroundDrawable);
        }
    }

    /**
     * Binds immediately. A null entity switches the view to its placeholder state.
     */
    public void setDynamicRetweetted(DynamicEntity retwettedEntity) {
        this.dynamicEntity = retwettedEntity;
        bindContent();
    }

    /**
     * Hides every body variant and clears the image grid by binding a null list.
     */
    private void hideAllViews() {
        contentTextView.setVisibility(GONE);
        footerBar.headerLayout.setVisibility(GONE);
        footerBar.mediaBox.setVisibility(GONE);
        mvContentView.setVisibility(GONE);
        if (playlistView != null) {
            playlistView.setVisibility(GONE);
        }
        if (ktvOpusBoxView != null) {
            ktvOpusBoxView.setVisibility(GONE);
        }
        imageGridHelper.bindImages(null, null);
    }

    private void bindContent() {
        // Placeholder state: everything else is hidden first, so content from an earlier entity
        // does not stay on screen.
        if (dynamicEntity == null) {
            hideAllViews();
            if (!TextUtils.isEmpty(placeholderText)) {
                placeholderTextView.setText(placeholderText);
            }
            placeholderTextView.setVisibility(VISIBLE);
            return;
        }
        // Text and the MV button are bound for every non-null entity, before the body variant is
        // chosen.
        placeholderTextView.setVisibility(GONE);
        bindTextContent();
        bindActionButtons();
        // 图片
        ArrayList<CommentContentEntity.ImagesBean> imageEntities = dynamicEntity.getCmtImageEntities();
        // An empty image list is handled like null: the grid is cleared.
        if (imageEntities != null && imageEntities.size() > 0) {
            imageGridHelper.bindImages(imageEntities, imageClickListener);
        } else {
            imageGridHelper.bindImages(null, null);
        }
        // The playlist wins over a KTV opus. In both of those branches the generic header is
        // hidden and retweetHelper.bindItem is not called.
        if (dynamicEntity.getCmtPlaylist() != null) {
            bindPlaylistView(dynamicEntity, playlistView);
            playlistView.setVisibility(View.VISIBLE);
            if (footerBar.headerLayout != null) {
                footerBar.headerLayout.setVisibility(View.GONE);
            }
            if (ktvOpusBoxView != null) {
                ktvOpusBoxView.setVisibility(View.GONE);
            }
        } else {
            if (playlistView != null) {
                playlistView.setVisibility(View.GONE);
            }
            if (dynamicEntity.getCmtKtvOpusEntity() != null) {
                bindKtvOpusBox(dynamicEntity, ktvOpusBoxView);
                if (footerBar.headerLayout != null) {
                    footerBar.headerLayout.setVisibility(View.GONE);
                }
            } else {
                ktvOpusBoxView.setVisibility(View.GONE);
                // Generic case: the binder fills footerBar with the entity's own header and media.
                retweetHelper.bindItem(footerBar, dynamicEntity);
            }
        }
    }

    /**
     * Returns without changes when there is no box view, and hides the box when the entity has no
     * opus. Otherwise it wires the callbacks, shows the box and binds the data.
     */
    protected void bindKtvOpusBox(final DynamicEntity dynamicEntity, CmtKtvOpusBoxView boxView) {
        if (boxView == null) {
            return;
        }
        final CmtKtvOpusEntity opusEntity = dynamicEntity.getCmtKtvOpusEntity();
        if (opusEntity == null) {
            boxView.setVisibility(View.GONE);
            return;
        }

        boxView.setDelegateFragment(delegateFragment);
        boxView.setBoxItemClickCallBack(new CmtKtvOpusBoxView.BoxItemClickCallBack() {
            @Override
            public void onItemClick(View v, CommentEntity data) {
                if(clickCallback != null) {
                    clickCallback.onContentClicked(v);
                }
            }

            @Override
            public void onPlayClick(View v, CommentEntity cmt) {
                // Plays the opus, then sets play mode 1 on the playing bar, but only if the
                // delegate, the playing bar delegate and its mode view all exist.
                KtvOpusHelper.playOpus(true, v, cmt.getCmtKtvOpusEntity().convertToGenericOpus(), cmt.getCmtKtvOpusEntity().getSongId(), cmt, delegateFragment);
                if (delegateFragment.getDelegate() != null && delegateFragment.getDelegate().getPlayingBarDelegate() != null && delegateFragment.getDelegate().getPlayingBarDelegate().getPlayModeView() != null) {
                    delegateFragment.getDelegate().getPlayingBarDelegate().getPlayModeView().setPlayMode(1);
                }
            }

            @Override
            public void onDetailClick(View v, CommentEntity cmt) {
                String hash = null;
                String name = null;

                // The song hash and name come from the entity's music and stay null when there is
                // none. They are passed through to the detail page.
                if (dynamicEntity != null && dynamicEntity instanceof DynamicEntity) {
                    KGMusic music = dynamicEntity.music;
                    if (music != null) {
                        hash = music.getHash();
                        name = music.getSongName();
                    }
                }

                KtvOpusHelper.trackOpusClick(String.valueOf(opusEntity.getPlayerId()), cmt.mixid);

                // The DelegateChangeEvent is posted before the detail fragment starts, and the
                // comment ids travel in the bundle.
                EventBus.getDefault().post(new DelegateChangeEvent(true));

                Bundle bundle = new Bundle();
                bundle.putString("CMT_ID", cmt.id);
                bundle.putString("CMT_SPECIAL_ID", cmt.special_id);
                bundle.putString("CMT_SPECIAL_CHILD_ID", cmt.specialChildId);

                FragmentStartHelper.startPlayOpusDetailed(delegateFragment.getActivity(), NumberParser2.parseLong(opusEntity.getOpusId()), opusEntity
                        .getOpusName(), opusEntity.getPlayerId(), opusEntity.getOpusHash(), 3, hash, name, bundle);
            }
        });
        boxView.setVisibility(View.VISIBLE);
        boxView.bindData(dynamicEntity, true);
    }

    /**
     * Does nothing when either argument is null. A playlist tap loads the playlist's songs and
     * plays them all.
     */
    private void bindPlaylistView(DynamicEntity dynamicEntity, DynInsertPlaylistView view) {
        if (dynamicEntity == null || view == null) {
            return;
        }

        view.setOnPlaylistPlayCallback(new DynInsertPlaylistView.PlaylistPlayCallback() {
            @Override
            public void onPlaylistClick(View v, CommentContentEntity.Playlist playlist) {
                // Checks run in order: playable, network available (shows error 1001 otherwise),
                // then a non-null playlist. Any failing check stops the tap.
                if (!MusicStoreUtils.checkPlayable(delegateFragment.getContext())) {
                    return;
                }

                if (!NetworkChecker.isNetworkAvailable()) {
                    NetworkChecker.showNetworkError(1001);
                    return;
                }
                if (null == playlist) {
                    return;
                }
                // A numeric gid is used as the playlist id and the gid string becomes empty. For
                // example, gid "123" gives specialid 123 and gid "". A non-numeric gid "ab" uses
                // getId() instead and keeps "ab" as gid. Integer.valueOf throws
                // NumberFormatException when the chosen string is not an integer.
                int  specialid = Integer.valueOf(StringUtils.isNumeric(playlist.getGid()) ? playlist.getGid() : playlist.getId());
                String  gid = StringUtils.isNumeric(playlist.getGid()) ? "" : playlist.getGid();
                // The callback holds the fragment only weakly and checks isAlive before playing,
                // so a closed page is neither kept in memory nor driven.
                WeakReference<DelegateFragment> reference = new WeakReference<>(delegateFragment);
                // The current time in milliseconds is passed as a string. An empty userId is sent
                // as 0.
                CountersignManager.getInstance().loadSongs(delegateFragment.getContext(), specialid, gid, System.currentTimeMillis() + "", 0,"/我的动态/歌单", TextUtils.isEmpty(dynamicEntity.userId) ? 0L : Long.parseLong(dynamicEntity.userId), new CountersignManager.SongListCallback() {
                    @Override
                    public void onSongsLoaded(String sk, ArrayList<KGMusic> list) {
                        DelegateFragment fragment = reference.get();
                        if (fragment != null && fragment.isAlive() && list != null) {
                            int songNum = list.size();
                            // An empty or null list plays nothing. Each non-null song is tagged
                            // with the source path, then playback starts at index 0.
                            if (songNum > 0) {
                                KGMusic[] kgMusics = new KGMusic[songNum];
                                for (int i = 0; i < songNum; i++) {
                                    kgMusics[i] = list.get(i);
                                    if (kgMusics[i] != null) {
                                        kgMusics[i].setSourcePath("/我的动态/歌单");
                                    }
                                }
                                Initiator tFrom = Initiator.create(fragment.getContext().getFaceKey());
                                PlaybackServiceUtil.playAll(KGApplication.getContext(), kgMusics, 0, 0L, tFrom, fragment.getContext().getMusicFeesDelegate());
                            }
                        }
                    }
                });

            }
        });
        view.bind(delegateFragment,dynamicEntity);
    }

    /**
     * Binds the MV button through CommentUtils. Its clicks are tracked and forwarded to
     * onActionClicked.
     */
    private void bindActionButtons() {
        CommentUtils.bindMvButton(delegateFragment, dynamicEntity, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleActionClick(v);
            }

            private void handleActionClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onActionClicked(v);
                }
            }
        });
    }

    /**
     * Special authors show authorInfo's name; everyone else shows userName.
     */
    private String getRealName() {
        return CommentAvatarLoader.isSpecialAuthor(dynamicEntity) ?
                dynamicEntity.authorInfo.getName() : dynamicEntity.userName;
    }

    /**
     * Builds "name：content". The name part carries a touch span and a skin-colored span, and the
     * content is emoji-formatted. When the content is empty, only the name and colon are shown.
     */
    private void bindTextContent() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan fSpan = new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME));
        SpannableString owner = new SpannableString(getRealName() + "：");
        owner.setSpan(new TouchableSpan() {
            @Override
            public void onRelease() {
                // A special author opens the singer detail page with the author's name and its id
                // cast to int. Other users open the user zone for the parsed userId.
                if (CommentAvatarLoader.isSpecialAuthor(dynamicEntity)) {
                    Bundle bundle = new Bundle();

                    bundle.putString("singer_search", dynamicEntity.authorInfo.getName());
                    bundle.putInt("singer_id_search", (int) dynamicEntity.authorInfo.getId());
                    FragmentLauncher.startFragment(SingerDetailFragment.class, bundle);
                } else {
                    FragmentStartHelper.startUserZone(NumberParser2.parseLong(dynamicEntity.userId));
                }

            }

            @Override
            public void onPress(MotionEvent event) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the underline that link-style spans would otherwise draw on the name.
                ds.setUnderlineText(false);
            }
        }, 0, (owner.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers the same range as the touch span, name plus colon.
        owner.setSpan(fSpan, 0, owner.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(owner);
        if (!TextUtils.isEmpty(dynamicEntity.getContent().getContentFormatted())) {
            builder.append(EmojiHelper.formatEmoji(getContext(),contentTextView.getContentView(), dynamicEntity.getContent().getContentFormatted()));
        }
        contentTextView.setContent(builder);
        // Applies the stored contentState, so a state requested with setContentState survives
        // rebinding.
        contentTextView.setState(contentState);
        contentTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Receives content taps (text and opus item) and MV button taps.
     */
    public interface OnRetweetActionListener {
        void onContentClicked(View v);
        void onActionClicked(View v);
    }

}
