/*
 * Decides on a click whether to start an app download. performJump picks a package pair and, when
 * the stored status for the link URL is not active, runs startDownload and reports JUMP_C2S;
 * otherwise it reports JUMP_NEXT. startDownload blocks its calling thread while two pool tasks run
 * in parallel: an optional confirmation dialog and a fetch of the ad JSON. It then folds their
 * outcomes into a bit status. The dialog is shown on the main looper and hands the user's choice
 * back through an Exchanger, with toasts and dialog events sent around it.
 */
package com.qq.e.comm.plugin.action.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.NetworkType;
import com.qq.e.comm.plugin.apk.DownloadReporter;
import com.qq.e.comm.plugin.apk.MvPreferences;
import com.qq.e.comm.plugin.apk.primaryColorType;
import com.qq.e.comm.plugin.apk.state.ItemInfo;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.click.jump.DownloadJumpUtils;
import com.qq.e.comm.plugin.qimei.JsonFetcher;
import com.qq.e.comm.plugin.util.AdActionUtil;
import com.qq.e.comm.plugin.util.MessageUtil;
import com.qq.e.comm.plugin.view.AdContainer;
import com.qq.e.comm.plugin.view.event.ClickEvent;
import com.qq.e.comm.plugin.view.event.ClickEventType;
import com.qq.e.comm.plugin.view.event.ClickableAdView;
import com.qq.e.comm.util.GDTLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class DownloadConfirmAction extends ClickHandler {

  /**
   * Fetch timeout in milliseconds, 4 * 1000 = 4000, passed to JsonFetcher.fetch for the ad JSON.
   */
  private final int downloadTimeout = 4 * 1000;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public DownloadConfirmAction(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  protected boolean isAvailable() {
    return DownloadJumpUtils.supportsContext(context) && DownloadJumpUtils.supportsClick(clickContext);
  }

  @Override
  public JumpType performJump(final ClickParams clickParams) {
    String deepLinkUrl = AdActionUtil.getLinkData(this.context).getUrl();
    Pair<?, ?> browserPkg = null;
    // The app info's package pair wins only if its second element is non-empty; otherwise the app
    // target's pair is tried, and that pair may itself be null.
    if (clickContext.getAppInfo() != null && clickContext.getAppInfo().packagePair != null
        && !TextUtils.isEmpty(clickContext.getAppInfo().packagePair.second)) {
      browserPkg = clickContext.getAppInfo().packagePair;
    }
    if (browserPkg == null) {
      browserPkg = clickContext.getAppTarget().getPackagePair();
    }
    if (browserPkg != null) {
      String pkg = (String) browserPkg.second;
      // The link URL and the package name must both be non-empty; the URL is also the key for the
      // stored download status.
      if (!TextUtils.isEmpty(deepLinkUrl) && !TextUtils.isEmpty(pkg)) {
        int status = MvPreferences.getInstance().getStatus(deepLinkUrl);
        // Only a status that ItemInfo does not count as active starts a download; an active one
        // falls through to JUMP_NEXT.
        if (!ItemInfo.isActive(status)) {
          startDownload(clickContext, status);
          return JumpType.JUMP_C2S;
        }
      }
    }
    return JumpType.JUMP_NEXT;
  }

  private boolean startDownload(final ClickContext clickContext, final int actionStatus) {

    final boolean isWifi = GDTADManager.getInstance().getDeviceStatus()
        .getNetworkType() == NetworkType.WIFI;

    // Policy 1 always asks, policy 0 asks only off Wi-Fi, and any other value never asks; e.g.
    // policy 0 on a 4G network gives confirm true.
    final boolean confirm =
        (clickContext.getConfirmPolicy() == 1) || (clickContext.getConfirmPolicy() == 0 && !isWifi);
    Future<Boolean> confirmFuture = null;
    Future<JSONObject> cacheFuture = null;

    if (confirm) {
      confirmFuture = TaskPool.executor
          .submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
              return showConfirmDialog(clickContext.getViewHolder().getView(),
                  clickContext.getViewHolder().getContext(), actionStatus);
            }
          });
    }
    // The fetch is submitted even while a dialog may be open, so the time the user takes to decide
    // overlaps the request.
    cacheFuture = TaskPool.executor.submit(new Callable<JSONObject>() {
      @Override
      public JSONObject call() {
        return JsonFetcher.fetch(clickContext.getAdJson(), downloadTimeout);
      }
    });
    // status bits: 0x4 declined, 0x8 confirmation failed, 0x10 no fetched data, 0x20 empty click url
    int downloadStatus = 0;

    if (confirm) {
      // Preset to 0x8 so that an exception from get leaves this bit set; a successful get rewrites
      // it to 0 on confirm or 0x4 on decline.
      downloadStatus = 0x8;
      try {
        boolean downloadConfirmed = confirmFuture.get();
        downloadStatus = downloadConfirmed ? 0 : 0x4;
      } catch (Throwable throwable) {
        // confirmation did not complete, status stays 0x8
      }
    }

    JSONObject postJson = null;
    try {
      // A failing or interrupted get leaves postJson null, which the next check turns into bit
      // 0x10.
      postJson = cacheFuture.get();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    if (postJson == null) {
      downloadStatus |= 0x10;
    }
    if (TextUtils.isEmpty(clickContext.getClickUrl())) {
      downloadStatus |= 0x20;
    }

    // Any set bit aborts the download; e.g. a confirmed dialog with a null fetch result gives
    // 0x10.
    if (0 == downloadStatus) {
      primaryColorType info = DownloadJumpUtils.createTask(clickContext, postJson);
      // The toast says install when ItemInfo reports the status as downloaded and download
      // otherwise, followed by the app name.
      showToast((ItemInfo.isDownloaded(actionStatus) ? "开始安装" : "开始下载") + info.getAppName());
      MvPreferences.getInstance().addTask(info);
      new DownloadReporter(info).report(0, null);
      return true;
    }

    // The network toast shows only for fetch or click-URL failures (bits 0x10 or 0x20) when the
    // user did not decline. For example, 0x14 (declined, no data) stays silent, while 0x18
    // (confirmation failed, no data) still shows it.
    if (0 < (downloadStatus & 0x30) && 0 == (downloadStatus & 0x4)) {
      showToast("网络异常，稍后重试");
    }
    // Failures are reported with the full bit status and a null task, unlike the success report of
    // 0.
    new DownloadReporter(null).report(downloadStatus, null);
    GDTLogger.i("download failed:" + downloadStatus);
    return false;
  }

  /**
   * Runs on a pool thread and blocks in exchange until a main-thread partner arrives. The positive
   * button offers true, while the negative button, cancel and a failed show offer false. The
   * partner's value is returned, and an interruption returns false.
   */
  private <playView> Boolean showConfirmDialog(final playView view, final Context ctx,
                                               int actionStatus) {
    final Exchanger<Boolean> exchanger = new Exchanger<Boolean>();
    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle("温馨提示")
        .setMessage(getConfirmMessage(actionStatus));
    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        notifyConfirmed(exchanger);
        notifyDialogClosed(view);
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        notifyCancelled(exchanger);
        notifyDialogClosed(view);
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        notifyCancelled(exchanger);
        notifyDialogClosed(view);
      }
    });
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          builder.show();
          // An AdContainer view also gets an ADOpenOverlay event before the dialog-opened
          // notification.
          if (view instanceof AdContainer) {
            ((AdContainer) view).dispatchEvent(new ClickEvent(ClickEventType.ADOpenOverlay, null));
          }
          notifyDialogOpened(view);
        } catch (Throwable e) {
          GDTLogger.report("ExceptionIn DownClickRunnable.confirmDownload", e);
          try {
            // Without this exchange the pool thread waiting below would stay blocked, since no
            // dialog button can be pressed.
            exchanger.exchange(false);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
        }
      }
    });

    try {
      return exchanger.exchange(false);
    } catch (InterruptedException e) {
      return false;
    }

  }

  /**
   * Asks about installing when the status is downloaded. Otherwise the message names the network
   * by its connection value (1, 2, 3, 4 or 7), and any other value falls back to a generic
   * non-Wi-Fi text.
   */
  private String getConfirmMessage(int actionStatus) {
    String confirmMsg = null;
    if (ItemInfo.isDownloaded(actionStatus)) {
      confirmMsg = "开始安装应用?";
    } else {
      int conn = GDTADManager.getInstance().getDeviceStatus().getNetworkType().getConnValue();
      if (conn == 1) {
        confirmMsg = "当前为wifi网络，开始下载应用？";
      } else if (conn == 2) {
        confirmMsg = "当前为2G网络，开始下载应用？";
      } else if (conn == 3) {
        confirmMsg = "当前为3G网络，开始下载应用？";
      } else if (conn == 4) {
        confirmMsg = "当前为4G网络，开始下载应用？";
      } else if (conn == 7) {
        confirmMsg = "当前为5G网络，开始下载应用？";
      } else {
        // default
        confirmMsg = "当前为非wifi网络，开始下载应用？";
      }
    }
    return confirmMsg;
  }

  private void notifyCancelled(Exchanger<Boolean> exchanger) {
    try {
      // The 100 ms timeout keeps the main thread from hanging if no pool thread is waiting; a
      // timeout is only printed.
      exchanger.exchange(false, 100, TimeUnit.MILLISECONDS);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  private void notifyConfirmed(Exchanger<Boolean> exchanger) {
    try {
      exchanger.exchange(true, 100, TimeUnit.MILLISECONDS);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  private void showToast(final String message) {
    // Posting to the main looper lets callers on any thread show a toast; exceptions from the
    // toast are only printed.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          MessageUtil.showToast(message);
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    });

  }

  private <playView> void notifyDialogOpened(final playView view) {
    // Only ClickableAdView instances receive the event and other views are ignored, the same as in
    // notifyDialogClosed.
    if (view instanceof ClickableAdView) {
      ((ClickableAdView) view).onClickEvent(new ClickEvent(ClickEventType.ConfirmDialogOpened, null));
    }
  }

  private <playView> void notifyDialogClosed(final playView view) {
    if (view instanceof ClickableAdView) {
      ((ClickableAdView) view).onClickEvent(new ClickEvent(ClickEventType.ConfirmDialogClosed, null));
    }
  }

}
