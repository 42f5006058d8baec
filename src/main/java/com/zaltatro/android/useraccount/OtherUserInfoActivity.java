package com.zaltatro.android.useraccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.api.UserInfoLoader2;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * Another user's profile in detail (extra "uid"): nickname, gender, birthday, where the user
 * lives and the signature, as the user-centre server gives them publicly.
 */
public class OtherUserInfoActivity extends KGSwipeBackActivity {

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_page_title);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.other_user_info_title);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        // below the title bar, in the page's own column
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(content);
        final long userId = readUserId();
        if (userId <= 0) {
            addRow(getString(R.string.other_user_info_none));
            return;
        }
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final UserPrivateInfoResultInfo info = new UserInfoLoader2().load(OtherUserInfoActivity.this, userId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            show(info);
                        }
                    }
                });
            }
        });
    }

    /** The uid extra, whether the caller put it as a long, an int or text. */
    private long readUserId() {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("uid");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void show(UserPrivateInfoResultInfo info) {
        if (info == null || !info.isSuccess()) {
            addRow(getString(R.string.other_user_info_none));
            return;
        }
        addRow(info.getNickName());
        int gender = info.getGender();
        addRow(gender == 1 ? "男" : gender == 0 ? "女" : "");
        addRow(info.getBirthday());
        String place = (info.getProvince() == null ? "" : info.getProvince()) + " "
                + (info.getCity() == null ? "" : info.getCity());
        addRow(place.trim());
        addRow(info.getSignature());
    }

    private void addRow(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView row = new TextView(this);
        row.setText(text);
        content.addView(row);
    }
}
