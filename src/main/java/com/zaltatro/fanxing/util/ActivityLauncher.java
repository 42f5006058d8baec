/*
 * Starts screens in three ways: named components through a module instance that arrives
 * asynchronously, activities described by a JSON config read with reflection and Gson, and
 * fragment routes chosen by fixed numeric ids through ActivityRouter. Component starts run on the
 * main thread once the module is ready; their results are ignored and errors go to
 * SimpleErrorAction1. The JSON path builds one explicit Intent, adds flags and extras in list
 * order, and the first failure aborts the whole launch.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.delegate.Component;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.router.ActivityRouter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ActivityLauncher {

    private static void startComponentAsync(final Context context,
            @Component final String component,
            final Bundle args, final int flags) {
        // Waits for the module, moves to the main thread, then flat-maps the module into the
        // component-start observable; the subscriber ignores emitted items, so the call returns at
        // once and only errors are observed.
        FanxingModule.getInstanceAsynchronous().observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<Object, Observable<?>>() {
            public Observable<?> toComponentObservable(IFanxingTargetWrapperManager delegate) {
                return delegate.getFanxingTargetWrapper().startFanxingComponentAsObservable(component, context, args, flags);
            }

            @Override
            public Observable<?> call(Object o) {
                // The module arrives as a plain Object and is cast here, so an object of another
                // type fails inside flatMap and reaches the error action instead of the caller.
                return toComponentObservable((IFanxingTargetWrapperManager) o);
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                //no-op
            }
        }, new SimpleErrorAction1());
    }

    public static void init(Context context) {
        //do nothing
    }

    /**
     * 跳转组件
     */
    public static void startComponent(Context context,
            @Component String component, Bundle args) {
        // With an Activity the flags value is 0, so the started screen stays in the caller's task.
        if (context instanceof Activity) {
            startComponentAsync(context, component, args, 0);
        } else {
            //非Activity的context启动时需要添加FLAG_ACTIVITY_NEW_TASK
            startComponentAsync(context, component, args, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * 直接根据json配置拉起Activity
     * protocol eg.
     * {"android":{"class":"com.xxx.xxx","params":[{"key":"key1","type":"java.lang.String","value":"1"},{"key":"key1","type":"java.lang.Integer","value":"1"},{"key":"key1","type":"java.lang.Boolean","value":"true"},{"key":"key1","type":"java.lang.Float","value":"1.0"},{"key":"key1","type":"java.lang.Long","value":"1000"}],"flags":["FLAG_ACTIVITY_NEW_TASK"]}}
     */
    public static void startActivityFromJson(Context context, String config) {
        // A null or empty config does nothing.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject configs = new JSONObject(config);
            // "android" and "class" are required, so if either is missing the code jumps to the
            // catch and nothing starts; "flags" and "params" are optional.
            JSONObject expandInfo = configs.getJSONObject("android");
            String className = expandInfo.getString("class"); //android 中的class
            JSONArray flags = expandInfo.optJSONArray("flags"); //android 中各个类型的flags,利用reflect转化为值
            JSONArray params = expandInfo.optJSONArray("params"); //android 中key-type-value三个字段

            Class clas = Class.forName(className);
            Intent intent = new Intent(context, clas);
            if (flags != null && flags.length() > 0) {
                for (int i = 0, size = flags.length(); i < size; i++) {
                    // Each name is read as a public static field of Intent with a null receiver,
                    // e.g. "FLAG_ACTIVITY_NEW_TASK" yields that constant; an unknown name throws
                    // and cancels the launch.
                    intent.addFlags((Integer) (Intent.class).getField(flags.getString(i)).get(null));
                }
            }
            if (params != null && params.length() > 0) {
                Gson gson = new Gson();
                for (int i = 0, size = params.length(); i < size; i++) {
                    JSONObject param = params.getJSONObject(i);
                    String key = param.getString("key");
                    String type = param.getString("type");
                    String value = "\"" + param.getString("value") + "\""; //值两侧加引号后交给gson按type解析

                    // Example: {"key":"k","type":"java.lang.Integer","value":"1"} becomes the JSON
                    // text "\"1\"", which Gson's number adapter reads as Integer 1; type must be a
                    // class name that Class.forName can load.
                    Object obj = gson.fromJson(value, Class.forName(type));
                    // String and boxed primitives are Serializable and take the first branch; a
                    // value that is neither is dropped without error.
                    if (obj instanceof Serializable) {
                        intent.putExtra(key, (Serializable) obj);
                    } else if (obj instanceof Parcelable) {
                        intent.putExtra(key, (Parcelable) obj);
                    }
                }
            }
            context.startActivity(intent);

        } catch (Exception e) {
            // Any failure, such as an unknown class or an activity the system cannot start, is
            // only logged.
            DebugLog.printException(e);
        }
    }

    public static void prepareTitleBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", "EXTRA_TITLE_VALUE");
    }

    public static void openConcertHome() {
        // The application context is used only to resolve the title text, so no Activity is
        // needed.
        Context context = KGCommonApplication.getContext();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", context.getString(com.zaltatro.common.R.string.fx_kugoulive_home_concert));
        ActivityRouter.getInstance().startFragment(413633814, bundle);
    }

    /**
     * 打开演唱会
     */
    public static void openConcert(String title, int concertType, int liveType) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TITLE", title);
        bundle.putInt("EXTRA_CONCERT_TYPE", concertType);
        bundle.putInt("EXTRA_LIVE_TYPE", liveType);
        ActivityRouter.getInstance().startFragment(593641275, bundle);
    }

    public static void openMainPage() {
        ActivityRouter.getInstance().startFragment(813638458, null);
    }
}
