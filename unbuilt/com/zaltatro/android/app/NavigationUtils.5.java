package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.UserCommentFragment;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.topic.RelatedMediaPickerFragment;
import com.zaltatro.android.app.topic.TopicMainFragment;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicCommentFragment;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.android.musiccircle.fragment.DynamicPermissionFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.CapturePicImportPlaylistListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistWebViewFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.android.userCenter.SearchFriendFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.userCenter.photo.photowall.UserPhotoFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * App内页面跳转工具类
 */
public class NavigationUtils {
    /**
     * These are process-wide, static state for one link waiting on login. A later logged-out link
     * overwrites an earlier one.
     */
    public static String pendingUrl;
    public static String currentPageTag;
    public static boolean pendingAutoPlay;

    /**
     * 启动意见反馈Webactivity
     */
    public static void startFeedbackWebActivity(AbsFrameworkFragment fragment) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(fragment.getHostContext(), KGFlexoWebActivity.class);
        bundle.putString("web_title", "意见反馈");
        bundle.putString("web_url", "https://survey.example/fb/app/home/100060");
        bundle.putBoolean("extra_from_account_appeal", false);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        intent.putExtras(bundle);
        fragment.getHostContext().startActivity(intent);
    }

    /**
     * 启动添加好友页面。
     */
    public static void startAddFriendFragment(AbsFrameworkFragment fragment) {
        fragment.startFragment(AddFriendFragment.class, new Bundle());
    }

    /**
     * 启动邀请通讯录好友页面
     */
    public static void startInviteContactFragment(AbsFrameworkFragment fragment, String pageSourceTag) {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_SOURCE_KEY_ICF", pageSourceTag);
        // PAGE_SOURCE_KEY_ICF is always set. page_source_type is set only for these tags and is
        // left absent for any other tag. Only "4" is compared case-insensitively.
        if ("添加好友".equals(pageSourceTag))
            bundle.putInt("page_source_type", 1);
        else if ("4".equalsIgnoreCase(pageSourceTag))
            bundle.putInt("page_source_type", 4);
        else if ("RecFriendList".equals(pageSourceTag))
            bundle.putInt("page_source_type", 5);
        else if ("航母首页".equals(pageSourceTag))
            bundle.putInt("page_source_type", 6);
        else if ("我的-关注tab".equals(pageSourceTag))
            bundle.putInt("page_source_type", 7);
        else if ("我的好友-关注tab".equals(pageSourceTag))
            bundle.putInt("page_source_type", 8);
        else if ("个人主页（客态）".equals(pageSourceTag))
            bundle.putInt("page_source_type", 9);

        fragment.startFragment(InviteContactFragment.class, bundle);
    }

    /**
     * 启动搜索好友页面
     */
    public static void startSearchFriendFragment(AbsFrameworkFragment fragment) {
        fragment.startFragment(SearchFriendFragment.class, new Bundle());
    }

    /**
     * 启动相册页面
     */
    public static void startUserPhotoFragment(AbsFrameworkFragment fragment, long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        fragment.startFragment(UserPhotoFragment.class, bundle);
    }

    public static void startAlbumDetailFragment(ShareList taskdata) {
        // Null share data is ignored. The title is stored under both title keys.
        if (taskdata == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", taskdata.getId());
        bundle.putString("singer", taskdata.getSinger());
        bundle.putString("mTitle", taskdata.getTitle());
        bundle.putString("mTitleClass", taskdata.getTitle());
        bundle.putString("imageurl", taskdata.getImageUrl());
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    public static void startAlbumDetailById(int albumId, boolean autoPlay) {
        // Album ids of zero or below are ignored.
        if (albumId <= 0) return;
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putBoolean("isauto_play", autoPlay);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    public static void startLyricGuideFragment(Bundle args) {
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@LyricGuideFragment", args);
    }

    public static void startLyricMakeContentEditFragment(Bundle args) {
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@LyricMakeContentEditFragment", args);
    }

    /**
     * 启动话题页
     */
    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode) {
        // specialCover and audioId default to empty strings.
        startTopicMainFragment(fragment, entryName, topicKeyword, childrenName, hash, childrenId, moduleCode, "", "");
    }

    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode, String audioId) {
        // specialCover defaults to an empty string.
        startTopicMainFragment(fragment, entryName, topicKeyword, childrenName, hash, childrenId, moduleCode, "", audioId);
    }

    /**
     * 启动话题页
     *
     * @param topicKeyword 话题关键字
     * @param childrenName 话题名
     */
    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode,
                                              String specialCover, String audioId) {
        // When checkAvailable fails, nothing is traced or opened.
        if (!MusicStoreUtils.checkAvailable(fragment.getActivity())) {
            return;
        }
        // An empty children name is traced as "其他". The trace is sent before the page opens.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_TOPIC_PAGE)
                .setSh(hash)
                .setSn(TextUtils.isEmpty(childrenName) ? "其他" : childrenName)
                .setSty(CommentStatUtil.getSongTypeLabel(moduleCode))
                .setSvar1(entryName)
                .setSvar2(topicKeyword));
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("entry_name", entryName);
        bundle.putString("topic_keyWord", topicKeyword);
        bundle.putString("request_children_name", childrenName);
        bundle.putString("request_hash", hash);//这个是hash
        bundle.putString("request_children_id", childrenId);
        bundle.putString("key_resume_page_custom_identifier", fragment.getString(R.string.topic_page_identifier));
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        // An empty module code defaults to "subject". The default is applied before the cover
        // check and before the code is stored.
        if (TextUtils.isEmpty(moduleCode)) {
            moduleCode = "subject";
        }
        // A special cover is passed only for these two module codes. For all other codes the key
        // is absent.
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(moduleCode) || "94f1792ced1df89aa68a7939eaf2efca".equals(moduleCode)) {
            bundle.putString("special_cover", specialCover);
        }
        bundle.putString("cmt_code_generator", moduleCode);
        bundle.putString("key_album_audio_id", audioId);
        fragment.startFragment(TopicMainFragment.class, bundle);
    }

    /**
     * 打开话题关联类型选择页面
     */
    public static void startRelatedMediaPicker(DelegateFragment fragment, String keyword, int fromDynamic, int pageSource) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_keyword", keyword);
        bundle.putInt("key_from", fromDynamic);
        bundle.putInt("page_source", pageSource);
        fragment.startFragment(RelatedMediaPickerFragment.class, bundle);
    }

    /**
     * 音乐圈权限页
     */
    public static void startDynamicPermissionFragment(DelegateFragment fragment, String scene) {
        Bundle bundle = new Bundle();
        bundle.putString("type", scene);
        fragment.startFragment(DynamicPermissionFragment.class, bundle);

    }

    /**
     * 打开 评论详情Fragment
     */
    public static <T extends CommentEntityWithMusicInfo> void startCommentDetailFragment(DelegateFragment fragment, T entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, String commentTypeLabel) {
        // A null entity or an empty module code returns silently without opening anything.
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.moduleCode)) return;
        Bundle arguments = new Bundle();
        String childrenId = entity.special_child_id;
        // Each module code adds its own extras. Unknown codes add none but still open the detail
        // page.
        switch (entity.moduleCode){
            case "fc4be23b4e972707f36b8a828a93ba8a":
                putCommentMediaData(entity, arguments);
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                putCommentExtras(entity, arguments);
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                putCommentExtras(entity, arguments);
                break;
            // For topic comments, entryName is used as the children id. Every other module keeps
            // special_child_id.
            case "subject"://话题评论
                childrenId = entryName;
                break;
            case "circledycmt":
                if (entity instanceof DynamicEntity) {
                    putDynamicMediaExtras((DynamicEntity) entity, arguments);
                }
                break;
        }
        // Unlike the dynamic variant, topic_title is written for every module code.
        arguments.putString("topic_title", scene);
        arguments.putBoolean("show_media_if_exist", true);
        arguments.putInt("reply_count", entity.replyCount);
        arguments.putString("entry_name", fromDynamicList ? "音乐圈" : "话题页进入");
        arguments.putString("special_cover", entity.cover);
        arguments.putInt("special_tag", entity.getSpecial_tag());
        arguments.putString("page_cli_source_key", commentTypeLabel);
        arguments.putString("key_request_source", "subject");
        CommentDetailFragment.openCommentDetail(entity.moduleCode, fragment, entity, 0, entity.hash, entity.special_child_name,
                childrenId, arguments, isFromMsgNotify, false, false, null);
    }

    /**
     * 打开 动态评论Fragment
     *
     * @param fromDynamicList 是否来自动态列表
     * @param apiTitle 样式标题
     */
    public static void startDynamicCommentFromExternal(AbsFrameworkFragment fragment, DynamicEntity entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, boolean showDynamicWhenReply, String apiTitle) {
        startDynamicCommentFragment(fragment, entity, isFromMsgNotify, entryName, scene, fromDynamicList, showDynamicWhenReply, apiTitle, "外部", null);

    }

    /**
     * 打开 动态评论Fragment
     *
     * @param fromDynamicList 是否来自动态列表
     * @param apiTitle        样式标题
     * @param tabName         Tab名字
     */
    public static void startDynamicCommentFragment(AbsFrameworkFragment fragment, DynamicEntity entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, boolean showDynamicWhenReply, String apiTitle, String tabName, Bundle extras) {
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.moduleCode)) return;
        Bundle arguments;
        // The extras are copied into a new Bundle so the puts below do not change the caller's
        // bundle. Keys written below replace caller keys with the same name.
        if (extras == null) {
            arguments = new Bundle();
        } else {
            arguments = new Bundle(extras);
        }
        String childrenId = entity.special_child_id;
        switch (entity.moduleCode) {
            case "fc4be23b4e972707f36b8a828a93ba8a":
                putCommentMediaData(entity, arguments);
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                putCommentExtras(entity, arguments);
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                putCommentExtras(entity, arguments);
                break;
            // Only topic comments get a topic_title here. The children id becomes entryName
            // instead of the entity's special_child_id.
            case "subject"://话题评论
                arguments.putString("topic_title", scene);
                childrenId = entryName;
                break;
            case "circledycmt":
                if (entity instanceof DynamicEntity) {
                    putDynamicMediaExtras(entity, arguments);
                }
                break;

        }
        arguments.putBoolean("show_media_if_exist", true);
        arguments.putInt("reply_count", entity.replyCount);
        arguments.putString("entry_name", fromDynamicList ? "音乐圈" : "话题页进入");
        arguments.putString("special_cover", entity.cover);
        arguments.putString("api_title", apiTitle);
        arguments.putString("tab_name", tabName);

        DynamicCommentFragment.openDynamicDetail(entity.moduleCode, fragment, entity, 0, entity.hash, entity.special_child_name,
                childrenId, arguments, isFromMsgNotify);
    }


    /**
     *  动态详情Fragment
     */
    public static void startDynamicDetailFragment(DynamicMsgNotifEntity entity) {
        if (entity == null) return;
        // A notification with an empty code is ignored. Otherwise the whole entity is passed as a
        // parcelable.
        if (TextUtils.isEmpty(entity.code)) return;
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_FROM_MSG_NOTIFY", entity);
        FragmentLauncher.startFragment(DynamicDetailFragment.class, arguments);
    }

    private static void putCommentExtras(CommentEntityWithMusicInfo entity, Bundle bundle) {
        bundle.putString("special_cover", entity.cover);
        bundle.putString("request_children_name", entity.special_child_name);
        bundle.putString("request_children_id", entity.special_child_id);
    }

    /**
     * 跳转动态详情时给Bundle增添额外信息
     *
     * @param bundle 用作跳转到评论详情传递过去的数据
     * @param entity 动态对象模型
     */
    public static void putDynamicMediaExtras(DynamicEntity entity, Bundle bundle) {
        // dt must be non-null, because a switch on a null String throws NullPointerException. "1",
        // "4" and "2" select the same extras as the matching module codes in the comment switches.
        // Any other dt adds nothing.
        switch (entity.dt) {
            case "1":
                putCommentMediaData(entity, bundle);
                bundle.putString("dynamic_media_type", "fc4be23b4e972707f36b8a828a93ba8a");
                break;
            case "4":
                putCommentExtras(entity, bundle);
                bundle.putString("dynamic_media_type", "ca53b96fe5a1d9c22d71c8f522ef7c4f");
                break;
            case "2":
                putCommentExtras(entity, bundle);
                bundle.putString("dynamic_media_type", "94f1792ced1df89aa68a7939eaf2efca");
                break;
        }
    }

    /**
     * Order matters here. When music is present, its cover always overrides the entity cover. Hash
     * and mix id are taken from music only when the entity's hash is empty or its mix id is 0.
     */
    private static void putCommentMediaData(CommentEntityWithMusicInfo entity, Bundle bundle) {
        CommentMediaJumpEntity jumpEntity = new CommentMediaJumpEntity();
        jumpEntity.setCommonHash(entity.hash);
        jumpEntity.setCover(entity.cover);
        jumpEntity.setDisplayName(entity.special_child_name);
        jumpEntity.setMixId(NumberParser2.parseLong(entity.mixid));
        if (entity.music != null) {
            jumpEntity.setCover(entity.music.getCoverUrl());
            if (TextUtils.isEmpty(jumpEntity.getCommonHash()) && !TextUtils
                    .isEmpty(entity.music.getHashValue())) {
                jumpEntity.setCommonHash(entity.music.getHashValue());
            }
            if (jumpEntity.getMixId() == 0 && entity.music.getMixId() != 0) {
                jumpEntity.setMixId(entity.music.getMixId());
            }
        }
        bundle.putSerializable("cmt_media_data", jumpEntity);
    }

    public static void startCorrectLyricFragment(Bundle bundle) {
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@CorrectLyricFragment", bundle);
    }

    /**
     * 进入评论详情h5页
     */
    public static void startCommentWebFragment(AbsFrameworkFragment fragment, CommentEntity entity,
                                               String name, String shortHash, String code) {
        if (!MusicStoreUtils.checkAvailable(fragment.getActivity())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        Bundle params = new Bundle();
        // When the entity has no child id, the calling fragment's own "request_children_id"
        // argument is used. Those arguments must then be present.
        params.putString("special_child_id", TextUtils.isEmpty(entity.special_child_id) ? fragment.getArguments().getString("request_children_id") : entity.special_child_id);
        String cmtCode;
        // Without an explicit code, a posted comment supplies code, hash and name. This overrides
        // the name and shortHash arguments.
        if (TextUtils.isEmpty(code) && entity instanceof PostedCommentEntity) {
            cmtCode = ((PostedCommentEntity) entity).getCode();
            shortHash = ((PostedCommentEntity) entity).getHash();
            name = ((PostedCommentEntity) entity).getName();
        } else {
            cmtCode = code;
        }
        params.putString("name", name);
        params.putString("hash", shortHash);
        params.putString("comment_id", entity.id);
        params.putString("code", cmtCode);

        // The URL is detailUrl followed by the query built from the four params above.
        String url = entity.detailUrl + QueryStringBuilder.build(params);
        bundle.putString("web_url", url);
        // This stores the caller's code argument, which can be empty even when the URL uses the
        // entity's code.
        bundle.putString("cmt_code_generator", code);
        fragment.startFragment(CommentWebFragment.class, bundle);
    }

    /**
     * 打开导入歌单webfragment
     */
    public static void startImportPlaylistWebFragment(DelegateFragment fragment, int source, boolean replaceFragment) {
        Bundle bundle = new Bundle(9);
        final String webUrl = ConfigManager.getInstance().getString(AppConstants.IMPORT_PLAYLIST_URL);
        bundle.putString("web_url", webUrl);
        bundle.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_import_playlist_title));
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", true);
        bundle.putInt("kg_felxo_web_fragment_title_color", com.zaltatro.common.R.color.kg_webview_title_background);
        // The source is recorded in CommonStats before the trace.
        CommonStats.getInstance().setValue(107, source);
        String fo = "";
        // Sources 0 to 3 map to trace labels. Any other source traces an empty label.
        switch (source) {
            case 2:
                fo = "新建歌单弹窗";
                break;
            case 0:
                fo = "/收藏/歌单";
                break;
            case 1:
                fo = "/我首页";
                break;
            case 3:
                fo = "引导弹窗";
                break;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_IMPORT_PLAYLIST).setFo(fo));
        // Replacing swaps out the current fragment instead of adding a new page on top.
        if (replaceFragment) {
            fragment.replaceFragment(ImportPlaylistWebViewFragment.class, bundle);
        } else {
            fragment.startFragment(ImportPlaylistWebViewFragment.class, bundle);
        }
    }

    public static void startCapturePicImportPlaylistFragment(DelegateFragment fragment) {
        fragment.startFragment(CapturePicImportPlaylistListFragment.class, null);
    }

    /**
     * 打开配置的网页
     */
    public static void startConfiguredWebFragment(DelegateFragment fragment) {
        Bundle bundle = new Bundle(1);
        final String webUrl = ConfigManager.getInstance().getString(AppConstants.CONFIGURED_WEB_URL);
        bundle.putString("web_url", webUrl);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", true);
        bundle.putInt("kg_felxo_web_fragment_title_color", com.zaltatro.common.R.color.kg_webview_title_background);
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static void startFeedbackH5(Context context, int photoent) {
        // photoent is appended as the ctype query value.
        String fdlink = "https://feedback.example/apps/newAppFeedback/FeedbackOthers/dist/index.html#/form-submit/?ctype=" + photoent;

        // The link is logged only in debug builds.
        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.d("NavigationUtils", "startFeedbackH5: " + fdlink);
        }
        KugouWebUtils.startWebActivity(context, "意见反馈", fdlink);
    }

    public static void startUserCommentFragment(DelegateFragment fragment, String userNickName, long userId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_nickname", userNickName);
        bundle.putLong("key_user_Id", userId);
        bundle.putString("key_resume_page_custom_identifier", "个人中心评论页");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        fragment.startFragment(UserCommentFragment.class, bundle);
    }

    /**
     * All three pending fields are reset together so none of them outlive the others.
     */
    public static void clearPendingLogin() {
        pendingUrl = null;
        currentPageTag = null;
        pendingAutoPlay = false;
    }

    /**
     * The retry always passes false for autoplay, so it pushes the user center and loads the URL
     * unwrapped. The state is cleared after the retry, so a stored link is replayed at most once.
     */
    public static void resumePendingLogin(AbsFrameworkFragment fragment) {
        if (!StringUtils.isEmpty(pendingUrl)) {
            handleOpenUserLink(fragment, pendingUrl, currentPageTag, false);
            clearPendingLogin();
        }
    }

    /**
     * The configured base is used only when it is non-empty and ends with "/". Otherwise the
     * built-in base is used. For example, a base "x/" gives "x/?key=" followed by the encoded URL.
     */
    public static String buildScanUrl(String url) {
        String scanUrl = ConfigManager.getInstance().getString(ConfigKeys.SCAN_URL);
        if ((scanUrl == null) || (TextUtils.isEmpty(scanUrl)) || (
                !scanUrl.endsWith("/"))) {
            scanUrl = "https://scan.example/" + "?key=" + UserAccountUrlUtils.encodeKey(url);
        } else {
            scanUrl = scanUrl + "?key=" + UserAccountUrlUtils.encodeKey(url);
        }
        return scanUrl;
    }

    /**
     * Opens a user link only when its "openuser" query parameter is exactly "1". If the user is
     * logged out, the link is stored and the login page opens. If logged in, both the user center
     * and a web activity open. Returns true on both paths, so callers must not handle the link
     * again.
     */
    public static boolean handleOpenUserLink(AbsFrameworkFragment fragment, String url, String pageTag, boolean H5AutoPlay) {
        String value = null;
        try {
            Uri uri = Uri.parse(url);
            value = uri.getQueryParameter("openuser");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value is null when the parameter is absent or when parsing threw. Values like "true"
        // or " 1" are rejected.
        if ((value == null) || (!value.equals("1"))) {
            return false;
        }
        if (!com.zaltatro.common.environment.UserPrefs.isLoggedIn()) {
            // These three fields are set together and read back by resumePendingLogin after login
            // succeeds.
            pendingUrl = url;
            currentPageTag = pageTag;
            pendingAutoPlay = H5AutoPlay;
            startLoginFragment(fragment.getActivity(), "手动登录");
            // In autoplay mode the current page is closed behind the login page. Otherwise it
            // stays on the back stack.
            if (H5AutoPlay) {
                fragment.finish();
            }
        } else {
            Bundle bundle = new Bundle();
            // The guest id is the logged-in user's own id, so this opens the current user's
            // center.
            bundle.putLong("guest_user_id", UserPrefs.getValidUserId());
            // pageTag must be non-null on this path. Only the tag "外部应用" maps to source 14, and
            // every other tag maps to 0.
            if (pageTag.equals("外部应用")) {
                bundle.putInt("source", 14);
            } else {
                bundle.putInt("source", 0);
            }
            bundle.putString("user_info_source_page", pageTag);
            // Autoplay replaces the current fragment instead of pushing, so back does not return
            // to it.
            if (H5AutoPlay) {
                fragment.replaceFragment(NewestUserCenterMainFragment.class, bundle);
            } else {
                fragment.startFragment(NewestUserCenterMainFragment.class, bundle);
            }
            String scanUrl;
            // In autoplay mode the link is wrapped by buildScanUrl before loading. Otherwise it
            // loads unchanged.
            if (H5AutoPlay) {
                scanUrl = buildScanUrl(url);
            } else {
                scanUrl = url;
            }
            Intent intent = new Intent(fragment.getActivity(), KGFlexoWebActivity.class);
            Bundle webArg = new Bundle();
            webArg.putString("web_url", scanUrl);
            webArg.putBoolean("canSwipe", true);
            webArg.putString("from_type", "from_scan");
            intent.putExtras(webArg);
            fragment.getActivity().startActivity(intent);
        }

        return true;
    }

    public static void startWebFragment(AbsFrameworkFragment fragment, String webUrl, String title) {
        Bundle bundle = new Bundle(2);
        bundle.putString("web_url", webUrl);
        // An empty title leaves the web_title key absent.
        if (!com.zaltatro.common.utils.StringUtils.isEmpty(title)) {
            bundle.putString("web_title", title);
        }
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

}
