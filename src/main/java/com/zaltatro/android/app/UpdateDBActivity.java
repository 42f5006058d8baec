package com.zaltatro.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DatabaseProvider;

/**
 * Brings the local database up to date before the app goes on: the data of an old install is
 * copied in ("insert"), or the v6 database becomes v7 ("type_v6tov7"). The user waits on a
 * progress screen; the splash hears RESULT_OK when it is done, RESULT_CANCELED if it failed.
 */
public class UpdateDBActivity extends Activity {
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_INSERT = "insert";
    public static final String TYPE_V6_TO_V7 = "type_v6tov7";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_db);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (started) {
            return;
        }
        started = true;
        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = upgrade(type);
                finishWith(ok ? RESULT_OK : RESULT_CANCELED);
            }
        });
    }

    static boolean upgrade(String type) {
        try {
            // An old install's data goes into v6 first; both types then end in v7.
            DatabaseProvider.migrate();
            DatabaseProvider.upgradeV6ToV7(TYPE_INSERT.equals(type));
            return true;
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return false;
        }
    }

    private void finishWith(final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setResult(result);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // the upgrade can't be left half done
    }
}
