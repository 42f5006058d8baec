/*
 * Drives the stack's main web page through one web logic per page type, so the page can be opened
 * directly with openWebPage or by a broadcast whose bundle carries the task type, command and
 * params. openWebPage picks or creates the web logic for a webType, rebinds it to the current
 * fragment, starts the chat delegate once and then sends the command. The delegate and the web
 * logic call back into setHistoryUrl and onWebEvent. Those relay script calls as messages to the
 * task's activity, or hand events to StackTaskStarter. webType and taskType hold the values of the
 * latest open, and every later callback, forwardActivityResult and release reads them.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.flexowebview.KugouLogicWebLogicProxy;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MessageDispatcher;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.web.WebLogicCallback;

import de.greenrobot.event.EventBus;

import java.util.WeakHashMap;

/**
 * MiniAppStackActivity 和栈主页面 WebLogic 交互单例
 */
public class MiniAppStackController implements StackCallbackDefaults {

    /**
     * The web logic chosen by the latest openWebPage; release sets it back to null.
     */
    private WebLogicCallback webLogic;

    private int webType;//当前的page类型 webType
    private int taskType; //栈主页面的 taskType
    /**
     * Keyed by webType, so reopening a page type reuses its web logic instead of building a new
     * one; keys are held weakly by WeakHashMap.
     */
    private WeakHashMap<Integer, WebLogicCallback> webLogicCache = new WeakHashMap<>();

    /**
     * Built by the first startSnapChat and kept until release stops and clears it.
     */
    private SnapChatDelegate snapChatDelegate;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder{
        static final MiniAppStackController INSTANCE = new MiniAppStackController();
    }

    public static MiniAppStackController getInstance(){

        return InstanceHolder.INSTANCE;
    }

    /**
     * Each broadcast with the stack action opens a page using the "_bundle" extra's task_type,
     * _cmd and params, on the host activity, always with webType 1.
     */
    public MiniAppStackController(){

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.miniapp.stack");

        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if("com.zaltatro.android.miniapp.stack".equals(intent.getAction())) {

                    Bundle rBundle = intent.getBundleExtra("_bundle");
                    openWebPage(FragmentLauncher.getHostActivity(),
                            rBundle.getInt("task_type"),
                            rBundle.getInt("_cmd"),
                            rBundle.getString("params"),
                            1
                    );
                }
            }
        }, filter);
    }

    /**
     * Returns early only when the context yields no fragment and no earlier web logic exists;
     * otherwise it records webType and taskType before any callback can read them.
     */
    public void openWebPage(Context context, int taskType, int cmd, String params, int webType){

        DelegateFragment mediaFragment = getFragment(context);
        if(mediaFragment == null && webLogic == null) {
            return;
        }

        this.webType = webType;
        this.taskType = taskType;

        // The first open of a webType creates a web logic bound to mediaFragment, with this
        // controller as callback; opening types 1, 3, then 1 creates two objects and reuses the
        // first on the third call.
        if(webLogicCache.get(webType) == null){
            webLogic = KugouWebUtils.createWebLogic(mediaFragment, webType, this);
            webLogicCache.put(webType, webLogic);

        }else{
            webLogic = webLogicCache.get(webType);

            // 直接切换绑定参操作栈主页面 fragment(MediaActivity WebFragment)
            if(context instanceof MiniAppStackActivity) {
                if(webLogic instanceof KugouLogicWebLogicProxy) {
                    KugouLogicWebLogicProxy logicWebLogicProxy = (KugouLogicWebLogicProxy)webLogic;
                    if(logicWebLogicProxy.getTingCallBack() != null &&
                            logicWebLogicProxy.getTingCallBack() instanceof KugouTingWebLogic) {
                        ((KugouTingWebLogic)logicWebLogicProxy.getTingCallBack()).setDelegateFragment(mediaFragment);
                    }
                }
            }
        }

        // Does nothing when a delegate already exists, so later opens keep the delegate bound to
        // the first fragment.
        startSnapChat(mediaFragment, this);

        // OnCreate runs on every open, reuse included, before the command is sent.
        webLogic.OnCreate();

        // Null or empty params selects the one-argument superCall.
        if(!TextUtils.isEmpty(params)) {
            webLogic.superCall(cmd, params);
        } else {
            webLogic.superCall(cmd);
        }
    }

    public void startSnapChat(DelegateFragment mediaFragment, StackCallbackDefaults callbacks){
        if(snapChatDelegate == null) {
            snapChatDelegate = new SnapChatDelegate(mediaFragment, callbacks);
            snapChatDelegate.start();
        }
    }

    /**
     * Yields the current fragment only for MediaActivity or MiniAppStackActivity and only when it
     * is a DelegateFragment; any other context or fragment type gives null.
     */
    public DelegateFragment getFragment(Context context) {

        if(context instanceof MediaActivity){
            AbsFrameworkFragment fragment = ((MediaActivity) context).getCurrentFragment();
            return (fragment instanceof DelegateFragment ? (DelegateFragment)fragment : null);

        }else if(context instanceof MiniAppStackActivity){
            AbsFrameworkFragment fragment = ((MiniAppStackActivity) context).getCurrentFragment();
            return (fragment instanceof DelegateFragment ? (DelegateFragment)fragment : null);

        }else{
            return null;
        }
    }

    @Override
    public void setHistoryUrl(String url) {

        // For webType 3, a returnAuthMeet or returnAuthMeetFail call posts a MiniAppTaskEvent for
        // taskType on the main looper 200 ms later; the method still goes on to relay the call.
        if(webType == 3 && (url.contains(".returnAuthMeet(") || url.contains(".returnAuthMeetFail("))){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MiniAppTaskEvent(taskType));
                }
            }, 200);
        }

        // Splits at "(" and strips the script prefix and every ")" from the parts; the delegate's
        // imeChanged url with height 300 gives call "imeChanged" and param "{"height":300}", and
        // text after a second "(" is not used.
        String re_url[] = TextUtils.isEmpty(url)?new String[0]: url.split("\\(");
        // An empty url, or one with no "(", sends nothing.
        if(re_url.length <= 1) {
            return;
        }

        String call = re_url[0];
        String param = re_url[1];
        call = call.replace("javascript:KgWebMobileCall.", "");
        param = param.replace(")", "");

        // Message 130013 goes to the activity class registered for taskType, carrying the call
        // name and its argument text.
        MessageDispatcher.send(TaskFloatManager.getActivityClassName(taskType), MessageBuilder.create(130013).
                put("params_cmd_action", call).
                put("params_cmd_data", param).build());
    }

    @Override
    public void onWebEvent(int event, Bundle data) {
        // Events are started with the taskType of the latest open.
        StackTaskStarter.getInstance().startWithBundle(event, taskType, data);
    }

    /**
     * Uses the same "_cmd" and "params" keys the broadcast reads, with event -1 and the given
     * taskType rather than the stored one.
     */
    public void sendCommand(int cmd, int taskType, String param){
        Bundle bundle = new Bundle();
        bundle.putInt("_cmd", cmd);
        bundle.putString("params", param);
        StackTaskStarter.getInstance().startWithBundle(-1, taskType, bundle);
    }

    /**
     * 将 Activity 结果转发给当前 webType 对应的 WebLogic
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data){

        // A result arriving while no logic is cached for the current webType is dropped.
        if(webLogicCache.get(webType) != null){
            webLogicCache.get(webType).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Destroys and evicts only the current webType's logic; other cached types stay, and the next
     * open starts a fresh delegate bound to the fragment current at that time.
     */
    public void release(){
        if(webLogicCache.get(webType) != null){
            webLogicCache.get(webType).OnDestory();
            webLogicCache.remove(webType);
            webLogic = null;
        }
        if(snapChatDelegate != null) {
            snapChatDelegate.stop();
            snapChatDelegate = null;
        }
    }
}
