/*
 * Runs the one-time setup of the app process from an intent sent by the host. It takes the host's
 * IBinder from the intent and passes it to IpcHub. It then sends the host a message with this
 * process's local binder and pid, and links a death recipient so this process dies with the host.
 * Next it stores the WebView core and environment type in EnvConfig, starts X5 when asked, and
 * runs CoreInitializer. The static initialized flag makes repeat calls return true without work
 * until release clears it.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.CoreInitializer;
import com.zaltatro.fanxing.allinone.base.famp.core.env.EnvConfig;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.IpcHub;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.ProcessUtils;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;

/**
 * @Desc: 小程序进程初始化
 */
public class ProcessInitializer {

  /**
   * This flag is also forced true in any process that is not a FAMP process, so those processes
   * always skip setup.
   */
  private static boolean initialized;
  private static IBinder.DeathRecipient deathRecipient;
  /**
   * This is kept with deathRecipient so unlinkDeathRecipient can undo the linkToDeath call.
   */
  private static IBinder binder;

  public static boolean init(Context context, Intent intent) {
    if (!ProcessUtils.isFampProcess(context)) {
      initialized = true;
    }
    if (initialized) {
      return true; // return success
    }
    if (context == null || intent == null) {
      return false;
    }
    Logger.debug("FAMP", "MPProcessInitializer init");
    // 从主进程传递过来的IBinder
    AIDLDataTransporter transporter = (AIDLDataTransporter) intent.getParcelableExtra("mp_host_iBinder");
    // A missing transporter or a non-IBinder value fails without changing any state; initialized
    // stays false, so a later call can retry.
    if (transporter == null || !(transporter.getValue() instanceof IBinder)) { // 如果校验失败,取消初始化操作
      return false;
    }
    try {
      IBinder hostBinder = (IBinder) transporter.getValue();
      IpcHub.getInstance().setRemoteBinder(hostBinder);
      // 初始化完成后，通知主进程
      Message message = MessageFactory.obtainMessage("MP_COMMON_ID");
      message.what = 1;
      Bundle bundle = message.getData();
      AIDLDataTransporter data = new AIDLDataTransporter(IpcHub.getInstance().getLocalBinder());
      bundle.putParcelable("ipc_iBinder", data);
      bundle.putInt("ipc_process_id", android.os.Process.myPid());
      // The message goes out through the container-level channel, not through an app instance's
      // channel.
      ContainerHolder.getContainer().getIpc().send(message);
      deathRecipient = new DeathRecipientImpl();
      binder = hostBinder;
      // If the host is already dead, this throws RemoteException; the catch returns false and
      // initialized stays false.
      hostBinder.linkToDeath(deathRecipient, 0);
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
    // webview内核选项，默认为系统内核
    int webViewCore = intent.getIntExtra("mp_webview_core", 1);
    Logger.debug("FAMP", "MPService init webViewCore:" + webViewCore);
    EnvConfig.getInstance().setWebViewCore(webViewCore);
    if (webViewCore == 2) {
      // 初始化X5内核
      WebViewCoreProvider.initX5(context.getApplicationContext());
    }
    // 环境配置
    int envType = intent.getIntExtra("mp_env_type", 1);
    EnvConfig.getInstance().setEnvType(envType);
    Logger.debug("FAMP", "MPProcessInitializer init envType:" + envType);
    CoreInitializer.init(context, intent);
    // This is set only after every step above, so any early return leaves it false.
    initialized = true;
    return true;
  }

  public static void release(Context context) {
    if (!ProcessUtils.isFampProcess(context)) {
      return;
    }
    // Clearing the flag makes the next init run the full setup again.
    initialized = false;
    unlinkDeathRecipient();
  }

  private static void unlinkDeathRecipient() {
    if (binder != null && deathRecipient != null) {
      try {
        // Exceptions from unlinking are swallowed, for example when the recipient is no longer
        // linked.
        binder.unlinkToDeath(deathRecipient, 0);
      } catch (Exception e) {
      }
    }
  }

  /**
   * 宿主Binder死亡时结束当前进程
   */
  private static class DeathRecipientImpl implements IBinder.DeathRecipient {

    @Override
    public void binderDied() {
      Logger.debug("FAMP", "MPProcessInitializer DeathRecipientImpl binderDied, proccess:" + android.os.Process.myPid());
      // It unlinks before the kill so the recipient is not left registered on the dead binder.
      unlinkDeathRecipient();
      // 主进程挂掉，自己也要挂掉
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
}
