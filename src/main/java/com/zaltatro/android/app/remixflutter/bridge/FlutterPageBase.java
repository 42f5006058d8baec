/*
 * Base for Flutter bridge handlers, tied to their container fragment by a weak reference so a
 * handler never keeps the fragment reachable. It provides context and activity lookups that fall
 * back to app-wide ones when the fragment is gone, and it shows and hides the fragment's loading
 * view. It lazily creates a main-looper handler and an instruction handler, which forward to
 * dispatchMessage and dispatchInstruction only while the page is still reachable. onDestroy runs
 * release, which clears the fragment reference and cancels the request manager's subscriptions.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.android.app.AppContextHolder;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

public abstract class FlutterPageBase {
    /**
     * Taken from SubscriptionManager2.getInstance(); release calls cancelAll on that instance.
     */
    public SubscriptionManager2 requestManager;
    WeakReference<FlutterContainerFragment> fragmentRef;
    /**
     * Created on the first getMainHandler call; instructionHandler is likewise created on the
     * first getInstructionHandler call.
     */
    private MainLooperHandler mainHandler;
    private PageInstructionHandler instructionHandler;

    public FlutterPageBase(FlutterContainerFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.requestManager = SubscriptionManager2.getInstance();
    }

    /**
     * After this, getFragment returns null, so reloadFragment and dismissProgress do nothing and
     * the context and activity lookups use their fallbacks.
     */
    public void release() {
        this.fragmentRef.clear();
        this.requestManager.cancelAll();
    }

    /**
     * Returns null once release has cleared the reference or the fragment has been
     * garbage-collected.
     */
    public FlutterContainerFragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public void reloadFragment() {
        if (getFragment() != null) {
            getFragment().showLoading();
        }
    }

    /**
     * Returns the application context from KGCommonApplication when no fragment is reachable.
     */
    public Context getContext6(){
        if (getFragment() != null) {
            return getFragment().getContext();
        }
        return KGCommonApplication.getContext();
    }

    /**
     * Falls back to the activity in front, as AppContextHolder tracks it when no fragment is attached.
     */
    public Activity getActivity4(){
        if(getFragment() != null){
            return getFragment().getActivity();
        }
        return AppContextHolder.getInstance().getCurrentActivity();
    }

    /** Same as {@link #getContext6()}. */
    public Context getContext() {
        return getContext6();
    }

    /** Same as {@link #getActivity4()}. */
    public Activity getActivity() {
        return getActivity4();
    }

    public void dismissProgress(){
        if (getFragment() != null) {
            getFragment().hideLoading();
        }
    }

    /**
     * Bound to the main looper, so runnables posted to it run on the main thread.
     */
    public Handler getMainHandler(){
        if (mainHandler == null) {
            mainHandler = new MainLooperHandler(this, Looper.getMainLooper());
        }
        return mainHandler;
    }

    public InstructionHandler getInstructionHandler(){
        if (instructionHandler == null) {
            instructionHandler = new PageInstructionHandler(this.getClass().getName(), this);
        }
        return instructionHandler;
    }

    /**
     * Holds the page weakly, so queued messages do not keep it alive; a message that arrives after
     * the page is collected is dropped.
     */
    static class MainLooperHandler extends SafeHandler {

        private final WeakReference<FlutterPageBase> pageRef;

        public MainLooperHandler(FlutterPageBase page, Looper looper) {
            super(looper);
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            FlutterPageBase page = pageRef.get();
            if (page == null) {
                return;
            }
            page.dispatchMessage(msg);
        }
    }

    /**
     * Registered under the page's class name and holds the page weakly, dropping instructions once
     * the page is collected.
     */
    static class PageInstructionHandler extends InstructionHandler {

        private final WeakReference<FlutterPageBase> pageRef;

        public PageInstructionHandler(String strg, FlutterPageBase page) {
            super(strg);
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleInstruction(Instruction inst) {
            FlutterPageBase page = pageRef.get();
            if (page == null) {
                return;
            }
            page.dispatchInstruction(inst);
        }
    }


    /**
     * Default no-op; because this is package-private, only subclasses in this package can override
     * it to receive messages or instructions.
     */
    void dispatchMessage(Message message) {

    }

    void dispatchInstruction(Instruction instruction){

    }


    /**
     * Runs release, so after destruction the page keeps no fragment reference and its
     * subscriptions are cancelled.
     */
    public void onDestroy(){
        this.release();
    }

    public abstract void onAttach(Activity activity);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onRestoreState(Bundle savedInstanceState);

    public abstract void showProgress();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onStart();

    /** The page is in front again after a pause; the hooks that follow it override this. */
    public void onFragmentResumeAfterPause() {
    }
    
    public abstract void onStop();
}
