/*
 * Starts a mini-app stack activity for a task type. From Android 6.0 it also brings an existing
 * task to the front when that task's top activity is a given class. getActivityClassName maps task
 * types to activity class names and is used both to start and to find the activity; an empty name
 * means the type has none.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.common.app.KGCommonApplication;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 *
 * 栈页面管理基类
 * 1、拉起栈页面Activity
 * 2、判断栈页面Activity是否在顶层
 */
public abstract class StackActivityLauncher {

    public final static String TAG = StackActivityLauncher.class.getSimpleName();

    private boolean foundTask = false;

    /**
     * A null bundle, or a task type without an activity class, does nothing. The activity starts
     * from the application context, so FLAG_ACTIVITY_NEW_TASK is needed. The bundle travels under
     * data, the key MiniAppStackPresenter.handleIntent reads.
     */
    public void startStackActivity(Bundle bundle) {
        if (bundle != null) {

            int taskType = bundle.getInt("task_type");
            String classname = getActivityClassName(taskType);
            if (TextUtils.isEmpty(classname)) {
                return;
            }


            Intent it = new Intent();
            String activityName = getActivityClassName(taskType);
            Log.i(TAG, "classname " + activityName + " taskType " + taskType);
            it.setClassName(KGCommonApplication.getContext(), classname);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("data", bundle);

            KGCommonApplication.getContext().startActivity(it);
        }
    }


    public boolean bringTaskToFront(final Context context, final int taskType) {
        return bringTaskToFrontByClass(context, taskType, getActivityClassName(taskType));
    }

    public boolean bringFloatTaskToFront(final Context context, final int taskType) {
        return bringTaskToFrontByClass(context, taskType, TaskFloatManager.getActivityClassName(taskType));
    }

    /**
     * Below API 23 this returns false at once. Otherwise it scans the app's own tasks, starts the
     * top activity of each task whose top class equals className, and returns whether any matched.
     * The Observable has no scheduler, so subscribe runs synchronously and foundTask is settled by
     * the return. An error in the stream sets it back to false.
     */
    public boolean bringTaskToFrontByClass(final Context context, final int taskType, final String className) {
        if (Build.VERSION.SDK_INT < 23) return false;

        foundTask = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //Android 6.0 特殊处理
        Observable
                .from(manager.getAppTasks())
                .filter(new Func1<ActivityManager.AppTask, Boolean>() {
                    @Override
                    public Boolean call(ActivityManager.AppTask appTask) {
                        try {
                            // A task whose info cannot be read is skipped rather than ending the
                            // scan.
                            if (appTask != null && appTask.getTaskInfo() != null && appTask.getTaskInfo().topActivity != null) {
                                return className.equals(appTask.getTaskInfo().topActivity.getClassName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .subscribe(new Action1<ActivityManager.AppTask>() {
                    @Override
                    public void call(ActivityManager.AppTask appTask) {
                        foundTask = true;
                        Intent intent = new Intent();
                        intent.setClassName(context, appTask.getTaskInfo().topActivity.getClassName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        foundTask = false;
                    }
                });
        return foundTask;
    }

    public static String getActivityClassName(int taskType) {
        String classname = "";
        // Type 1 maps to the media activity and types 2 to 6 map to the five stack activities.
        // Every other type yields an empty string.
        switch (taskType) {
            case 1: {
                classname = "com.zaltatro.android.app.MediaActivity";
                break;
            }
            case 2: {
                classname = "com.zaltatro.android.app.miniapp.main.stack.MiniAppStackActivity1";
                break;
            }
            case 3: {
                classname = "com.zaltatro.android.app.miniapp.main.stack.MiniAppStackActivity2";
                break;
            }
            case 4: {
                classname = "com.zaltatro.android.app.miniapp.main.stack.MiniAppStackActivity3";
                break;
            }
            case 5: {
                classname = "com.zaltatro.android.app.miniapp.main.stack.MiniAppStackActivity4";
                break;
            }
            case 6: {
                classname = "com.zaltatro.android.app.miniapp.main.stack.MiniAppStackActivity5";
                break;
            }
        }
        return classname;
    }

}
