package com.zaltatro.android.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the face authentication screen (a real-person check of the user's avatar, done by
 * an outside identity service that is not part of this project). It says that the check cannot
 * be done here, posts a {@link FaceAuthStatusEvent} with status -1 (not done) when closed, and
 * leaves the user's state unchanged.
 */
public class FaceAuthActivity extends Activity {

    private static final String EXTRA_STAR_LEVEL = "extra_star_level";
    private static final String EXTRA_PIC_URL = "extra_pic_url";
    /** The FaceAuthStatusEvent type that avatar checks are posted under. */
    private static final int EVENT_TYPE = 5;

    /** Opens the check from the user page; starLevel is the user's current check state (0 none, 1 in review, 2 passed, 3 failed). */
    public static void start(Activity activity, int starLevel) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FaceAuthActivity.class);
        intent.putExtra(EXTRA_STAR_LEVEL, starLevel);
        activity.startActivity(intent);
    }

    /** Opens the check for a newly chosen avatar. */
    public static void start(Activity activity, String picUrl) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FaceAuthActivity.class);
        intent.putExtra(EXTRA_PIC_URL, picUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int starLevel = getIntent().getIntExtra(EXTRA_STAR_LEVEL, 0);
        String picUrl = getIntent().getStringExtra(EXTRA_PIC_URL);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        String text = "真人头像认证暂不可用";
        if (starLevel == 2) {
            text = "已真人头像认证\n" + text;
        } else if (!TextUtils.isEmpty(picUrl)) {
            text = "新头像未能进行真人认证\n" + text;
        }
        message.setText(text);
        root.addView(message);

        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);
    }

    @Override
    public void finish() {
        EventBus.getDefault().post(new FaceAuthStatusEvent(EVENT_TYPE).setStatus(-1));
        super.finish();
    }
}
