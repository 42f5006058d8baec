/*
 * Create button for the AI radio pages, together with the action sheet it can show. It inflates a
 * layout, forwards throttled clicks on its button to an OnCreateClickListener, and sets its bottom
 * margin from the player and alarm state. showMenu records a source path and page name for the
 * calling page type and builds a fresh dialog with three creation entries. Each entry closes the
 * dialog, opens its fragment from the caller and reports the choice. The display of the menu is
 * reported as well, and dismissMenu closes the dialog if it is still showing.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.aiRead.make.AIReadRecordFragment;
import com.zaltatro.android.aiRead.make.AiMakeMainFragement;
import com.zaltatro.android.aiRead.make.AiWebReadMainFragment;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.aireadradio.AiRadioMenuDialog;
import com.zaltatro.android.audiobook.detail.widget.SkinAiRadioBgLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 创建AI播客
 */
public class KGCreateAiRadioLayout extends SkinAiRadioBgLayout {

  /**
   * Read at click time, so it may be set or replaced after construction; while it is null, clicks
   * are ignored.
   */
  OnCreateClickListener onCreateClickListener;

  public KGCreateAiRadioLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KGCreateAiRadioLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setSupportSkin(false);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.a2r, this);
    final View btnCreate = findViewById(R.id.en0);
    // throttleFirst passes the first click and drops further clicks for the next 1000 ms, so a
    // double tap gives one callback.
    RxViewUtil.clicks(btnCreate)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe(new Action1<Void>() {
              @Override
              public void call(Void aVoid) {
                if (onCreateClickListener != null) {
                  onCreateClickListener.onCreateClick();
                }
              }
            });

  }

  public void setOnCreateClickListener(OnCreateClickListener onCreateClickListener) {
    this.onCreateClickListener = onCreateClickListener;
  }

  /**
   * Requires a RelativeLayout parent, because the params are cast to its LayoutParams.
   */
  public void updateBottomMargin(boolean showPlayer, boolean isOpenAlarm, boolean isWrapPlayer) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
    // Without wrapping, the margin is the player utility's value for the alarm and player flags
    // plus 5 dp. With wrapping it is a fixed 26 + 5 + 69 = 100 dp, whatever the other flags are.
    if (!isWrapPlayer) {
      int bottomMargin = PlayerUtils.getBottomMargin(KGCommonApplication.getContext(), isOpenAlarm, showPlayer, false);
      lp.bottomMargin = bottomMargin + DisplayUtils.dip2px(5f);
      setLayoutParams(lp);
    } else {
      int bottomMargin = DisplayUtils.dip2px(26f);
      lp.bottomMargin = bottomMargin + DisplayUtils.dip2px(5f) + DisplayUtils.dip2px(69f);
      setLayoutParams(lp);
    }
  }

  public interface OnCreateClickListener {
    void onCreateClick();
  }

  /**
   * Replaced on every showMenu call; dismissMenu and the click handler act on the latest dialog.
   */
  private AiRadioMenuDialog popupMenu;
  /**
   * Set by showMenu and read by the reporting calls in the menu handlers.
   */
  private String pageName;
  private String sourcePath;

  /**
   * Type 2 appends a sub-path to the fragment's source path. Any type outside 0 to 2 leaves
   * sourcePath and pageName as the previous call set them, or null if no call set them.
   */
  public void showMenu(DelegateFragment fragment, int type) {
    switch (type) {
      case 0:
        // 广场
        sourcePath = fragment.getSourcePath();
        pageName = "AI广场朗读页";
        break;
      case 1:
        // 电台列表
        sourcePath = fragment.getSourcePath();
        pageName = "AI电台列表页";
        break;
      case 2:
        // 个人资产
        sourcePath = fragment.getSourcePath() + "/个人资产";
        pageName = "AI个人资产页";
        break;
      default:
        break;
    }

    popupMenu = new AiRadioMenuDialog(fragment.getContext(), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Click tracking is wrapped so that a failure there never blocks the menu action below.
        try {
          DataCollector.getInstance().onViewClick(view);
        } catch (Throwable e) {
        }
        handleMenuClick(view);
      }

      private void handleMenuClick(View view) {
        // Closed before the switch, so the sheet is dismissed whichever entry was tapped.
        popupMenu.dismiss();
        switch (view.getId()) {
          case R.id.eni: {
            Bundle bundle = new Bundle();
            // The caller's container id goes into the bundle under the same key for all three
            // entries.
            bundle.putInt("key.from.container", fragment.getContainerId());
            fragment.startFragmentFromRecent(AiMakeMainFragement.class, bundle);
            EasyTraceReporter.reportFo(EasyTraceKeys.AI_RADIO_CREATE_MAKE_CLICK, sourcePath);
          }
          break;
          case R.id.enj: {
            Bundle bundle = new Bundle();
            bundle.putInt("key.from.container", fragment.getContainerId());
            fragment.startFragmentFromRecent(AiWebReadMainFragment.class, bundle);
            EasyTraceReporter.reportFo(EasyTraceKeys.AI_RADIO_CREATE_WEB_READ_CLICK, sourcePath);
          }
          break;
          case R.id.enk: {
            // 录制朗读
            Bundle bundle = new Bundle();
            bundle.putInt("key.from.container", fragment.getContainerId());
            fragment.startFragmentFromRecent(AIReadRecordFragment.class, bundle);
            // Unlike the other two entries, this report carries no source path.
            EasyTraceReporter.report(EasyTraceKeys.AI_RADIO_CREATE_RECORD_CLICK);
          }
          break;
        }
      }
    });

    // Only the cancel button is reported here; option taps are handled by the view listener above.
    popupMenu.setOnDialogClickListener(new ActionSheetClickListener() {
      @Override
      public void onOptionClick(DialogOption dialogOption) {

      }

      @Override
      public void onNegativeClick() {
        EasyTraceReporter.report(EasyTraceKeys.AI_RADIO_CREATE_MENU_CANCEL);
      }
    });
    popupMenu.setTitleVisible(false);
    popupMenu.show();
    // Reported after the dialog is shown, with the page name chosen by type.
    EasyTraceReporter.reportSvar1(EasyTraceKeys.AI_RADIO_CREATE_MENU_SHOW, pageName);
  }

  public void dismissMenu() {
    // Does nothing when no menu has been built yet or the menu is already closed.
    if (popupMenu != null && popupMenu.isShowing()) {
      popupMenu.dismiss();
    }
  }
}
