/*
 * Share sheet that turns a channel button click into a channel key, then on a worker thread shares
 * the ShareCustomContent through that channel's helper and reports a share-click statistic. Clicks
 * flow onClick → onShareButtonClick → shareTo → shareImpl2. The dialog dismisses on any click
 * while the share runs in the background. WeChat, Moments and Weibo report as soon as the helper
 * is called, while QQ and Qzone report only from static success callbacks.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

  private LinearLayout container;
  private TextView titleText;
  private View wechatButton, momentsButton, qqButton, qzoneButton, weiboButton;
  private ImageButton copyLinkButton;
  private ImageButton moreButton;
  private TextView hiddenTextView;
  private final Activity activity;
  private final ShareCustomContent content;

  /**
   * Shared by all instances; it reports a QQ share only when the QQ sender signals success, and
   * failure or cancel reports nothing.
   */
  private static com.zaltatro.framework.share.qq.ShareCallback qqShareListener = new com.zaltatro.framework.share.qq.ShareCallback() {
    @Override
    public void onSuccess() {
      StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK).setSvar1("QQ"));
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onCancel() {

    }
  };
  /**
   * Qzone counterpart of qqShareListener, with its own channel label.
   */
  private static com.zaltatro.framework.share.qq.ShareCallback qqZoneShareListener = new com.zaltatro.framework.share.qq.ShareCallback() {
    @Override
    public void onSuccess() {
      StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK).setSvar1("QQ空间"));
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onCancel() {

    }
  };

  public ShareDialog(Activity activity, ShareCustomContent content) {
    super(activity);
    setTitleVisible(false);
    this.activity = activity;
    this.content = content;
    // Needs the view fields assigned by createContentViews, so those views must already be created
    // by this point or this call throws a NullPointerException.
    setupViews();
  }

  private void setupViews() {
    container.setBackgroundColor(Color.WHITE);
    titleText.setTextColor(Color.BLACK);
    copyLinkButton.setColorFilter(Color.parseColor("#888888"));
    moreButton.setColorFilter(Color.parseColor("#888888"));
    // moreButton still gets the listener but, being GONE, cannot be clicked. copyLinkButton stays
    // visible, yet its click only dismisses, because onShareButtonClick has no case for it.
    moreButton.setVisibility(View.GONE);
    hiddenTextView.setVisibility(View.GONE);

    wechatButton.setOnClickListener(this);
    momentsButton.setOnClickListener(this);
    qqButton.setOnClickListener(this);
    qzoneButton.setOnClickListener(this);
    weiboButton.setOnClickListener(this);
    copyLinkButton.setOnClickListener(this);
    moreButton.setOnClickListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupContentArea();
    this.setupButtonArea();

    View root = findViewById(R.id.b63);
    root.setVisibility(View.GONE);
  }

  @Override
  protected View[] createContentViews() {
    View v = this.getLayoutInflater().inflate(R.layout.bj, null);
    container = v.findViewById(R.id.er1);
    titleText = v.findViewById(R.id.eri);
    wechatButton = v.findViewById(R.id.er9);
    momentsButton = v.findViewById(R.id.er7);
    qqButton = v.findViewById(R.id.er5);
    qzoneButton = v.findViewById(R.id.era);
    weiboButton = v.findViewById(R.id.erc);
    copyLinkButton = v.findViewById(R.id.ere);
    moreButton = v.findViewById(R.id.erg);
    hiddenTextView = v.findViewById(R.id.erh);

    View cancelBtn = v.findViewById(R.id.kt);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Click tracking is best-effort: any Throwable from DataCollector is swallowed so the
        // cancel button still dismisses.
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        dismissDialog(v);
      }

      public void dismissDialog(View view) {
        ShareDialog.this.dismiss();
      }
    });
    return new View[]{v};
  }


  protected void shareTo(final String type) {

    // A missing activity or content makes the click a no-op apart from the dismiss in
    // onShareButtonClick.
    if (activity == null || content == null) {
      return;
    }

    // Without a network connection a toast is shown instead, and nothing is shared or reported.
    if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
      // The share and its statistics run off the UI thread, so they can finish after the dialog is
      // gone.
      ThreadUtils.runOnWorkerThread(new Runnable() {
        @Override
        public void run() {
          shareImpl2(activity, content, type);
        }
      });
    } else {
      ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
    }
  }

  /**
   * Static, so it relies only on the activity and content passed in; an unknown type matches no
   * case and does nothing beyond the log line.
   */
  protected static void shareImpl2(final Activity activity, final ShareCustomContent content, final String type) {
    Log.i("share url", "shareImpl() called with: shareUrl = [" + content.getShareUrl() + "]");
    switch (type) {
      case "wechat":
        // Both WeChat cases call the same helper and differ only in the flag
        // type.equals("moments"), which is false here for a chat and true in the moments case.
        // Without an image URL nothing is shared, but the click is still reported.
        if (!TextUtils.isEmpty(content.getImageUrl()))
          new WeiXinShareHelper(activity.getApplicationContext()).shareToChannelWithFlag(activity, "lyrics_video", type.equals("moments"), content.getTitle(), content.getDescription(), content.getImageUrl(), content.getShareUrl(), false);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK).setSvar1("微信"));
        break;
      case "moments":
        if (!TextUtils.isEmpty(content.getImageUrl()))
          new WeiXinShareHelper(activity.getApplicationContext()).shareToChannelWithFlag(activity, "lyrics_video", type.equals("moments"), content.getTitle(), content.getDescription(), content.getImageUrl(), content.getShareUrl(), false);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK).setSvar1("朋友圈"));
        break;
      case "qq":
        // No report is made here; QQ reports through qqShareListener on success.
        ShareToQQ qq = new ShareToQQ(activity);
        qq.shareCustomContent(content);
        qq.setCallback(qqShareListener);
        break;
      case "qzone":
        QQShareSender qqShareSender = new QQShareSender(activity);
        qqShareSender.shareCustomContent(content);
        qqShareSender.setCallback(qqZoneShareListener);
        break;
      case "weibo":
        // Weibo shares the description, image URL and share URL with the last flag set to true.
        new ImageShareHelper(activity).share(content.getDescription(), content.getImageUrl(), content.getShareUrl(), true);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK).setSvar1("微博"));
        break;
    }
  }

  public void onShareButtonClick(View v) {
    // Only the five channel buttons map to a key; any other id falls through without a share.
    switch (v.getId()) {
      case R.id.er9:
        shareTo("wechat");
        break;
      case R.id.er7:
        shareTo("moments");
        break;
      case R.id.er5:
        shareTo("qq");
        break;
      case R.id.era:
        shareTo("qzone");
        break;
      case R.id.erc:
        shareTo("weibo");
        break;
    }
    // Runs for every click, including unmatched ones, before the worker-thread share completes.
    dismiss();
  }

  @Override
  public void onClick(View v) {
    // Same best-effort tracking as the cancel button, so a tracking failure never blocks the
    // share.
    try {
      DataCollector.getInstance().trackClick(v);
    } catch (Throwable t) {
    }
    onShareButtonClick(v);
  }
}
