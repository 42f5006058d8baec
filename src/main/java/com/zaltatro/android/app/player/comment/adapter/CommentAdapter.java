/*
 * Binds the rows of a ListView of comments written by one user, extending CommentListAdapter2.
 * getView sends view types below 6 to getNormalCommentView, which fully binds type 0 here (avatar,
 * pendant, name, time, content, first image, reply area, badges and a module banner) and hands
 * types 1 to 5 back to the parent class; types 6 and up become ad rows built by processor objects.
 * Taps on the banner all end in onCommentModuleClick, which turns the item's module code into one
 * of four actions. The userId field decides which of two labels ("主态" or "客态") goes into MV
 * sources and link traces.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntityCombiner;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.player.comment.CommentCallbacks;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdBaseProcessorA;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdBaseProcessorB;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdBaseProcessorC;
import com.zaltatro.android.app.player.comment.adapter.holder.BaseCommentProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdCompactProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdFullProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdWideProcessor;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.emoji.EmojiFacePreviewFragment;
import com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView;
import com.zaltatro.android.app.player.comment.views.MusicBoxView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

/**
 * Adds profile-page comment rows to CommentListAdapter2, reusing its fields such as fragment,
 * context, mediaHelper, commentHelper, levelBadge and the shared click listeners.
 */
public class CommentAdapter extends CommentListAdapter2 {
    /**
     * Owner of the comment list. It is compared with UserPrefs.getValidUserId() in
     * onCommentModuleClick, onSpanClick and onLinkClick to choose between "主态" and "客态".
     */
    private long userId;
    private String commentSource = null;

    public CommentAdapter(DelegateFragment fragment, ListView listView, CommentListCallback callback, long userId) {
        super(fragment, listView, callback);
        this.userId = userId;
    }

    /**
     * Replaces the owner id. Rows bound afterwards, and clicks handled afterwards, use the new
     * value.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The hash playing now, set when the play state changed; the rows bound next compare their song with playback. */
    private String currentHash;

    public void setCurrentHash(String currentHash) {
        this.currentHash = currentHash;
    }

    /**
     * Runs the action behind a comment's module banner. It returns silently when there is no
     * network, when moduleCode is null or when special_child_name is empty, so a banner showing
     * the "removed" text does nothing when tapped. isFromTextView is true only when the whole
     * banner layout is tapped, and false for the cover or play button; it is passed only to
     * CommentMusicPlayer.
     */
    public void onCommentModuleClick(com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo item, boolean isFromTextView) {
        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }
        if (item.moduleCode == null || TextUtils.isEmpty(item.special_child_name)) {
            return;
        }
        String moduleStr = item.moduleCode;
        // The first switch maps each of four fixed module codes to a branch number 0 to 3. Any
        // other code leaves c at -1, which matches no case in the second switch, so the tap is
        // ignored.
        int c = -1;
        switch (moduleStr) {
            case "db3664c219a6e350b00ab08d7f723a79":
                c = 3;
                break;
            case "fc4be23b4e972707f36b8a828a93ba8a":
                c = 0;
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                c = 1;
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                c = 2;
                break;
            default:
                break;
        }
        switch (c) {
            case 0:
                // Plays the comment's music with the fragment's source path. An empty or null path
                // falls back to "/个人评论页" as the source label.
                String sourcePath = fragment.getSourcePath();
                CommentMusicPlayer.playCommentMusicAt(fragment, item, isFromTextView, TextUtils.isEmpty(sourcePath) ? "/个人评论页" : sourcePath);
                break;

            case 1:
                // Opens the album page only for a positive album id. An id of 0 or less does
                // nothing.
                final long id = item.getAlbumId();
                if (id > 0) {
                    Bundle args = new Bundle();
                    args.putInt("albumid", (int) id);
                    args.putString("imageurl", item.getCoverThumbnail());
                    fragment.startFragment(AlbumDetailFragment.class, args);
                }
                break;

            case 2:
                final String cid = item.getSpecialChildId();
                if (!TextUtils.isEmpty(cid)) {
                    Bundle args = new Bundle();
                    // A purely numeric id such as "12345" is sent as the int "specialid" 12345.
                    // Any other non-empty id goes unchanged under "global_collection_id".
                    // source_type 3 and list_type 2 are sent in both cases.
                    if (StringUtils.isNumeric(cid)) {
                        args.putInt("specialid", NumberParser2.parseInt(cid));
                    } else {
                        args.putString("global_collection_id", cid);
                    }
                    args.putInt("source_type", 3);
                    args.putInt("list_type", 2);
                    fragment.startFragment(SpecialDetailFragment.class, args);
                }
                break;

            case 3:
                final String hash2 = item.hash;
                // Builds an MV from the item's hash and name and starts playing it right away
                // (auto-start, index 0). The source label is "主态" when the list owner is the
                // signed-in user and "客态" otherwise. An empty hash does nothing.
                if (!TextUtils.isEmpty(hash2)) {
                    MV mv = new MV("用户评论");
                    mv.setSingerName(hash2);
                    mv.setGenre(item.special_child_name);
                    MvBatchDownloader downloader = new MvBatchDownloader(fragment);
                    boolean isSelf = userId == UserPrefs.getValidUserId();
                    mv.setSourceNameValue(isSelf ? "主态" : "客态");
                    downloader.setAutoStart(true);
                    downloader.playMv(mv, 0);
                }
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Splits rows by view type. For example, type 0 and types 1 to 5 go through
        // getNormalCommentView, while 6, 7, 8 and higher go through createViewByType as ad rows.
        int viewTypeInt = getItemViewType(position);
        if (viewTypeInt < 6) {
            return getNormalCommentView(position, convertView, parent);
        }
        return createViewByType(position, convertView, parent, viewTypeInt);
    }

    /**
     * Builds an ad row view for a view type. Type 7 uses the full processor and type 8 the compact
     * one; every other type, including 6, falls through to the wide processor. All three share the
     * same media helper and expand callback and are set not selectable.
     */
    public View createItemViewByType(int type, ViewGroup parent) {
        switch (type) {
            case 7:
                return (new CommentAdFullProcessor(commentHelper, fragment)
                        .setMediaHelper(mediaHelper)
                        .setCallback(expandAdapter)
                        .setSelectable(false)
                        .inflate(LayoutInflater.from(parent.getContext())));
            case 8:
                return (new CommentAdCompactProcessor(commentHelper, fragment)
                        .setMediaHelper(mediaHelper)
                        .setCallback(expandAdapter)
                        .setSelectable(false)
                        .inflate(LayoutInflater.from(parent.getContext())));
        }
        return (new CommentAdWideProcessor(commentHelper, fragment)
                .setMediaHelper(mediaHelper)
                .setCallback(expandAdapter)
                .setSelectable(false)
                .inflate(LayoutInflater.from(parent.getContext())));
    }

    @Override
    public View createViewByType(int position, View convertView, ViewGroup parent, int currentViewType) {
        // A new view is inflated only when no recycled one is given. A recycled view is assumed to
        // have been built for the same type, since the processor is taken from its tag.
        if (convertView == null) {
            convertView = createItemViewByType(currentViewType, parent);
        }

        // The cast requires the row's tag to be a BaseCommentProcessor. bind fills the row from
        // the entity at this position on every call, whether the view is new or recycled.
        BaseCommentProcessor itemHolder = (BaseCommentProcessor)convertView.getTag();
        itemHolder.bind(getEntity(position), position);

        // Ad rows always hide the delete button and, when the layout has one, the floor sign, even
        // if a processor made them visible.
        View deleteBtn = convertView.findViewById(R.id.gz7);
        PlayerUtils.setVisible(false, deleteBtn);
        View mFloorSign = convertView.findViewById(R.id.ev9);
        if (mFloorSign != null) {
            mFloorSign.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the pendant source for the comment's author, built from the comment's own pendant
     * data. A null item gives an empty string.
     */
    protected String getAvatarUrl(CommentEntity item) {
        if (item == null) {
            return "";
        }
        return PendantUtils.getPendantSourceForUser(item.userId, PendantUtils.getCommentPendant(item));
    }

    public View getNormalCommentView(int position, View convertView, ViewGroup parent) {
        final CommentEntity item = getEntity(position);
        int itemViewType = getItemViewType(position);
        // Only view type 0 is bound by the code below. Any other type is handed back to the
        // parent's getView unchanged.
        if (itemViewType != 0) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = inflateCommentView(parent);
        }

        View pendantLayoutRoot = ViewHolderUtils.get(convertView, R.id.e70);
        pendantLayoutRoot.setContentDescription("个人空间");
        final CommentSupportText commentSupportText = (CommentSupportText) ViewHolderUtils.get(convertView, R.id.w0);
        KGCircleAvatorImageView avatarImg = (KGCircleAvatorImageView) ViewHolderUtils.get(convertView, R.id.vh);
        AvatorPendantLayout avatarPendant = (AvatorPendantLayout) ViewHolderUtils.get(convertView, R.id.gak);
        dispatchPendantEvent(avatarPendant);
        View rightTopLayout = ViewHolderUtils.get(convertView, R.id.vz);
        CommentUserNameTextView userNameTextView = (CommentUserNameTextView) ViewHolderUtils.get(convertView, R.id.e7k);
        TextView timeTextView = (TextView) ViewHolderUtils.get(convertView, R.id.vj);
        CommentSupportIcon commentSupportIcon = (CommentSupportIcon) ViewHolderUtils.get(convertView, R.id.w1);
        final ExpandableTextViewReplyLayout contentExpandableTextViewLayout = (ExpandableTextViewReplyLayout) ViewHolderUtils.get(convertView, R.id.a_p);
        contentExpandableTextViewLayout.setCmtCommonUtils(mediaHelper);

        // Restores the expand state that onExpand and onCollapse saved on the item, so a recycled
        // row does not carry over another comment's state: 1 means expanded and 2 means collapsed.
        if (item.expanded) {
            contentExpandableTextViewLayout.initState(1, item.isExpandedForceByNet);
        } else {
            contentExpandableTextViewLayout.initState(2, item.isExpandedForceByNet);
        }
        //加载头像
        CommentAvatarLoader.loadAvatar(context, item.userId, item.avatarUrl, avatarImg);
        //加载头像装饰
        avatarPendant.loadPendant(getAvatarUrl(item), com.bumptech.glide.Glide.with(context));
        avatarPendant.setIsShowLabel(false);
        //设置用户名
        CommentAvatarLoader.loadUsername(item.userId, item.userName, userNameTextView);

        timeTextView.setText(item.getSpecialInfoEntity().getTimeText());
        // bindTime receives the time text that was just set above, together with the item's
        // display text and the "个人评论页" page label.
        CommentAvatarLoader.bindTime(item, timeTextView, timeTextView.getText().toString(), getEntityDisplayText(item, false), "个人评论页");

        // The accessibility text joins the user name and the time shown, for example "name-time".
        CommentAvatarLoader.setAccessibilityText(convertView, item.userName + "-" + timeTextView.getText());

        //内容设置
        contentExpandableTextViewLayout.setContent(item, true,
                true, itemClickListener3, deleteClickListener, null, null, false, false, false, false);

        if (item instanceof CommentEntity) {
            bindCommentsCount(convertView, item);
            bindKtvOpusBox(true, item, convertView);
            bindDynInsertPlaylist(item, convertView, DynInsertPlaylistView.coverMaxWidth);

            final com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView ktvBoxView =
                    (com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView) ViewHolderUtils.get(convertView, R.id.fk9);
            final com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView playlistContainer =
                    (com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView) ViewHolderUtils.get(convertView, R.id.gye);

            final com.zaltatro.android.app.player.comment.views.MusicBoxView moduleAudioLayout =
                    (com.zaltatro.android.app.player.comment.views.MusicBoxView) ViewHolderUtils.get(convertView, R.id.cay);
            // The banner is shown only when neither the KTV box nor the playlist view is visible.
            // Both are bound just above by bindKtvOpusBox and bindDynInsertPlaylist, so this check
            // must stay after those calls.
            if (moduleAudioLayout == null
                    || PlayerUtils.isVisible(ktvBoxView)
                    || PlayerUtils.isVisible(playlistContainer)) {
                PlayerUtils.hide(moduleAudioLayout);
            } else {
                // Shows the banner and picks its text from the module code. Three known codes each
                // show a "removed" message when special_child_name is empty, and a formatted head
                // string with the name otherwise. Any other non-empty code goes to bindSongBanner.
                // With an empty code no text is set. The artist line starts hidden and only
                // bindSongBanner can show it again.
                PlayerUtils.show(moduleAudioLayout);
                final String moduleCode = item.moduleCode;
                final String content = item.special_child_name;
                moduleAudioLayout.getTextViewArtistName().setVisibility(View.GONE);
                if (!TextUtils.isEmpty(moduleCode)) {
                    switch (moduleCode) {
                        case "94f1792ced1df89aa68a7939eaf2efca":
                            if (TextUtils.isEmpty(content)) {
                                moduleAudioLayout.getTextViewError().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewError().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_album_removed));
                            } else {
                                moduleAudioLayout.getTextViewError().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_album_head, content));
                            }
                            break;
                        case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                            if (TextUtils.isEmpty(content)) {
                                moduleAudioLayout.getTextViewError().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewError().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_special_removed));
                            } else {
                                moduleAudioLayout.getTextViewError().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_special_head, content));
                            }
                            break;
                        case "db3664c219a6e350b00ab08d7f723a79":
                            if (TextUtils.isEmpty(content)) {
                                moduleAudioLayout.getTextViewError().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewError().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_mv_removed));
                            } else {
                                moduleAudioLayout.getTextViewError().setVisibility(View.GONE);
                                moduleAudioLayout.getTextViewSongName().setVisibility(View.VISIBLE);
                                moduleAudioLayout.getTextViewSongName().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_mv_head, content == null ? "" : content));
                            }
                            break;
                        default:
                            bindSongBanner(moduleAudioLayout, content);
                            break;
                    }
                }
                // With no content the image request loads an empty string, so only the placeholder
                // drawable fgu appears. Otherwise the item's cover thumbnail is loaded over the
                // same placeholder.
                if (TextUtils.isEmpty(content)) {
                    // 加载默认模板
                    com.bumptech.glide.Glide.with(fragment).load("").placeholder(R.drawable.fgu)
                            .into(moduleAudioLayout.getImageViewCover());
                } else {
                    // 加载封面
                    com.bumptech.glide.Glide.with(fragment).load(item.getCoverThumbnail()).placeholder(R.drawable.fgu)
                            .into(moduleAudioLayout.getImageViewCover());
                }
                // The cover, the play button and the whole banner all call onCommentModuleClick.
                // The item is cast to CommentEntityWithMusicInfo, so rows that reach here are
                // expected to be of that type. Each handler first reports the click to
                // DataCollector and ignores any Throwable, so a tracking failure cannot block
                // navigation.
                moduleAudioLayout.getImageViewCover().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        onCommentModuleClick((CommentEntityWithMusicInfo)item, false);
                    }
                });

                ImageView imageViewPlayerButton = moduleAudioLayout.getImageViewPlayerButton();
                imageViewPlayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        onCommentModuleClick((CommentEntityWithMusicInfo)item, false);
                    }
                });
                moduleAudioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable ignored) {
                        }
                        onCommentModuleClick((CommentEntityWithMusicInfo)item, true);
                    }
                });

                // The play button appears only for the module code that branch 0 of
                // onCommentModuleClick plays, and only when the name is not empty. A KGMusic is
                // built from hash, mixid and name just to compare it with playback.
                if ("fc4be23b4e972707f36b8a828a93ba8a".equals(item.moduleCode) && !TextUtils.isEmpty(content)) {
                    imageViewPlayerButton.setVisibility(View.VISIBLE);
                    KGMusic song = new KGMusic();
                    song.setHash(item.hash);
                    song.setMixId(NumberParser2.parseLong(item.mixid));
                    song.setDisplayName(item.special_child_name);
                    int value;
                    // When the service is playing a song that matches this one, the button shows
                    // drawable duo with description "暂停". In every other case, paused or a
                    // different song, it shows dup with "播放". The icon is set only when the row is
                    // bound.
                    if (PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                        value = R.drawable.duo;
                        imageViewPlayerButton.setImageResource(value);
                        imageViewPlayerButton.setContentDescription("暂停");
                    } else {
                        value = R.drawable.dup;
                        imageViewPlayerButton.setImageResource(value);
                        imageViewPlayerButton.setContentDescription("播放");
                    }
                } else {
                    imageViewPlayerButton.setVisibility(View.GONE);
                }
            }
        }
        // Rows of this adapter always show the top divider and hide the score view when the layout
        // contains them, because a recycled view may have had either state.
        View top_line = ViewHolderUtils.get(convertView, R.id.b45);
        if (top_line != null)
            top_line.setVisibility(View.VISIBLE);
        View scoreTV = ViewHolderUtils.get(convertView, R.id.e9b);
        if (scoreTV != null) {
            scoreTV.setVisibility(View.GONE);
        }
        contentExpandableTextViewLayout.setPendantLifeCycleMgr(getAvatarPendantListener());

        // Only the first attached image is shown, and tapping it opens that image. With no images,
        // both the image and its click listener are cleared so a recycled row loses the old
        // picture.
        final ArrayList<CommentContentEntity.ImagesBean> imageEntities = item.getCmtImageEntities();
        if (imageEntities != null && imageEntities.size() > 0) {
            contentExpandableTextViewLayout.setImage(imageEntities.get(0), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable ignored) {
                    }
                    onImageClick(imageEntities.get(0));
                }
            });
        } else {
            contentExpandableTextViewLayout.setImage(null, null);
        }
        final View finalConvertView = convertView;
        // Binds like and reply state, passing the row's current top offset inside the list.
        bindReplyContent(position, item, commentSupportText, commentSupportIcon, contentExpandableTextViewLayout,
                true, finalConvertView.getTop(), false);

        //头像装饰
        CommentUtils.setSpecialLabel(avatarPendant, item.getSpecialInfoEntity(), DisplayUtil.dip2px(KGApplication.getContext(), 14.0f));

        // Runs the overridden bindEntityView, which binds the parent's entity view first and then
        // the follow view.
        bindEntityView(item, finalConvertView);

        contentExpandableTextViewLayout.setOnContentUserNameClickTraceListener(new CommentExpandableTextView.OnContentUserNameClickTraceListener() {

            @Override
            public void onUserNameClickTrace(View v, boolean isContentUsername) {
                // Forwards content user-name clicks to the onUserNameClick hook, which does
                // nothing here unless a subclass overrides it.
                onUserNameClick(v, isContentUsername);
            }

        });
        contentExpandableTextViewLayout.setOnContentClickListener(new CommentExpandableTextView.OnContentClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                // Tapping the content, like tapping the row itself, opens the reply only when a
                // ReplyListener has been set with setAvatarPendantListener; otherwise nothing
                // happens.
                if (listener != null) {
                    listener.onReplyClick(item);
                }

            }

            @Override
            public void onContentLongClick(View view) {
                try {
                    DataCollector.getInstance().onViewLongClick(view);
                } catch (Throwable ignored) {
                }
                // Special-module comments get the comment menu. Others get the popup, whose last
                // flag is true when the tag is empty or is not "精华", for example true for a null
                // tag and false for "精华".
                if (CommentUtils.isSpecialModule(item.moduleCode)) {
                    CommentAdapter.this.showCommentMenuAt(view, position, item);
                } else {
                    CommentAdapter.this.showCommentPopup(finalConvertView, position, item, false, false,
                            TextUtils.isEmpty(item.tag) || (!item.tag.equals("精华")));
                }
            }

            @Override
            public void onExpand() {
                // Saves the new state on the item so that rebinding at the initState call keeps
                // it, then rebinds the list position so the row height change is applied.
                item.expanded = true;
                contentExpandableTextViewLayout.setState(1);
                CommentAdapter.this.bindListPosition(finalConvertView, position);
                BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.CLICK_EXPAND_COMMENT)
                        .setSty(CommentStatUtil.getSongTypeLabel((String) null)));
            }

            @Override
            public void onCollapse() {
                item.expanded = false;
                contentExpandableTextViewLayout.setState(2);
                CommentAdapter.this.bindListPosition(finalConvertView, position);
            }

            @Override
            public void onSpanClick(CommentTextEvents.CommentSpanEvent event) {
                // 处理点击事件
                CommentUtils.openWebPage(fragment, event.getLink().toString());
                // The link trace is sent only when the fragment and its arguments exist. It reads
                // the song name and hash from the fragment's "request_children_name" and
                // "request_hash" arguments.
                if (null != fragment) {
                    Bundle args = fragment.getArguments();
                    if (null != args) {
                        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.CLICK_COMMENT_LINK);
                        easyTraceTask.setSty("个人中心");
                        easyTraceTask.setSvar1(userId == UserPrefs.getValidUserId() ? "主态" : "客态");
                        easyTraceTask.setSn(args.getString("request_children_name"));
                        easyTraceTask.setSh(args.getString("request_hash"));
                        BackgroundServiceUtil.trace(easyTraceTask);
                    }
                }
            }

            @Override
            public void onLinkClick(View v, String url) {
                // 跳转目标页面
                String content = "";
                String hash = "";
                String mixId = "";
                String moduleCode = "";
                if (item instanceof CommentEntityWithMusicInfo) {
                    content = ((CommentEntityWithMusicInfo)item).special_child_name;
                    hash = ((CommentEntityWithMusicInfo)item).hash;
                    mixId = ((CommentEntityWithMusicInfo)item).extra;
                    moduleCode = ((CommentEntityWithMusicInfo)item).moduleCode;
                }
                NavigationUtils.openCommentLink(fragment, userId == UserPrefs.getValidUserId() ? "主态" : "客态",
                        url, content, hash, mixId, moduleCode, item.mixid);
                // Hook that runs after the link has been opened. It is empty here so subclasses
                // can add their own handling.
                onNavigated(url);
            }
        });
        finalConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().onViewLongClick(v);
                } catch (Throwable ignored) {
                }
                // Long-pressing the whole row works like long-pressing the content, but the popup
                // anchors on the pressed view. Returning true consumes the event so no click
                // follows.
                if (CommentUtils.isSpecialModule(item.moduleCode)) {
                    showCommentMenuAt(v, position, item);
                } else {
                    CommentAdapter.this.showCommentPopup(v, position, item, false, false,
                            TextUtils.isEmpty(item.tag) || (!item.tag.equals("精华")));
                }

                return true;
            }
        });
        finalConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                if (listener != null) {
                    listener.onReplyClick(item);
                }
            }
        });

        // The tag lets the shared itemClickListener know which item was tapped. rightTopLayout
        // below does the same for likeClickListener.
        pendantLayoutRoot.setTag(item);
        pendantLayoutRoot.setOnClickListener(itemClickListener);

        // Each bind sets a new listener that holds this row's item, so a recycled view never
        // reports the previous comment's user.
        userNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                // A user-name click reaches actionListener only when it is set; otherwise it is
                // ignored.
                if (actionListener != null) {
                    actionListener.onUserClick(item);
                }
            }
        });
        rightTopLayout.setTag(item);
        rightTopLayout.setOnClickListener(likeClickListener);
        ImageView levelImageView = (ImageView) ViewHolderUtils.get(finalConvertView, R.id.azm);
        ViewHolderUtils.get(finalConvertView, R.id.e94);
        // The flag is cached on the item before bindUserNameViews, which receives it as an argument.
        item.isKugouSpecialAuth = CommentUtils.isKugouSpecialAuth(item.getSpecialInfoEntity(), item.getLevel(), item.getVipType(), item.getAuthType());
        // Passes level, VIP type, auth type, star status and SVIP info so the helper can style the
        // level icon, avatar, name and time views together. The four null arguments are views this
        // layout does not use.
        levelBadge.bindUserNameViews(
                item.getLevel(), item.getVipType(), levelImageView, avatarImg, userNameTextView, timeTextView, null,
                null, null, null, item.isVip(), item.getAuthType(), item.isStarUser(), item.isKugouSpecialAuth, item.getSVIPExtInfo());

        CommentUtils.bindSpecialTags(item, finalConvertView, userNameTextView);
        CommentUtils.bindItemBadge(finalConvertView, item);
        // Binds the view with id fmc to the action listener for this item.
        bindItemClick(finalConvertView.findViewById(R.id.fmc), actionListener, item);
        //粉丝勋章
        CommentAvatarLoader.loadFanBadge(context, finalConvertView, item.fanBadgeUrl,
                item.fanBadgeSingerId, context.getString(R.string.k4), "", item.userId);

        // Stores the comment id and author id as tracker tags on the row. The extra and mixid tags
        // are written only when extra is not null, so a recycled row may keep the tags of an
        // earlier comment. Exceptions are swallowed so tagging never stops binding.
        if ((item != null) && (item instanceof CommentEntity)) {
            try {
                finalConvertView.setTag(R.id.tag_tracker_follow_commentid, item.commentId);
                finalConvertView.setTag(R.id.tag_tracker_follow_commentUserid, item.userId);
                if (item.extra != null) {
                    finalConvertView.setTag(R.id.tag_tracker_follow_commentExtra, item.extra);
                    finalConvertView.setTag(R.id.tag_tracker_follow_commentMixid, item.mixid);
                }
            } catch (Exception ex) {

            }
            try {
                // Comment ids longer than 10 characters are reported with their content, update
                // time, user id and mixid. For example, an 11-character id is reported and a
                // 10-character one is not. A null id throws inside the try and is ignored.
                if (item.commentId.length() > 10) {
                    String errorinfo = (item.commentId) + "content:" + (item.getContentStr()) + " updateTime:" + (item.getUpdateTime()) + " userId:" + (item.userId) + "songid:" + (item.mixid);
                    KpiStartupReporter.getInstance().reportErrorComment(errorinfo);
                }
            } catch (Exception ex) {

            }

        }

        return finalConvertView;
    }

    /**
     * Shows the comment count as formatted count plus "评论", with the icon tinted in the skin's
     * secondary text color and the text in that color at 0.6 alpha. The item is cast to
     * CommentEntityWithMusicInfo. A tap opens the comment detail only when the fragment implements
     * CommentCallbacks.
     */
    protected void bindCommentsCount(View convertView, final CommentEntity item) {
        StateTextView commentsCountBtn = (StateTextView) ViewHolderUtils.get(convertView, R.id.jhf);
        if (commentsCountBtn != null) {
            Drawable drawable = commentsCountBtn.getResources().getDrawable(R.drawable.exo);
            SkinManager2.getInstance();
            drawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));

            commentsCountBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            commentsCountBtn.setText( ((CommentEntityWithMusicInfo) item).getCommentsNumFormatted() + "评论");
            commentsCountBtn.setTextColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.6f));

            commentsCountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().onViewClick(view);
                    } catch (Throwable ignored) {
                    }
                    if (fragment != null && fragment instanceof CommentCallbacks) {
                        ((CommentCallbacks)fragment).openCommentDetail(new CommentEntityCombiner(item));
                    }
                }
            });
        }
    }

    /**
     * Fills the banner for song-like modules. An empty name shows the "song removed" message.
     * Otherwise content is split once on " - ": for "Artist - Song - Live" the title is "Song -
     * Live" and the artist line reads " - Artist". An empty artist part hides that line, and text
     * with no separator becomes the title as it is.
     */
    protected void bindSongBanner(com.zaltatro.android.app.player.comment.views.MusicBoxView moduleAudioLayout, String content) {
        if (TextUtils.isEmpty(content)) {
            moduleAudioLayout.getTextViewError().setVisibility(View.VISIBLE);
            moduleAudioLayout.getTextViewSongName().setVisibility(View.GONE);
            moduleAudioLayout.getTextViewError().setText(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_list_banner_song_removed));
        } else {
            moduleAudioLayout.getTextViewError().setVisibility(View.GONE);
            moduleAudioLayout.getTextViewSongName().setVisibility(View.VISIBLE);
            String[] songArray = content.split(" - ", 2);
            if (songArray != null && songArray.length == 2) {
                moduleAudioLayout.getTextViewSongName().setText(songArray[1]);
                if (!TextUtils.isEmpty(songArray[0])) {
                    moduleAudioLayout.getTextViewArtistName().setText(" - " + songArray[0]);
                    moduleAudioLayout.getTextViewArtistName().setVisibility(View.VISIBLE);
                } else {
                    moduleAudioLayout.getTextViewArtistName().setVisibility(View.GONE);
                }
            } else {
                moduleAudioLayout.getTextViewSongName().setText(content);
            }
        }
    }

    /**
     * Sets the ReplyListener that content and row taps call. Passing null turns those taps off.
     */
    public void setAvatarPendantListener(ReplyListener listener) {
        this.listener = listener;
    }

    public ReplyListener listener = null;

    /**
     * Callback for the row and content taps in type 0 rows; it receives the tapped comment.
     */
    public interface ReplyListener {
        void onReplyClick(CommentEntity commentEntity);
    }

    @Override
    public View inflateCommentView(ViewGroup parent) {
        // Layout bb1 is used for every type 0 row inflated by getNormalCommentView.
        return LayoutInflater.from(context).inflate(R.layout.bb1, parent, false);
    }

    /**
     * Hook called for user-name clicks inside comment content. isContentUsername comes from the
     * expandable text view. It is empty here.
     */
    protected void onUserNameClick(View v, boolean isContentUsername) {

    }

    protected void onNavigated(String url) {

    }

    /**
     * Stores a source string for the comments. No shown method reads it.
     */
    public void setCommentSource(String source) {
        this.commentSource = source;
    }

    @Override
    protected void openEmojiPreview(CommentContentEntity.ImagesBean imagesEntity) {
        // Opens the emoji preview with the fragment's hashCode as its id and the chosen image.
        EmojiFacePreviewFragment.show(fragment, fragment.hashCode(), imagesEntity, false);
    }

    @Override
    public void bindEntityView(CommentEntity item, View convertView) {
        // The parent binds first so that the follow view update runs on the already bound row.
        super.bindEntityView(item, convertView);
        CommentUtils.updateFollowView(item, convertView);
    }

}
