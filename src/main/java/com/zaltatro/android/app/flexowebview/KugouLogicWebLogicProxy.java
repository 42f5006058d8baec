/*
 * Forwards web page events to a single delegate, a KugouTingWebLogic that the constructor builds
 * and that no other code reassigns. Lifecycle hooks, activity results and superCall messages from
 * the page pass through whenever the delegate is present. Page start and stop events reach it only
 * if it also implements WebPageListener. Callers reach the concrete delegate through getTingLogic,
 * which onResume and onFragmentResume use to restart its helpers. A static table of codes is
 * sorted once when the class loads.
 */
package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebLogicCallback;
import com.zaltatro.common.web.WebPageListener;
import com.zaltatro.common.web.WebViewBridge;

import java.util.Arrays;

public class KugouLogicWebLogicProxy implements WebLogicCallback, WebPageListener {

    private WebLogicCallback tingCallBack;
    private final String kanClsName = "com.zaltatro.fanxing.livehall.activity.KugouKanWebLogic";
    private final String changClsName = "com.zaltatro.ktv.android.main.activity.KugouChangWebLogic";
    private String mSourceTag;
    private WebViewBridge mBaseWebCallback;
    private DelegateFragment mDelegateFragment;

    /**
     * The codes are listed out of order here; after the static sort they run 492, 600, 601, 602,
     * 2402, then the 100xx values in ascending order.
     */
    public static final int[] sortedCodes = new int[]{
            600,
            601,
            602,
            492,
            2402,
            10019,
            10031,
            10052,
            10061,
            10062,
            10074,
            10075,
            10080,
            10090,

    };

    static {
        Arrays.sort(sortedCodes);
    }

    private boolean mKanCallbackHadOnCreate = false;

    public KugouLogicWebLogicProxy(String mSourceTag, Activity activity, WebViewBridge bridge,
                                   DelegateFragment delegateFragment) {
        this.mSourceTag = mSourceTag;
        mBaseWebCallback = bridge;
        mDelegateFragment = delegateFragment;

        // Without a category argument, this constructor fixes the delegate's category at 2.
        tingCallBack = new KugouTingWebLogic(2, mSourceTag, activity, bridge,
                delegateFragment);
    }

    public KugouLogicWebLogicProxy(int mCategoryId, String mSourceTag, Activity activity, WebViewBridge bridge,
                                   DelegateFragment delegateFragment) {
        this.mSourceTag = mSourceTag;
        mBaseWebCallback = bridge;
        mDelegateFragment = delegateFragment;

        // Works like the other constructor, except the caller chooses the category id handed to
        // the delegate.
        tingCallBack = new KugouTingWebLogic(mCategoryId, mSourceTag, activity, bridge,
                delegateFragment);
    }

    /**
     * Pause, resume and new-intent events stop at this proxy and are not passed on to the
     * delegate.
     */
    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tingCallBack != null) {
            tingCallBack.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onFinish() {
        if (tingCallBack != null) {
            tingCallBack.onFinish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void OnCreate() {
        if (tingCallBack != null) {
            tingCallBack.OnCreate();
        }
    }

    private final String nullReturn = "";

    @Override
    public String superCall(int callbackcode, String str) {
        // The result is an empty string when there is no delegate; otherwise the delegate's own
        // return value comes back unchanged.
        String result = "";
        if (tingCallBack != null) {// h5->native的消息  使用委托模式 交给tingcallBack实现.
            result = tingCallBack.superCall(callbackcode, str);
        }
        return result;

    }

    @Override
    public String superCall(int callbackcode) {
        String result = "";
        if (tingCallBack != null) {// h5->native的消息  使用委托模式 交给tingcallBack实现.
            result = tingCallBack.superCall(callbackcode);
        }
        return result;

    }

    @Override
    public void OnDestory() {
        if (tingCallBack != null) {
            tingCallBack.OnDestory();
        }
    }

    @Override
    public void onPageStart() {
        // instanceof also rejects null, so a delegate that is not a WebPageListener quietly skips
        // page start events.
        if (tingCallBack != null && tingCallBack instanceof WebPageListener) {
            ((WebPageListener) tingCallBack).onPageStart();
        }

    }

    @Override
    public void onPageStop() {
        if (tingCallBack != null && tingCallBack instanceof WebPageListener) {
            ((WebPageListener) tingCallBack).onPageStop();
        }

    }

    public void setTingFlag(boolean isTing) {
        // Any exception thrown by the delegate is swallowed here and logged only in debug builds,
        // so callers never see a failure.
        try {
            if (tingCallBack != null && tingCallBack instanceof KugouTingWebLogic) {
                ((KugouTingWebLogic) tingCallBack).setTingFlag(isTing);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e(e);
            }
        }

    }

    public KugouTingWebLogic getTingLogic() {
        try {
            if (tingCallBack != null && tingCallBack instanceof KugouTingWebLogic) {
                return (KugouTingWebLogic) tingCallBack;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e(e);
            }
        }

        // Null means the delegate is absent or is not a KugouTingWebLogic; onResume and
        // onFragmentResume check for this before calling it.
        return null;
    }

    /** The page came back to the screen: the logic picks its music helper up again. */
    public void onResume() {
        KugouTingWebLogic logic = getTingLogic();
        if (logic != null) {
            logic.onResume();
        }
    }

    /** The page shows again after a page on top of it closed: the logic starts listening again. */
    public void onFragmentResume() {
        KugouTingWebLogic logic = getTingLogic();
        if (logic != null) {
            logic.onStart();
        }
    }

    /**
     * Returns the delegate as its interface type, unlike getTingLogic, which narrows it to the
     * concrete class.
     */
    public WebLogicCallback getTingCallBack() {
        return tingCallBack;
    }

}
