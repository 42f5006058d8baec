/*
 * Shows a bottom-anchored game-picker dialog and hands the chosen AppItem either to the caller's
 * listener or, when none is given, to GameLauncher. show builds the Dialog and sizes its window.
 * It then shows the dialog, finds the InviteGameLayout inside it, and wires a click handler that
 * closes the dialog before dispatching the item.
 */
package com.zaltatro.android.app.minigame.invite;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.invite.adapter.InviteGameAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 邀请游戏选择游戏弹窗
 */
public class InviteDialogHelper {
    public static void show(final Context context, InviteGameAdapter.ItemClickListener listener) {

        // API levels below 21 get only a toast, and no dialog is built.
        if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.show(context, "安卓 5.0 以下系统不支持该功能");
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.ez);

        dialog.setContentView(R.layout.bzg);
        final Window window = dialog.getWindow();
        // Without a window the dialog is never shown and the listener is never wired.
        if (window == null) {
            return;
        }

        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //region 设置 animation
        window.setWindowAnimations(R.style.ek);
        //endregion

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The view can be found here because setContentView above already inflated the layout.
        final InviteGameLayout gameLayout = (InviteGameLayout) dialog.findViewById(R.id.kza);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gameLayout.getLayoutParams();
        // The picker takes half the screen height from the second element of getScreenSize; for
        // example, a 1920-pixel-tall screen gives 960.
        lp.height = DisplayUtil.getScreenSize(context)[1] / 2;

        gameLayout.setOnItemClickListener(new InviteGameAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AppItem item) {
                // The dialog is dismissed first, so it closes whichever branch handles the item.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(item);
                } else {
                    // With no caller listener, the game is launched directly with a fresh
                    // GameRouteEntity and the layout's context.
                    GameLauncher.launchGame(gameLayout.getContext(), item, new GameRouteEntity());
                }
            }
        });
    }
}
