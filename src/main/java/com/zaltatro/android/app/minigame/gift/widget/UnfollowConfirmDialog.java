/*
 * Asks the user to confirm unfollowing another user and shows the given name in the message.
 * onCreate sizes the window, then initViews wires the confirm and cancel buttons; each button
 * calls the matching UnfollowListener method and then dismisses the dialog.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class UnfollowConfirmDialog extends Dialog
{

    private Context context;
    private String userName;
    private UnfollowListener listener;
    
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageText;

    
    public UnfollowConfirmDialog(Context context, String userName, UnfollowListener listener)
    {
        super(context);

        this.userName = userName;
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.byd);
        
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            // Leaves a 30 dp margin on each side, so the dialog is the screen width minus twice
            // dip2px(30).
            params.width = screenWidth - 2 * DisplayUtil.dip2px(context, 30);

            window.setAttributes(params);
        }
        
        initViews();
    }
    
    private void initViews() {
        
        confirmButton = findViewById(R.id.kyj);
        cancelButton = findViewById(R.id.kyk);
        messageText = (TextView) findViewById(R.id.kyh);
        
        // A null or empty name leaves whatever message text the layout defines.
        if (!TextUtils.isEmpty(userName)) {
            messageText.setText("确定不再关注 " + userName + " ");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // dismiss sits inside the null check, so with a null listener neither button
                // closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so that the listener call and dismissal still
                // happen.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * The chosen method is called before the dialog is dismissed, while the dialog is still
     * showing.
     */
    public interface UnfollowListener {

        void onConfirm();
        
        void onCancel();
    }

}
