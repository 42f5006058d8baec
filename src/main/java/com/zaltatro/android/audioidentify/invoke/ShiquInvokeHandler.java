package com.zaltatro.android.audioidentify.invoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;

/**
 * Opens song identification when the identify companion app hands over to the main screen
 * ("invoke_for_shiqu_app"). When the hand-over carries a recording ({@code save_path}), the
 * identify page is asked to identify it once it is up; only a trusted start ({@code safe}) may
 * hand in such a file.
 */
public class ShiquInvokeHandler {

    /** The identify page registers its receiver when it is created; the request waits for that. */
    private static final long IDENTIFY_DELAY_MS = 600;

    public static void handle(Intent intent, Activity activity, boolean safe) {
        if (intent == null || activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("from_source", "/识曲App");
        FragmentLauncher.startFragment(NewAudioIdentifyFragment.class, args, true);

        final String recordPath = intent.getStringExtra("save_path");
        if (!safe || TextUtils.isEmpty(recordPath)) {
            return;
        }
        final Intent identify = new Intent("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY");
        identify.putExtra("save_path", recordPath);
        identify.putExtra("record_type", intent.getIntExtra("record_type", 0));
        identify.putExtra("result_type", intent.getIntExtra("result_type", -1));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BroadcastHelper.sendBroadcast(identify);
            }
        }, IDENTIFY_DELAY_MS);
    }
}
