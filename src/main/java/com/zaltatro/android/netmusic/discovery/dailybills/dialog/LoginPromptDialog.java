/*
 * Shows a login prompt dialog with a close button and a login button, reporting every click to
 * DataCollector before acting on it. The login button opens the login and registration screen
 * through the hosting fragment. Before that screen starts, it registers a MiniAppStackManager
 * success action that dismisses this dialog once login succeeds.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.netmusic.discovery.dailybills.MiniAppStackManager;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;

public class LoginPromptDialog extends CommonDialog implements View.OnClickListener {
    boolean loggedIn;
    Callback listener;
    private AbsFrameworkFragment fragment;
    boolean autoDismiss = true;


    public LoginPromptDialog(Context context, AbsFrameworkFragment fragment) {
        super(context, R.style.NoActionBarDialogTheme);
        this.fragment = fragment;
        // The layout is inflated with no parent, so the root view's own layout params from the XML
        // are not applied before setContentView takes it.
        View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.ma, null);
        setContentView(view);
        bindClickListeners();
        setCanceledOnTouchOutside(true);

    }

    private void bindClickListeners() {
        // Both buttons route to this dialog's onClick, which handleClick then tells apart by view
        // id.
        findViewById(com.zaltatro.android.remix.R.id.ay_).setOnClickListener(this);
        findViewById(com.zaltatro.android.remix.R.id.fgm).setOnClickListener(this);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void handleClick(View v) {
        int id = v.getId();
        if (id == com.zaltatro.android.remix.R.id.ay_) {
            this.dismiss();
        } else if (id == com.zaltatro.android.remix.R.id.fgm) {
            Intent i = new Intent(getContext(),KgUserLoginAndRegActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if the login activity is already in the task, the
            // activities above it are closed instead of a second copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("login_source_type","每日推荐");
            // Registered before opening the login page so it runs once login succeeds
            MiniAppStackManager.getInstance().setLoginSuccessAction(new MiniAppStackManager.LoginSuccessAction() {
                @Override
                public void onLoginSuccess() {
                    dismiss();
                }
            });
            // Starting through the fragment means the fragment given to the constructor must be
            // non-null whenever the login button can be pressed.
            fragment.startActivity(i);
        }
    }

    public interface Callback {
        void onLoginClicked();

        void onDefaultAction();

        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        // Tracking is wrapped in a catch-all so that a failure in the data collector never stops
        // the click from being handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
