/*
 * Presents the share panel for a song or short video and routes each chosen channel to its sender.
 * When the "kugou_lv_canshare" setting is on and the song has a non-empty lvid, selecting an item
 * first renders a share image through ShareImageBuilder on a loading dialog. The channel handlers
 * then share that image or a song link. Otherwise every channel falls back to the title, content,
 * image URL and link of the custom content. onPrepareShare must run before an item is selected in
 * image mode, because it creates the builder that later steps use. WeChat, QQ, Weibo and copy-link
 * outcomes are forwarded to the optional ShareListener, and the pending image build is cancelled
 * when the dialog is dismissed or in onDestroy.
 */
package com.zaltatro.framework.share.action;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.chat.ChatCCVideoData;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.share.ccvideo.export.ShareImageBuilder;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.callback.ShareListener;
import com.zaltatro.common.share.event.ShareFinishEvent;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.database.dao.KGMusicDao;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.share.sender.ShareSender;
import com.zaltatro.shortvideo.share.dao.TrackLinkFetcher;
import com.zaltatro.shortvideo.util.SvDialogUtil;
import com.zaltatro.shortvideorecord.setting.ShortVideoSettings;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The type parameter T is not used in the body; all shared content is read through
 * ShareCustomContent casts of shareData.
 */
public class ShareSongPanel<T extends ShareCustomContent> extends ShareDelegate<ShareCustomContent>
{
  private ShareSong shareSong;
  private Dialog loadingDialog;
  /**
   * Defaults to 1, but the constructor overwrites it from the "chunType" entry whenever a map is
   * given. It is passed to the image builder and picks which cover becomes albumAudioId.
   */
  private int chunkType = 1;
  private List<String> covers;
  private String lvid;
  private ShareImageBuilder ccVideoShareTask;
  protected KGProgressDialog progressDialog;
  /**
   * Only read in buildShareItems, where it must be true together with canShare for item type 8 to
   * be listed.
   */
  private boolean showKgFriend = true;
  private String sourceFrom;
  private ShareListener shareCallback;
  /**
   * Chooses, in every channel handler, between the image path and the plain custom-content path.
   */
  private boolean canShare = false;
  /**
   * Holds the running image build; it is unsubscribed when the progress dialog is dismissed and
   * again in onDestroy.
   */
  private Subscription subscription;

  public ShareSongPanel(ShareCustomContent paramShareCustomContent, HashMap<String, Object> paramHashMap)
  {
    super(paramShareCustomContent, paramHashMap);
  }

  /**
   * Every map entry except "showKgFrient" is read unconditionally. "mixid" and "chunType" are cast
   * and unboxed, so the map must carry them as Integers. The flag becomes resultHandled, which
   * onWeiboClick checks.
   */
  public ShareSongPanel(ShareCustomContent paramShareCustomContent, HashMap<String, Object> paramHashMap, boolean paramBoolean, ShareListener paramShareListener)
  {
    this(paramShareCustomContent, paramHashMap);
    this.shareCallback = paramShareListener;
    this.resultHandled = paramBoolean;
    if (paramHashMap != null)
    {
      int i = ((Integer)paramHashMap.get("mixid")).intValue();
      String str1 = (String)paramHashMap.get("hash");
      String str2 = (String)paramHashMap.get("singer");
      String str3 = (String)paramHashMap.get("songName");
      String str4 = (String)paramHashMap.get("author");
      if (paramHashMap.containsKey("showKgFrient"))
        this.showKgFriend = ((Boolean)paramHashMap.get("showKgFrient")).booleanValue();
      this.sourceFrom = ((String)paramHashMap.get("sourceFrom"));
      this.chunkType = ((Integer)paramHashMap.get("chunType"));
      this.lvid = ((String)paramHashMap.get("lvid"));
      this.covers = ((List)paramHashMap.get("covers"));
      this.shareSong = new ShareSong();
      // shareText holds the lvid, and its emptiness is what canShare and onPrepareShare test.
      this.shareSong.shareText = this.lvid;
      this.shareSong.mixId = i;
      this.shareSong.hashValue = str1;
      this.shareSong.artistName = str2;
      this.shareSong.trackName = str3;
      // Singer "A" and song "B" give fileName "A-B"; buildWeixinShareResult later URL-encodes this
      // into the share link.
      this.shareSong.fileName = (str2 + "-" + str3);
      // shareImage takes the map's "author" value and is handed as-is to the image builder.
      this.shareSong.shareImage = str4;
      if ((this.covers != null) && (this.covers.size() > 0))
      {
        this.shareSong.albumAudioId = ((String)this.covers.get(0));
        // chunk type 2 prefers the second cover when there is one
        if ((this.chunkType == 2) && (this.covers.size() > 1))
          this.shareSong.albumAudioId = ((String)this.covers.get(1));
      }
    }
    // Worked case: setting on and lvid "x1" gives true. Setting off, no map (shareSong null) or an
    // empty lvid gives false, and the panel stays in custom-content mode.
    this.canShare = ShortVideoSettings.getBoolean("kugou_lv_canshare", false) && (this.shareSong != null) && (!TextUtils.isEmpty(this.shareSong.shareText));
  }

  private void onShareError()
  {
    if (this.shareCallback != null)
      this.shareCallback.onShareError();
  }

  private void onShareSuccess()
  {
    if (this.shareCallback != null)
      this.shareCallback.onShareSuccess();
  }

  private void onShareCancel()
  {
    if (this.shareCallback != null)
      this.shareCallback.onShareCancel();
  }

  private void reportClick(int paramInt)
  {
    if (this.shareCallback != null)
      this.shareCallback.onShareClick(paramInt);
  }

  @Override
  protected List<ShareItem> buildShareItems()
  {
    // Types 1 and 0 are the values canShare reports through reportClick for its true and false
    // flag.
    ArrayList localArrayList = new ArrayList(6);
    localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.ko, "微信好友", 1));
    localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kf, "微信朋友圈", 0));
    if ((this.canShare) && (this.showKgFriend))
      localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kh, "酷狗好友", 8));
    localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kl, "QQ好友", 3));
    localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.km, "QQ空间", 4));
    localArrayList.add(new ShareItem(com.zaltatro.android.remix.R.drawable.kn, "新浪微博", 5));
    return localArrayList;
  }

  @Override
  public void onPrepareShare(KGShareMainActivity paramKGShareMainActivity)
  {
    super.onPrepareShare(paramKGShareMainActivity);
    // The builder exists only when shareText is non-empty, which canShare also requires, so image
    // mode relies on this running before any item is chosen.
    if ((this.shareSong != null) && (!TextUtils.isEmpty(this.shareSong.shareText)))
      this.ccVideoShareTask = new ShareImageBuilder(getHostActivity(), this.shareSong, 2);
  }

  @Override
  protected void onShareItemSelected(final int paramInt)
  {
    // Without image mode the base class handles the selection directly, with no network check or
    // loading dialog.
    if ((!this.canShare) || (this.shareSong == null))
    {
      super.onShareItemSelected(paramInt);
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()))
    {
      ToastUtils.showToast(this.activity, "网络问题请稍后再试");
      return;
    }
    // A null item from the adapter ends the selection silently.
    ShareItem localShareItem = this.itemAdapter.getItem(paramInt);
    if (localShareItem == null)
      return;
    // The two numbers are only passed through, as the dialog's loading id and loading type.
    showLoadingDialog(381736261, 43);
    // the share image is built first; the chosen channel continues once it is ready
    this.subscription = this.ccVideoShareTask.createShareImage(localShareItem.getType(), this.shareSong.shareText, this.shareSong.mixId + "", this.shareSong.shareImage, this.shareSong.albumAudioId, this.chunkType).a(AndroidSchedulers.mainThread()).b(new Action1()
    {
      @Override
      public void call(Object paramBoolean)
      {
        // Only a true result continues into the base selection; false shows a share-failure toast.
        // The dialog is dismissed in both cases.
        if (((Boolean)paramBoolean).booleanValue())
          ShareSongPanel.super.onShareItemSelected(paramInt);
        else
          ToastUtils.showToast(ShareSongPanel.this.activity, "分享失败");
        ShareSongPanel.this.dismissLoadingDialog();
      }
    });
  }

  public void showLoadingDialog(int paramInt1, int paramInt2)
  {
    // The dialog can be cancelled with the back key but not by touching outside, and it has no key
    // or dismiss listener from the caller.
    showLoadingDialogInternal(true, false, this.activity.getString(com.zaltatro.android.remix.R.string.d0p), paramInt1, paramInt2, null, null);
  }

  private void showLoadingDialogInternal(final boolean paramBoolean1, final boolean paramBoolean2, final String paramString, final int paramInt1, final int paramInt2, final DialogInterface.OnKeyListener paramOnKeyListener, final DialogInterface.OnDismissListener paramOnDismissListener)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // One dialog is created lazily and reused, so each call reapplies every setting to the
        // same instance.
        if (ShareSongPanel.this.progressDialog == null)
          ShareSongPanel.this.progressDialog = new KGProgressDialog(ShareSongPanel.this.activity);
        ShareSongPanel.this.progressDialog.setCancelable(paramBoolean1);
        ShareSongPanel.this.progressDialog.setCanceledOnTouchOutside(paramBoolean2);
        ShareSongPanel.this.progressDialog.setLoadingText(paramString);
        ShareSongPanel.this.progressDialog.setOnKeyListener(paramOnKeyListener);
        ShareSongPanel.this.progressDialog.setOnDismissListener(paramOnDismissListener);
        ShareSongPanel.this.progressDialog.setLoadingType(paramInt2);
        ShareSongPanel.this.progressDialog.setLoadingId(paramInt1);
        // Dismissing the dialog, including by back key, unsubscribes the pending image build, so
        // the chosen channel never continues.
        ShareSongPanel.this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface paramDialogInterface)
          {
            RxUtils.unsubscribe(ShareSongPanel.this.subscription);
          }
        });
        // The dialog is not shown over a finishing activity or shown twice; its text sizes are
        // still adjusted below.
        if ((!ShareSongPanel.this.activity.isFinishing()) && (!ShareSongPanel.this.progressDialog.isShowing()))
          ShareSongPanel.this.progressDialog.show();
        View localView = ShareSongPanel.this.progressDialog.getWindow().getDecorView();
        // Every TextView inside the dialog's decor view is forced to 16 sp.
        ShareSongPanel.this.setTextSizeRecursive(localView);
      }
    });
  }

  public void dismissLoadingDialog()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Exceptions thrown by dismiss are ignored, and nothing happens if the dialog was never
        // created or is already hidden.
        if ((ShareSongPanel.this.progressDialog != null) && (ShareSongPanel.this.progressDialog.isShowing()))
        {
          try
          {
            ShareSongPanel.this.progressDialog.dismiss();
          }
          catch (Exception localException)
          {
          }
        }
      }
    });
  }

  protected void setTextSizeRecursive(View paramView)
  {
    if ((paramView instanceof ViewGroup))
    {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      int i = localViewGroup.getChildCount();
      // A ViewGroup returns after visiting its children, so the TextView check below runs only for
      // views that are not groups.
      for (int j = 0; ; j++)
      {
        if (j >= i)
          return;
        setTextSizeRecursive(localViewGroup.getChildAt(j));
      }
    }
    if ((paramView instanceof TextView))
      ((TextView)paramView).setTextSize(2, 16.0F);
  }

  @Override
  protected boolean canShare(ShareItem paramShareItem, boolean paramBoolean)
  {
    // The flag is reported as 1 when true and 0 when false, matching the two WeChat item types.
    reportClick(paramBoolean ? 1 : 0);
    if (this.canShare)
    {
      if (paramBoolean)
      {
        // Code 0 sends a music share with extended trace. Code 2 shows the cannot-share toast.
        // Codes 1 and 3 show the network toast. The result comes from a blocking request that may
        // also rewrite shareSong fields.
        ShareSender.ShareSendResult localShareSendResult = getWeixinShareResult();
        if ((localShareSendResult != null) && (localShareSendResult.code == 0))
        {
          this.shareSong.hasExtendTrace = true;
          getWxApi().setExtendTrace(true).shareMusic(paramShareItem.shareParams, this.activity, false, this.shareSong);
        }
        else if (localShareSendResult.code == 2)
        {
          ToastUtils.showToast(KGCommonApplication.getContext(), com.zaltatro.common.R.string.share_song_cannot_share);
        }
        else if ((localShareSendResult.code == 1) || (localShareSendResult.code == 3))
        {
          ToastUtils.showToast(this.activity, "网络问题请稍后再试");
        }
      }
      else
      {
        // With the flag false, the rendered image file is shared with the builder's reported size
        // and the song hash as title.
        int[] arrayOfInt = this.ccVideoShareTask.getImageSize();
        getWxApi().shareImageWithTitle(StoragePaths.ccVideoShareImage, this.activity, this.shareSong.hashValue, arrayOfInt, true);
      }
    }
    else
    {
      // The custom content is sent as a web page with the inverted flag. wxCallback is registered
      // only here, so image-mode WeChat shares do not report through it.
      getWxApi().shareWebPage(this.activity, !paramBoolean, ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getLinkUrl());
      WXEntryActivity.setShareListener(this.wxCallback);
    }
    return super.canShare(paramShareItem, paramBoolean);
  }

  protected ShareSender.ShareSendResult getWeixinShareResult()
  {
    return buildWeixinShareResult("wechat");
  }

  protected ShareSender.ShareSendResult buildWeixinShareResult(String paramString)
  {
    // A missing hash is looked up from the local database by audioId, unless audioId is -1.
    if ((TextUtils.isEmpty(this.shareSong.hashValue)) && (this.shareSong.audioId != -1L))
      this.shareSong.hashValue = KGMusicDao.getHashByAudioId(this.activity.getApplicationContext(), this.shareSong.audioId);
    // The link format takes the URL-encoded file name, the hash, the duration, the channel string
    // ("wechat" from getWeixinShareResult) and the album id, and is then extended with
    // recognizeHash.
    String str1 = this.activity.getResources().getString(com.zaltatro.common.R.string.share_weixin_link, new Object[] { EncodeUtils.urlEncode(this.shareSong.fileName), this.shareSong.hashValue, Long.valueOf(this.shareSong.duration), paramString, this.shareSong.albumId });
    String str2 = AlbumTypeChecker.buildLink(str1, this.shareSong.recognizeHash);
    ShareSender localShareSender = new ShareSender();
    ShareSender.ShareSendResult localShareSendResult = localShareSender.requestShare(str2, this.shareSong.hashValue, CurrentUserIdProvider.getUserId());
    // Code 2 triggers one retry with a local-library match. If the match has no hash, the first
    // result is returned unchanged.
    if (localShareSendResult.code == 2)
    {
      // retry with the matching local song's data
      LocalMusic localLocalMusic1 = new LocalMusic();
      localLocalMusic1.setFileName(this.shareSong.fileName);
      localLocalMusic1.setHashValue(this.shareSong.hashValue);
      LocalMusic localLocalMusic2 = new LocalMusicMatcher().match(localLocalMusic1);
      if (!TextUtils.isEmpty(localLocalMusic2.getHashValue()))
      {
        // These writes persist in shareSong, so later shares and launchFriendShare use the matched
        // hash, artist and file name.
        this.shareSong.hashValue = localLocalMusic2.getHashValue();
        this.shareSong.artistName = localLocalMusic2.getSingerName();
        this.shareSong.fileName = localLocalMusic2.getFileName();
        String str3 = this.activity.getResources().getString(com.zaltatro.common.R.string.share_weixin_link, new Object[] { EncodeUtils.urlEncode(this.shareSong.fileName), this.shareSong.hashValue, Long.valueOf(this.shareSong.duration), "qq_client", this.shareSong.albumId });
        return localShareSender.requestShare(str3, localLocalMusic2.getHashValue(), CurrentUserIdProvider.getUserId());
      }
    }
    return localShareSendResult;
  }

  @Override
  public boolean onWeiboClick(ShareItem paramShareItem)
  {
    reportClick(5);
    if (this.canShare)
    {
      // Image mode shares the rendered image file with empty text.
      getWeiboCallback().shareImage(StoragePaths.ccVideoShareImage, "");
    }
    else if ((this.resultHandled) && (this.shareTarget != null) && (WbSdk.supportMultiImage(this.activity)))
    {
      // With resultHandled set, a share target present and multi-image support, the share is
      // handed to the target's script "multiCallBack('weibo')" and the panel dialog closes.
      this.shareTarget.loadUrl("javascript:multiCallBack('weibo')");
      this.shareDialog.dismiss();
    }
    else
    {
      getWeiboCallback().shareContent(getHostActivity(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getLinkUrl());
    }
    return super.onWeiboClick(paramShareItem);
  }

  @Override
  protected void onWeiboResult(Intent paramIntent, WbShareCallback paramWbShareCallback)
  {
    super.onWeiboResult(paramIntent, paramWbShareCallback);
    if ((getWeiboCallback() != null) && (paramIntent != null))
    {
      // Error code 0 maps to success, 1 to cancel and 2 to error; any other value reports nothing.
      if (paramIntent.getExtras().getInt("_weibo_resp_errcode") == 0)
      {
        Log.d(this.tag, "onShareSinaCallBack: 分享成功");
        onShareSuccess();
      }
      else if (paramIntent.getExtras().getInt("_weibo_resp_errcode") == 1)
      {
        onShareCancel();
      }
      else if (paramIntent.getExtras().getInt("_weibo_resp_errcode") == 2)
      {
        onShareError();
      }
    }
  }

  @Override
  public boolean onQqFriendClick(ShareItem paramShareItem)
  {
    reportClick(3);
    if (this.canShare)
    {
      // Image mode shares the rendered file. Otherwise the custom content is shared and the result
      // is reported through shareListener.
      getQqCallback().shareImage(StoragePaths.ccVideoShareImage);
    }
    else
    {
      ShareToQQ localShareToQQ = getQqCallback();
      localShareToQQ.shareCustomContent((ShareCustomContent)this.shareData);
      localShareToQQ.setCallback(this.shareListener);
    }
    return super.onQqFriendClick(paramShareItem);
  }

  @Override
  public boolean onQzoneClick(ShareItem paramShareItem)
  {
    reportClick(4);
    if (this.canShare)
    {
      // Image mode passes both the builder's image and the file path.
      getExtraCallback().shareImage(this.ccVideoShareTask.getShareImage(), StoragePaths.ccVideoShareImage);
    }
    else if (QQInstallChecker.isQQInstalled(this.activity))
    {
      QQShareSender localQQShareSender = getExtraCallback();
      localQQShareSender.shareCustomContent((ShareCustomContent)this.shareData);
      localQQShareSender.setCallback(this.shareListener);
    }
    else
    {
      // Without QQ installed, message 4 is sent to the base class's handler instead of sharing.
      getHandler().sendEmptyMessage(4);
    }
    return super.onQzoneClick(paramShareItem);
  }

  @Override
  public boolean onLoginAndShare(final ShareItem paramShareItem)
  {
    reportClick(8);
    if (!UserPrefs.isLoggedIn())
    {
      // The callback lives on a shared singleton, and each of the three outcomes clears it so a
      // later login does not repeat this share.
      LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback()
      {
        @Override
        public void onLoginSuccess(FrameworkActivity paramFrameworkActivity)
        {
          ShareSongPanel.this.shareAfterLoginCheck(paramShareItem, true);
          LoginCallbackManager.getInstance().clear();
        }

        @Override
        public void onRegisterSuccess(FrameworkActivity paramFrameworkActivity)
        {
          ShareSongPanel.this.shareAfterLoginCheck(paramShareItem, true);
          LoginCallbackManager.getInstance().clear();
        }

        @Override
        public void onCancel(FrameworkActivity paramFrameworkActivity)
        {
          LoginCallbackManager.getInstance().clear();
        }
      });
      KGSystemUtil.startLoginFragment(getHostActivity(), true, "分享");
    }
    else
    {
      shareAfterLoginCheck(paramShareItem, false);
    }
    return super.onLoginAndShare(paramShareItem);
  }

  public void shareAfterLoginCheck(ShareItem paramShareItem, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // After a fresh login the share runs on the io scheduler, since shareWithResult makes the
      // blocking link request.
      Observable.just(paramShareItem).observeOn(Schedulers.io()).subscribe(new Action1()
      {
        @Override
        public void call(Object paramItem)
        {
          trackShareChannel((ShareItem)paramItem);
        }

        public void trackShareChannel(ShareItem paramShareItem)
        {
          ShareSongPanel.this.shareWithResult(paramShareItem);
        }
      });
    }
    else
    {
      shareWithResult(paramShareItem);
    }
  }

  protected void shareWithResult(ShareItem paramShareItem)
  {
    ShareParams localShareParams = paramShareItem.shareParams;
    // The shared flag starts false and becomes true only when the request returns code 0.
    localShareParams.shared = false;
    ShareSender.ShareSendResult localShareSendResult = getWeixinShareResult();
    if (localShareSendResult.code == 0)
    {
      launchFriendShare();
      localShareParams.shared = true;
    }
    else if (localShareSendResult.code == 2)
    {
      showToast(this.activity.getString(com.zaltatro.common.R.string.share_song_cannot_share));
    }
    else
    {
      // Every code other than 0 and 2, including 1 and 3, gets the network message.
      showToast("网络问题请稍后再试");
    }
  }

  private void launchFriendShare()
  {
    ArrayList localArrayList = new ArrayList();
    // Only the first three covers are examined, and empty ones are skipped rather than replaced.
    // For example, covers ["a", "", "b", "c"] yield ["a", "b"].
    if ((this.covers != null) && (this.covers.size() > 0))
    {
      // at most three covers go along with the message
      int i = Math.min(3, this.covers.size());
      for (int j = 0; j < i; j++)
      {
        String str = (String)this.covers.get(j);
        if (!TextUtils.isEmpty(str))
          localArrayList.add(str);
      }
    }
    ChatCCVideoData localChatCCVideoData = new ChatCCVideoData();
    localChatCCVideoData.msgtype = 277;
    localChatCCVideoData.alert = "[分享竖屏MV]";
    // The message data reuses shareSong after any hash, artist or file-name rewrite made in
    // buildWeixinShareResult.
    localChatCCVideoData.data = new CCVideoInfo(this.shareSong.mixId + "", this.shareSong.shareText, this.shareSong.shareLink, this.shareSong.hashValue, this.shareSong.artistName, this.shareSong.trackName, localArrayList);
    Bundle localBundle = new Bundle();
    localBundle.putParcelable("ccVideoData", localChatCCVideoData);
    localBundle.putInt("shareType", 8);
    localBundle.putInt("shareFormType", 0);
    localBundle.putBoolean("multiMode", true);
    FragmentLauncher.startFragment(ShareFriendListFragment.class, localBundle);
    // After the friend list opens, a ShareFinishEvent is posted and this share is finished.
    EventBus.getDefault().post(new ShareFinishEvent());
    finishShare();
  }

  @Override
  public boolean onSystemShareClick(ShareItem paramShareItem)
  {
    ShareUtils.shareTextByIntent(getContext(), ((ShareCustomContent)this.shareData).getTitle() + " " + ((ShareCustomContent)this.shareData).getLinkUrl());
    return super.onSystemShareClick(paramShareItem);
  }

  @Override
  public boolean onCopyLinkClick(ShareItem paramShareItem)
  {
    // The loading dialog is created once and reused for later copy-link clicks.
    if (this.loadingDialog == null)
      this.loadingDialog = SvDialogUtil.createLoadingDialog(getContext());
    reportClick(12);
    this.loadingDialog.show();
    new TrackLinkFetcher().fetchShortLink(((ShareCustomContent)this.shareData).getLinkUrl()).a(new Observer()
    {
      @Override
      public void onNext(Object paramObject)
      {
        TrackLinkFetcher.UrlLink localUrlLink = (TrackLinkFetcher.UrlLink)paramObject;
        // An empty short path counts as failure. A non-empty one is placed on the clipboard as
        // plain text labelled "link" before success is reported.
        if (TextUtils.isEmpty(localUrlLink.shortPath))
        {
          ToastUtils.showToast(KGCommonApplication.getContext(), "复制链接失败");
          ShareSongPanel.this.onShareError();
        }
        else
        {
          ((ClipboardManager)KGCommonApplication.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("link", localUrlLink.shortPath));
          ToastUtils.showToast(KGCommonApplication.getContext(), "复制链接成功");
          ShareSongPanel.this.onShareSuccess();
        }
      }

      @Override
      public void onCompleted()
      {
        // The dialog is closed on completion, so an empty-path result also dismisses it.
        if (ShareSongPanel.this.loadingDialog != null)
          ShareSongPanel.this.loadingDialog.dismiss();
      }

      @Override
      public void onError(Throwable paramThrowable)
      {
        // A failed fetch closes the dialog, shows the copy-failure toast and reports an error.
        if (ShareSongPanel.this.loadingDialog != null)
          ShareSongPanel.this.loadingDialog.dismiss();
        ToastUtils.showToast(KGCommonApplication.getContext(), "复制链接失败");
        ShareSongPanel.this.onShareError();
      }
    });
    return super.onCopyLinkClick(paramShareItem);
  }

  private WXEntryActivity.ShareResultListener wxCallback = new WXEntryActivity.ShareResultListener()
  {
    @Override
    public void onShareResult(int paramInt)
    {
      // Result 0 shows a success toast and reports success, -2 reports cancel, -4 reports an
      // error, and any other value reports nothing.
      switch (paramInt)
      {
      default:
        return;
      case 0:
        ToastUtils.showSuccessToast(KGCommonApplication.getContext(), "分享成功");
        ShareSongPanel.this.onShareSuccess();
        return;
      case -2:
        ShareSongPanel.this.onShareCancel();
        return;
      case -4:
      }
      ShareSongPanel.this.onShareError();
    }
  };
  private ShareCallback shareListener = new ShareCallback()
  {
    @Override
    public void onComplete()
    {
      // Each QQ outcome is forwarded to the matching listener method.
      ShareSongPanel.this.onShareSuccess();
    }

    @Override
    public void onError()
    {
      ShareSongPanel.this.onShareError();
    }

    @Override
    public void onCancel()
    {
      ShareSongPanel.this.onShareCancel();
    }
  };

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // An image build still running when the panel is destroyed is unsubscribed, so its callback
    // does not reach this panel.
    if (this.subscription != null)
      RxUtils.unsubscribe(this.subscription);
  }
}
