/*
 * Static helpers for child mode. Entering it checks the network first, then saves the current skin
 * path and theme id in SettingPreferences. restoreTheme reads back the same two keys,
 * key_last_skin_path and key_last_custom_theme_id, so a save must happen before a restore can
 * bring the old skin back. showExitDialog asks for confirmation only while ChildModeUtils reports
 * child mode, and otherwise launches at once.
 */
package com.zaltatro.android.app.child;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.app.ActivityLauncher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.util.SkinConstants;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

public class ChildModeManager
{
  private static final String SKIN_PATH = SkinConstants.BASE_PATH + "3465/package/3465.ks";
  public static boolean childModeActive = false;
  
  public static boolean isChildMode()
  {
    return ChildModeUtils.isChildMode();
  }
  
  /**
   * With no network the user gets a toast and nothing is saved or changed.
   */
  public static void enterChildMode(Context paramContext, String paramString)
  {
    if (!NetworkUtils.isNetworkAvailable(paramContext))
    {
      ToastUtils.show(paramContext, "未找到可用的网络连接");
      return;
    }
    // onChildSkinDone runs before saveCurrentSkin, so the saved path is whatever skin is current
    // after that call.
    onChildSkinDone(paramString);
    saveCurrentSkin();
  }
  
  /**
   * Stores the current skin path and theme id for restoreTheme. A path not under SKIN_DIR is
   * treated as relative and prefixed with BASE_PATH: for example, "x/y.ks" is saved as BASE_PATH +
   * "x/y.ks".
   */
  public static void saveCurrentSkin()
  {
    String str = SkinUtils.getCurrentSkinPath();
    if (!str.startsWith(SkinConstants.SKIN_DIR)) {
      str = SkinConstants.BASE_PATH + str;
    }
    if (DebugLog.enabled) {
      DebugLog.log("yyt", "save current skinPath before childmode" + str);
    }
    int i = SkinUtils.getCurrentThemeId();
    SettingPreferences.getInstance().writeString("key_last_skin_path", str);
    SettingPreferences.getInstance().writeInt("key_last_custom_theme_id", i);
  }
  
  /**
   * With no saved path, or when it is already the current skin, the listener is told of a change
   * that did not happen, with ("", 3465, null). Callers therefore always get a callback.
   */
  public static void restoreTheme(SkinEngine.SkinChangeListener paramSkinChangeListener)
  {
    String str = SettingPreferences.getInstance().readString("key_last_skin_path", "");
    if (DebugLog.enabled) {
      DebugLog.log("yyt", "restoreTheme skinPath:" + str);
    }
    // -1 is used when no theme id was saved, and it is passed to changeSkin as it is.
    int i = SettingPreferences.getInstance().readInt("key_last_custom_theme_id", -1);
    if ((!str.equals("")) && (!SkinManager.getInstance().getCurrentSkinPath().equals(str)))
    {
      if (paramSkinChangeListener != null) {
        // The listener is registered before changeSkin so that it hears the result of this change.
        SkinManager.getInstance().addSkinChangeListener(paramSkinChangeListener);
      }
      SkinManager.getInstance().changeSkin(str, false, false, i);
    }
    else if (paramSkinChangeListener != null)
    {
      paramSkinChangeListener.onSkinChangeFailed("", 3465, null);
    }
  }
  
  public static void onChildSkinDone(String paramString) {}
  
  /**
   * In child mode, shows a dialog with no title; confirming posts PlayModeItem(1) on the default
   * EventBus, launches with false and dismisses the dialog. Outside child mode it launches with
   * true and asks nothing.
   */
  public static void showExitDialog(DelegateFragment paramDelegateFragment)
  {
    if (isChildMode())
    {
      final MessageDialog localMessageDialog = new MessageDialog(paramDelegateFragment.getContext());
      localMessageDialog.setMessage("确定退出亲子模式？");
      localMessageDialog.setTitleVisible(false);
      localMessageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          // Click collection sits inside try, so a failure there cannot stop the confirm action.
          try
          {
            DataCollector.getInstance().collectClick(paramAnonymousView);
          }
          catch (Throwable localThrowable) {}
          onConfirmClicked(paramAnonymousView);
        }
        
        public void onConfirmClicked(View paramAnonymousView)
        {
          EventBus.getDefault().post(new PlayModeItem(1));
          ActivityLauncher.launch(paramDelegateFragment, false);
          localMessageDialog.dismiss();
        }
      });
      localMessageDialog.show();
    }
    else
    {
      ActivityLauncher.launch(paramDelegateFragment, true);
    }
  }
}
