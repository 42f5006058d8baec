/*
 * Hint dialog for mini apps and mini games that shows a message chosen by type and lets the user
 * turn the hint off. Type 1 shows the collect message; any other type shows the visited message,
 * worded for games or apps. The confirm button tracks the click and, if the checkbox is ticked,
 * writes false under one of four MiniAppConfig keys picked by type and game flag. It then closes
 * the dialog.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;

public class MiniAppHintDialog extends BaseFeeDialog implements View.OnClickListener {

    private int dialogType;
    private boolean isGame;
    private TextView messageView;
    private CheckBox dontShowAgainBox;
    private Button confirmButton;

    public MiniAppHintDialog(Context context, int type, boolean isGame) {
        super(context, R.style.ew);
        dialogType = type;
        this.isGame = isGame;
        initViews();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.krc);
        dontShowAgainBox = (CheckBox) findViewById(R.id.p2);
        confirmButton = (Button) findViewById(R.id.kre);
        confirmButton.setOnClickListener(this);

        if (dialogType == 1) {
            messageView.setText("收藏成功");
        } else {
            if (isGame) {
                messageView.setText("访问过的小游戏");
            } else {
                messageView.setText("访问过的小程序");
            }
        }
    }

    private boolean isDontShowAgainChecked() {
        return dontShowAgainBox.isChecked();
    }

    public void onConfirm(View view) {
        // An unticked box leaves the setting as it is. A ticked box stores false; for example,
        // type 1 for a game writes show_collect_game_dialog = false. The dialog is dismissed
        // either way.
        if (isDontShowAgainChecked()) {
            String key;
            if (dialogType == 1) { // 收藏
                if (isGame)
                    key = "show_collect_game_dialog";
                else
                    key = "show_collect_dialog";
            } else { // 其他
                if (isGame)
                    key = "first_show_game_dialog";
                else
                    key = "first_show_dialog";
            }
            MiniAppConfig.getInstance().putBoolean(key, false);
        }
        dismiss();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bwp;
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from the tracker is ignored so tracking can never block the confirm.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {}
        onConfirm(view);
    }
}
