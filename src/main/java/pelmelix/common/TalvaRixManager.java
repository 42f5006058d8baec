/*
 * Public singleton facade for the dual-SIM SDK. Apart from getInstance and the outer shark
 * accessors, each method forwards to TalvaRixEntry. The outer shark interface is the only state
 * kept in this class. Deprecated overloads accept a Handler.Callback and adapt it to the matching
 * interface by packing each request into a Message. init and the manager getters are thin
 * pass-throughs, so their behavior and return values come from TalvaRixEntry.
 */
package pelmelix.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dualsim.common.IKingCardInterface;
import dualsim.common.ILogPrint;
import dualsim.common.IOuterSharkInterface;
import dualsim.common.IPhoneInfoBridge;
import dualsim.common.ISimInterface;
import dualsim.common.KcConfig;

import talvarix.internal.TalvaRixEntry;
import talvarix.internal.HandlerSharkBridge;
import talvarix.internal.Logger;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 
 * 该类用于集成SDK双开卡业务模块.<br>
 * 调用{@link #init(Context)}进行初始化.
 * 
 */
@SdkMark(code = 58)
public final class TalvaRixManager {
    public static final String TAG = "TalvaRix";

    /**
     * getOuterSharkInterface returns null until one of the setters stores a value.
     */
    private IOuterSharkInterface outerSharkInterface;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile TalvaRixManager instance;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private TalvaRixManager() {
    }

    /**
     * 获取ISimInterface实例
     */
    public final ISimInterface getDualSimManager(Context context) {
        return TalvaRixEntry.getInstance().getSimInterface(context);
    }

    /**
     * 获取IKingCardInterface实例
     */
    public final IKingCardInterface getKingCardManager(Context context) {
        return TalvaRixEntry.getInstance().getKingCardInterface(context);
    }

    public final IOuterSharkInterface getOuterSharkInterface() {
        return outerSharkInterface;
    }

    public static TalvaRixManager getInstance() {
        if (instance == null) {
            synchronized (TalvaRixManager.class) {
                if (instance == null)
                    instance = new TalvaRixManager();
            }
        }
        return instance;
    }
    
    /**
     * 初始化<br>
     * 
     */
    public final boolean init(Context context) {
        return TalvaRixEntry.getInstance().init(context);
    }
    
    /**
     * 初始化<br>
     * 
     */
    public final boolean init(Context context, boolean hasPermission) {
        // Unlike init(Context), this overload passes the caller's permission state to initSdk.
        return TalvaRixEntry.getInstance().initSdk(context, hasPermission);
    }

    public final void release() {
        TalvaRixEntry.getInstance().refreshServices();
    }

    /**
     * 告知SDK权限状态的变化
     */
    public final void onPermissionStateChanged(boolean hasAuthed) {
        TalvaRixEntry.getInstance().updatePermission(hasAuthed);
    }

    /**
     * 设置SDK配置
     */
    public final void setConfig(Bundle config) {
        TalvaRixEntry.getInstance();
        TalvaRixEntry.applyBundle(config);
    }

    /**
     * 设置SDK配置
     * 
     * @param config
     */
    public final void setConfig(KcConfig config) {
        TalvaRixEntry.getInstance().setConfig(config);
    }

    /**
     * 启用SDK内置日志
     */
    public final void setLogEnable(boolean enable) {
        TalvaRixEntry.getInstance();
        TalvaRixEntry.setLogEnabled(enable);
    }

    /**
     * 设置自定义日志输出接口
     * 
     * @param logPrinter
     */
    @Deprecated
    public final void setLogPrint(final Handler.Callback logPrinter) {
        // Each printed line becomes a new Message with the text in obj. A null logPrinter turns
        // printing into a no-op instead of failing.
        TalvaRixEntry.getInstance().setLogPrinter(new ILogPrint() {
            @Override
            public void print(String text) {
                if (logPrinter == null) {
                    return;
                }
                Message msg = new Message();
                msg.obj = text;
                logPrinter.handleMessage(msg);
            }
        });
    }
    
    /**
     * 设置自定义日志输出接口
     * 
     * @param logPrinter
     *            ILogPrint实例
     */
    public final void setLogPrint(final ILogPrint logPrinter) {
        TalvaRixEntry.getInstance().setLogPrinter(logPrinter);
    }

    /**
     * @deprecated Use the method {@link #setOuterSharkInterface(IOuterSharkInterface)}
     * 设置自定义Shak接口
     * 
     * @param outerShark
     *            自定义Shark接口
     */
    @Deprecated
    public final void setOuterSharkInterface(final Handler.Callback outerShark) {
        // A null callback is ignored and keeps the earlier interface, while the
        // IOuterSharkInterface overload stores null as given.
        if (outerShark == null)
            return;
        this.outerSharkInterface = new HandlerSharkBridge(outerShark);
    }
    
    /**
     * 设置自定义Shak接口
     * 
     * @param outerShark
     *            自定义Shark接口
     */
    public final void setOuterSharkInterface(IOuterSharkInterface outerShark) {
        this.outerSharkInterface = outerShark;
    }

    /**
     * @deprecated Use the method {@link #setPhoneInfoBridge(IPhoneInfoBridge)}
     * 设置获取手机信息接口
     * 
     * @param bridge
     *            获取手机信息接口
     */
    @Deprecated
    public final void setPhoneInfoBridge(final Handler.Callback bridge) {
        // Requests are encoded as Message what 1 for isAllow and what 2 for getInfo, with the key
        // in obj. Any exception, including one from a null bridge, is logged and yields false or
        // null.
        TalvaRixEntry.getInstance().setPhoneInfoBridge(new IPhoneInfoBridge() {
            @Override
            public boolean isAllow(String key) {
                try {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = key;
                    return bridge.handleMessage(msg);
                } catch (Throwable e) {
                    Logger.logError();
                }
                return false;
            }

            @Override
            public Object getInfo(String key) {
                try {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = key;
                    // The callback answers getInfo by replacing msg.obj. If it leaves obj
                    // untouched, the key itself is returned, and the boolean from handleMessage is
                    // ignored here.
                    bridge.handleMessage(msg);
                    return msg.obj;
                } catch (Throwable e) {
                    Logger.logError();
                }
                return null;
            }
        });
    }

    /**
     * 设置获取手机信息接口
     * 
     * @param bridge
     *            获取手机信息接口
     */
    public final void setPhoneInfoBridge(final IPhoneInfoBridge bridge) {
        TalvaRixEntry.getInstance().setPhoneInfoBridge(bridge);
    }

}
