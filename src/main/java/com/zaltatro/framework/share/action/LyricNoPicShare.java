/*
 * Builds the share panel shown after lyrics are copied, with a horizontal row of share targets,
 * and sends the copied lyric text or a song link to the chosen channel. The constructor creates a
 * countersign helper and a loader presenter from shareData, and each channel method notifies that
 * presenter. The channel methods then call the matching base-class method. shareData is shared
 * mutable state: fillCommentInfo and buildShareResult write comment ids, a countersign, a hash and
 * song names back into it. Later share calls see those values. A server check through ShareSender
 * decides whether a WeChat timeline share goes ahead.
 */
package com.zaltatro.framework.share.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.musiccircle.bean.MusicalDynamic;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDynamicFragment;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.helper.CountersignHelper;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.SimpleShareItemAdapter;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareContent;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 歌词复制后弹出的分享面板（无图），按渠道拼装分享文案和链接
 */
public class LyricNoPicShare<T extends ShareContent> extends ShareDelegate<ShareContent> {
    /**
     * Created from shareData in initPresenter. The confirm, Weibo, WeChat timeline and Qzone paths
     * notify it before they share.
     */
    private LyricShareLoader presenter;
    private SimpleShareItemAdapter adapter;
    /**
     * Built for shareData.shareSong in the constructor. fillCommentInfo reads its countersign
     * later, when the song has no comment info.
     */
    private CountersignHelper lyricCountersign = null;
    /**
     * Supplies the bitmap that loadPicture inserts into the share row as a friend item.
     */
    private PicGenerator picGenerator = new PicGenerator();


    public LyricNoPicShare(ShareContent data) {
        this(data, null);
    }

    /**
     * super stores the data as shareData before the helper is built. The countersign is requested
     * here when the song has none, so it can be ready by the time fillCommentInfo copies it into
     * the song. The presenter is created last so it wraps the same shareData.
     */
    public LyricNoPicShare(ShareContent data, HashMap<String, Object> hashMap) {
        super(data, hashMap);
        lyricCountersign = new CountersignHelper(shareData.shareSong);
        if (shareData == null || TextUtils.isEmpty(shareData.shareSong.countersign)) {
            lyricCountersign.requestCountersign();
        }
        //设置presenter的数据内容
        initPresenter();
    }

    private void initPresenter() {
        presenter = new LyricShareLoader<>(shareData);
    }

    @Override
    public boolean onConfirmClick(ShareItem data) {
        presenter.onConfirmClick();
        ToastUtils.showDebug(context, "XXXXX-jdoe");
        return super.onConfirmClick(data);
    }


    /**
     * Type 13 is the dynamic item that createLayout inserts. Type 8 also sends the broadcast. The
     * method returns false for every item.
     */
    @Override
    public boolean interceptItemClick(ShareItem data) {
        if (data.getType() == 13 || data.getType() == 8) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.share_lyric.has_share"));
        }
        return false;
    }

    /**
     * Builds the share row from the base items and inserts the dynamic item at index 2. For
     * example, with five base items it becomes the third entry and the old third to fifth shift
     * right. getShareItems must return at least two items, or add(2, ...) throws
     * IndexOutOfBoundsException.
     */
    @Override
    protected View createLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.bvb, null);
        RecyclerView listView = view.findViewById(R.id.dh8);
        TextView title = view.findViewById(R.id.amu);
        title.setText("歌词复制成功，分享到");
        title.setVisibility(View.VISIBLE);
        listView.setLayoutManager(createLayoutManager3(listView));
        List<ShareItem> shareItems = new ArrayList<>();
        shareItems.addAll(getShareItems());
        shareItems.add(2, new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_dynamic, "乐享动态", 13));
        // The click listener reads the adapter field when a click happens, so the field has to be
        // assigned before the list can be tapped.
        adapter = new SimpleShareItemAdapter(context, shareItems, new SimpleShareItemAdapter.OnSimpleItemClickListener() {
            @Override
            public void onItemClick(int position) {
                shareAt(position, adapter);
            }
        });
        listView.setAdapter(adapter);
        // Runs after the adapter exists, because the bitmap callback inserts into that adapter.
        loadPicture();
        DebugLog.debug("LyricWithOutPicShareDel", "create phone view");
        return view;
    }

    @Override
    protected void hideTitle() {
        super.hideTitle();
        dialog.setTitleVisible(false);
    }

    /**
     * Returns true, meaning the share stops, after showing a toast when there is no network, or
     * the offline dialog when the app is in offline mode. Connectivity is checked first. Only when
     * both checks pass does the base check decide.
     */
    @Override
    public boolean checkNetworkBeforeShare(ShareItem data) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.c2a);
            return true;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return true;
        }
        return super.checkNetworkBeforeShare(data);
    }

    /**
     * Besides returning a horizontal manager, this sets the list's over-scroll mode and zero left
     * and right item offsets, and fixes its height at 65dp. The cast requires the list's layout
     * params to be LinearLayout.LayoutParams, or it throws ClassCastException.
     */
    private RecyclerView.LayoutManager createLayoutManager3(RecyclerView listView) {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        if (listView != null) {
            listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = DisplayUtils.dip2px(getContext(), 0.0F);
                    outRect.right = DisplayUtils.dip2px(getContext(), 0.0F);
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(listView.getContext(), 65.0F);
            listView.setLayoutParams(layoutParams);
        }
        return layoutManager;
    }

    /**
     * Skipped for users without a valid login. The bitmap arrives on the main thread. It is
     * inserted at position 3 only if the dialog is still showing and the bitmap is not null, so a
     * late result never touches a dismissed panel.
     */
    private void loadPicture() {
        if (!UserPrefs.hasValidUser()) return;
        picGenerator.generate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (dialog != null && dialog.isShowing() && bitmap != null) {
                            adapter.insertFriendItem(3, bitmap);
                        }
                    }
                });
    }

    /**
     * 微信分享：isSession 为 true 时分享歌词文字，否则以歌曲链接分享到朋友圈
     */
    @Override
    protected boolean canShare(ShareItem data, boolean isSession) {
        boolean isTimeLine = !isSession;
        // Session shares send plain text. With title "T", artist "A", song "S" and link "u", the
        // text is "分享歌词:\nT来自A的单曲《S》:u (@乐享)".
        if (isSession) {
            ShareContent shareContent = (ShareContent) data.shareParams.content;
            ShareLinkBuilder.ShareParam shareParam = createShareParam("wechat");
            String key_lyric = "分享歌词:\n" + shareContent.contentTitle + "来自" +
                    shareContent.shareSong.artistName + "的单曲《" +
                    shareContent.shareSong.songName + "》:" + shareParam.url
                    + " (@乐享)";
            DebugLog.debug("LyricWithOutPicShareDel", "shareWeixin: " + key_lyric);
            getWxApi().setEnabled(true).shareText
                    (data.shareParams, getHostActivity(), key_lyric, isTimeLine);
        } else {
            // In this branch isSession is false, so isTimeLine is true and the trace label is
            // always "微信朋友圈". The trace is queued before the presenter and the share calls.
            EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.shareSong.source,
                    isTimeLine ? "微信朋友圈" : "微信好友", 1,
                    shareData.shareSong.songName);
            entity.setContentUrl(shareData.contentUrl);
            entity.setSourceId(shareData.shareSong.statSource);
            entity.setSourceType(shareData.shareSong.statType);
            entity.setFolder(shareData.shareSong.folder);
            entity.setModule(shareData.shareSong.module);
            entity.setExtra(shareData.shareSong.extra);
            BackgroundServiceUtil.trace(new ShareTraceTask(context, entity));
            presenter.onWeixinShare(isTimeLine, getWxApi());
            // Runs before shareSong so the song carries comment ids, or a countersign when no
            // comment info is found.
            fillCommentInfo();
            // With the check on, result code 0 shares the song, 2 shows the cannot-share toast,
            // and 1 or 3 shows a network toast. Any other code shares nothing. In every case the
            // method still falls through to super.canShare.
            if (shareData.shareSong.needShareCheck) {
                ShareSender.ShareSendResult weixinShareResult = getWeixinShareResult();
                if (weixinShareResult != null && weixinShareResult.code == 0) {
                    getWxApi().setEnabled(true)
                            .shareSong(data.shareParams, context, isTimeLine, shareData.shareSong);
                } else if (weixinShareResult.code == 2) {
                    ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.share_song_cannot_share);
                } else if (weixinShareResult.code == 1 || weixinShareResult.code == 3) {
                    ToastUtils.show(getContext(), "网络问题请稍后再试");
                }
            } else {
                getWxApi().setEnabled(true)
                        .shareSong(data.shareParams, context, isTimeLine, shareData.shareSong, null);
            }
        }
        return super.canShare(data, isSession);
    }

    /**
     * Overridden with an empty body and no super call, so no base resume or pause logic runs for
     * this panel.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Sends Weibo an empty first argument, the content title and a link built with the "sina"
     * option.
     */
    @Override
    public boolean shareToWeibo(ShareItem data) {
        presenter.onWeiboShare();
        //微博分享的文案编写
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        ShareLinkBuilder.ShareParam shareParam = createShareParam("sina");
        getWeiboCallback().setEnabled(true).shareText("", shareContent.contentTitle, shareParam.url);
        return super.shareToWeibo(data);
    }

    /**
     * Dismisses the panel first. It then sends the same text format as the WeChat session share,
     * with a link built for "qq_client". The intent is aimed at the QQ JumpActivity and wrapped in
     * a chooser. If the chooser is null it returns false without calling super. If the chooser
     * launch throws, the bare intent is started directly.
     */
    @Override
    public boolean shareToQq(ShareItem data) {
        dialog.dismiss();
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        ShareLinkBuilder.ShareParam shareParam = createShareParam("qq_client");
        String key_lyric = "分享歌词:\n" + shareContent.contentTitle + "来自" +
                shareContent.shareSong.artistName + "的单曲《" +
                shareContent.shareSong.songName + "》:" + shareParam.url
                + " (@乐享)";
        if (isQqInstalled(context)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, key_lyric);
            shareIntent.setType("text/plain");
            try {
                shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                Intent shareChooserIntent = Intent.createChooser(shareIntent, "选择分享途径");
                if (shareChooserIntent == null) {
                    return false;
                }
                context.startActivity(shareChooserIntent);
            } catch (Exception e) {
                context.startActivity(shareIntent);
            }
        } else {
            ToastUtils.showText(context, "请先安装QQ");
        }
        return super.shareToQq(data);
    }

    /**
     * The "qzone" parameter object is built but not kept. fillCommentInfo runs before shareSong so
     * comment ids or the countersign go out with the song.
     */
    @Override
    public boolean shareToQzone(ShareItem data) {
        presenter.onQzoneShare(getExtraCallback());
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        createShareParam("qzone");
        fillCommentInfo();
        getExtraCallback().setEnabled(true).shareSong(data.shareParams, shareContent.shareSong);
        return super.shareToQzone(data);
    }

    @Override
    public boolean shareByLink(ShareItem data) {
        ShareLinkBuilder.ShareParam shareParam = createShareParam("link");
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        // Unlike the other texts, this one ends with ": " and leaves out the link and the suffix.
        // The URL is passed to shareCustom as a separate argument.
        String key_lyric = "分享歌词:\n" + shareContent.contentTitle + "来自" +
                shareContent.shareSong.artistName + "的单曲《" +
                shareContent.shareSong.songName + "》: ";
        ShareUtils.shareCustom(getHostActivity(), "分享歌词：", key_lyric, "", shareParam.url);
        return super.shareByLink(data);
    }

    /**
     * Without a valid login it opens the login page and returns false, skipping the base call.
     * Otherwise it copies the song fields into a MusicalDynamic and opens the dynamic editor with
     * fixed limits and messages in the bundle.
     */
    @Override
    public boolean shareToDynamic(ShareItem data) {//动态
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getContext(), "分享");
            return false;
        }
        Bundle bundle = new Bundle();
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        MusicalDynamic mMusicalDynamic = new MusicalDynamic();
        mMusicalDynamic.setAuthorName(shareContent.shareSong.artistName);
        mMusicalDynamic.setDisplayName(shareContent.shareSong.displayName);
        mMusicalDynamic.setMediaName(shareContent.shareSong.songName);
        mMusicalDynamic.setMixId(shareContent.shareSong.mixId);
        mMusicalDynamic.setSongHash(shareContent.shareSong.hashValue);
        mMusicalDynamic.setCover(shareContent.shareSong.coverUrl);
        bundle.putSerializable("def_music", mMusicalDynamic);
        bundle.putInt("MAX_INPUT_NUMBER", 10000);
        bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", true);
        bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", 1);
        bundle.putString("URL_FOR_APPLYING_PERMISSION", "");
        bundle.putString("TOAST_FOR_NO_PERMISSION", "该功能仅对部分用户开放");
        bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", "动态必须配上音乐哦～");
        bundle.putString("UGC_RESOURCE_LIMITED", "100");
        FragmentLauncher.startFragment(MusicZoneDynamicFragment.class, bundle);
        return super.shareToDynamic(data);
    }

    /**
     * Dismisses the panel, then copies the group-send state into the bundle. The three fields are
     * reset right after, so the next call starts with multiMode false and no preset users or text.
     */
    @Override
    public boolean shareToKugouFriend(ShareItem data) {//私信
        dialog.dismiss();
        ShareContent shareContent = (ShareContent) data.shareParams.content;
        Bundle bundle = new Bundle();
        bundle.putString("inputText", shareContent.contentTitle);
        bundle.putParcelable("song", shareContent.shareSong);
        bundle.putInt("shareType", 1); // 分享给朋友的类型
        bundle.putInt("shareFormType", 0); // 分享入口
        bundle.putBoolean("multiMode",loadingShown);//是否群发
        bundle.putSerializable("selectedUsers", songIds);//群发默认好友
        bundle.putString("inputContent", shareKey);//群发默认内容
        loadingShown = false;
        songIds = null;
        shareKey = null;

        FragmentLauncher.startFragment(ShareFriendListFragment.class, bundle);
        return super.shareToKugouFriend(data);
    }

    /**
     * Each call builds a fresh link from the URL-encoded contentImage, contentUrl, contentSize,
     * the channel option and the current user id. Only the option differs between channels.
     */
    private ShareLinkBuilder.ShareParam createShareParam(final String option) {
        return new ShareLinkBuilder().build(EncodeUtils.encode(shareData.contentImage),
                shareData.contentUrl,
                shareData.contentSize, option, CurrentUserIdProvider.getUserId());
    }

    /**
     * 查找评论信息并填入分享歌曲，找不到时补取歌词口令
     */
    private void fillCommentInfo() {
        // Nothing is written when there is no shareData or no contentUrl to look up.
        if (shareData == null || TextUtils.isEmpty(shareData.contentUrl)) return;
        FeedContract.FeedPresenterContract bean = CommentUtils
                .findCommentInfo(shareData.contentUrl);
        // Comment info wins. The countersign is copied only when no comment info exists and the
        // song has none yet, so an existing countersign is never overwritten.
        if (bean != null) {
            shareData.shareSong.commentBizId = bean.bizId;
            shareData.shareSong.commentBizType = bean.bizType;
        } else if (TextUtils.isEmpty(shareData.shareSong.countersign)) {
            shareData.shareSong.countersign = lyricCountersign.getCountersign();
        }
    }

    protected ShareSender.ShareSendResult getWeixinShareResult() {
        return buildShareResult("wechat");
    }

    //创建share的结果
    protected ShareSender.ShareSendResult buildShareResult(String event) {
        if (TextUtils.isEmpty(shareData.contentUrl) && shareData.shareSong.localId != -1L) {
            shareData.contentUrl = LocalMusicDao.queryHash(context.getApplicationContext(), shareData.shareSong.localId);
        }

        String shareLink = getResources().getString(com.zaltatro.common.R.string.share_weixin_link,
                EncodeUtils.urlEncode(shareData.contentImage),
                shareData.contentUrl,
                shareData.contentSize,
                event, shareData.shareSong.linkExtra);

        shareLink = AlbumTypeChecker.wrapLink(shareLink, shareData.shareSong.recognizeHash);
        ShareSender st = new ShareSender();
        ShareSender.ShareSendResult ss = st.send(shareLink, shareData.contentUrl, CurrentUserIdProvider.getUserId());
        // On code 2 the song is matched against local music by display name and hash, and the send
        // is retried with the matched data.
        if (ss.code == 2) {

            LocalMusic music = new LocalMusic();
            music.setDisplayName(shareData.contentImage);
            music.setHash(shareData.contentUrl);
            music = new LocalMusicMatcher().match(music);

            // A retry happens only when the matcher returns a non-empty hash. The matched hash,
            // artist and display name are written into shareSong, so later shares use them. The
            // retry link is built with the "qq_client" event and fileSize.
            if (!TextUtils.isEmpty(music.getHash())) {
                shareData.shareSong.hashValue = music.getHash();
                shareData.shareSong.artistName = music.getAuthorName();
                shareData.shareSong.displayName = music.getDisplayName();
                String url = getResources().getString(com.zaltatro.common.R.string.share_weixin_link,
                        EncodeUtils.urlEncode(shareData.shareSong.displayName),
                        shareData.shareSong.hashValue,
                        shareData.shareSong.fileSize,
                        "qq_client", shareData.shareSong.linkExtra);
                ss = st.send(url, music.getHash(), CurrentUserIdProvider.getUserId());
            }

        }
        return ss;
    }

    //判断QQ或TIM是否安装
    public static boolean isQqInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, "com.tencent.mobileqq") || AppInstallChecker.isInstalled(context, "com.tencent.tim");
    }


}
