/*
 * A blank fragment that reads its launch arguments once the view exists and, when start_type is
 * 12, asks MiniAppStackController to open a web page after a 100 ms delay. In that mode it also
 * passes activity results on to the controller. When its view is destroyed, it cancels any pending
 * open and releases the controller.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentId;

@FragmentId(value = 528178838)
public class BaseMiniAppStackFragment extends DelegateFragment {
    /**
     * Set on the first resume only when startType is -1; onStop and parseArguments clear it.
     */
    private boolean resumed = false;
    private int startType;
    private int taskType;
    private int cmdId;
    private String params;
    private Bundle arguments;
    private Handler handler;
    private Runnable delayedTask;
    private boolean isMiniAppStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty placeholder view, so the fragment draws nothing of its own.
        return new View(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startType == -1) {
            if (resumed) {
            } else {
                resumed = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onResume, so startType is already set when onResume checks it.
        parseArguments();
    }

    private void parseArguments() {
        resumed = false;
        arguments = getArguments();
        if (arguments != null) {
            arguments = getArguments();
            // getInt gives 0 for a missing key, so absent arguments never start the delayed open.
            startType = arguments.getInt("start_type");
            taskType = arguments.getInt("task_type");
            cmdId = arguments.getInt("cmd_id");
            params = arguments.getString("params");
            // Example: a start_type of 12 sets isMiniAppStart to true and posts the open; any
            // other value skips it.
            isMiniAppStart = startType == 12;
            if (isMiniAppStart) {
                // open the mini app page after a short delay
                handler = new Handler();
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        MiniAppStackController.getInstance().openWebPage(getContext(),
                                taskType, cmdId, params, 3);
                    }
                };
                // The Handler is bound to the current thread's looper, so the open runs on that
                // thread 100 ms later.
                handler.postDelayed(delayedTask, 100);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isMiniAppStart) {
            //本界面为空界面，此处为小程序界面onActivityResult转发
            MiniAppStackController.getInstance().forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback keeps a pending open from firing after the view is gone.
        if (handler != null && delayedTask != null) {
            handler.removeCallbacks(delayedTask);
        }
        if (isMiniAppStart) {
            MiniAppStackController.getInstance().release();
        }
    }
}
