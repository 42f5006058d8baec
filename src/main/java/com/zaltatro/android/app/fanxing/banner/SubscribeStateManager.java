/*
 * Decides whether the subscribe dialog may be posted, based on a per-user gray flag fetched from
 * the server. refreshGrayStatus requests the flag at most once per user id, stores it in isGray
 * and NetworkStateUtil, and posts SubscribeChangedEvent. showSubscribeDialog checks a per-user
 * preference and then canShowDialog. While the flag is still loading it leaves pendingDialog set,
 * so the success callback calls it again. When HostConfig's all-users switch is on, isGray is
 * forced true and no request is made. requestRefresh and onMainTabChanged defer a refresh until
 * tab 98 is selected.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.api.GrayStatusRequest;
import com.zaltatro.android.app.fanxing.delegate.SubscribeChangedEvent;
import com.zaltatro.android.app.fanxing.event.KanSubscribeDialogEvent;
import com.zaltatro.android.app.fanxing.live.head.LiveHeadView;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.NetworkStateUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注/订阅状态管理器
 * 
 * 负责管理用户关注功能相关的状态，包括：
 * - 灰度状态检查
 * - 用户登录状态变化处理
 * - 关注对话框显示逻辑
 * 
 */
public class SubscribeStateManager {

    private Activity activity;
    
    private boolean showDialog;
    
    private LiveHeadView headView;
    
    // 关注功能灰度状态
    private boolean isGray = false;
    
    // 灰度数据加载中标志：防止重复加载同一用户的数据
    private boolean isLoading = false;
    
    // 标记是否有待弹出的关注对话框（等待灰度数据加载完成后弹出）
    private boolean pendingDialog;
    
    // 上次记录的用户ID，用于检测用户登录状态变化
    // 当用户重新登录后，需要重新检查灰度状态
    private long lastUserId;
    
    // 刷新请求标记
    private boolean pendingRefresh;
    
    private Handler handler;
    
    // 来源标识
    private int source = -1;
    
    
    
    public SubscribeStateManager(Activity activity, boolean showDialog, LiveHeadView headView, Handler handler) {
        this.activity = activity;
        this.showDialog = showDialog;
        this.headView = headView;
        this.handler = handler;
    }
    
    /**
     * 判断是否可以显示关注对话框
     * 
     * @return true如果可以显示关注对话框，false否则
     */
    private boolean canShowDialog() {
        // 如果关注功能已全量开启，直接返回true
        if (HostConfig.isSubscribeForAllEnabled()) {
            // A side effect of this check is that isGray is set even when refreshGrayStatus has
            // not run.
            isGray = true; // 全量环境直接设置为true
            return true;
        } 
        // 用户未登录时不允许显示关注对话框
        if (GlobalUser.getKugouUserId() <= 0) {
            return false;
        } 
        // 数据加载中时不允许显示，避免状态不一致
        if (isLoading) {
            return false;
        } 
        // 用户ID变化时需要重新检查灰度状态
        else if (GlobalUser.getKugouUserId() != lastUserId) {
            // For a logged-in user this starts a fetch and sets isLoading, so showSubscribeDialog
            // keeps pendingDialog. Example: lastUserId is 0 and user 42 logs in; this returns
            // false, then a success with isGray 1 calls showSubscribeDialog again, and this method
            // now returns true.
            refreshGrayStatus();
            return false;
        } 
        // 根据灰度状态决定是否可以显示
        else {
            return isGray;
        }
    }
    
    /**
     * 刷新灰度数据
     * 从服务器获取用户是否在关注功能灰度测试范围内
     */
    public void refreshGrayStatus() {
        // The all-users path touches neither lastUserId nor NetworkStateUtil and posts no event.
        if (HostConfig.isSubscribeForAllEnabled()) {
            isGray = true;
            return;
        }
     // 防止重复加载同一用户的数据 
        if (isLoading) {
            return;
        } else if (lastUserId == GlobalUser.getKugouUserId()) {
            // The result for the same user is reused; it is fetched again only after fail resets
            // lastUserId to 0 or a different user appears.
            return;
        } else {
            // 重置灰度状态，准备重新检查
            isGray = false;
            // Cleared before fetching so other modules see false while loading. For a logged-out
            // id (0 or below) no request is sent and lastUserId is left unchanged.
            NetworkStateUtil.setGray(false);
            
            
            // 用户未登录时直接返回，无需请求灰度接口
            if (GlobalUser.getKugouUserId() <= 0) {
            } else {
                // 标记正在加载灰度数据
                isLoading = true;
                lastUserId = GlobalUser.getKugouUserId();
                
                // 记录请求时的用户ID，用于防止请求过程中用户切换
                final long requestUserId = lastUserId;
                
                // 发起灰度状态请求
                (new GrayStatusRequest(activity)).request(GlobalUser.getKugouUserId(), new DataCallback(String.class) {
                    @Override
                    public void success(Object object, long cachetime) {
                        handleSuccess((String) object, cachetime);
                    }
    
                    @Override
                    public void fail(int errCode, String errMsg, ErrorType errType) {
                        // isLoading is cleared first so the refreshGrayStatus call in the
                        // user-changed branch is not blocked. That call fetches for the new user,
                        // because lastUserId still holds the old id.
                        isLoading = false;
                        
                        // 验证用户ID是否匹配，防止处理过期的请求结果
                        if (requestUserId == GlobalUser.getKugouUserId()) {
                            // 重置用户ID，下次刷新时重新请求
                            lastUserId = 0L;
                            
                            // 请求失败时设置为false
                            isGray = false;
                            // Resetting lastUserId to 0 above lets the next refresh retry for this
                            // user.
                            NetworkStateUtil.setGray(false);
                            
                            // 通知关注状态变化，触发UI更新
                            EventBus.getDefault().post(new SubscribeChangedEvent());
                        } else {
                            // 用户ID已变化，重新发起请求
                            refreshGrayStatus();
                        }
                    }
                    
                    /**
                     * 处理请求成功的响应
                     * @param json 响应数据JSON字符串
                     * @param cachetime 缓存时间
                     */
                    public void handleSuccess(String json, long cachetime) {
                        // Same order as fail: loading is cleared before the user check, and a
                        // changed user triggers a new fetch.
                        isLoading = false;
                        
                        // 验证用户ID是否匹配，防止处理过期的请求结果
                        if (requestUserId == GlobalUser.getKugouUserId()) {
                            // 更新最后处理的用户ID
                            lastUserId = GlobalUser.getKugouUserId();
                            
                            // 解析灰度状态
                            if (TextUtils.isEmpty(json)) {
                                // 空响应视为非灰度用户
                                isGray = false;
                            } else {
                                try {
                                    JSONObject response = new JSONObject(json);
                                    // 提取灰度标识：1-灰度用户，0-非灰度用户
                                    if (response.has("isGray")) {
                                        // Only a value of 1 counts as gray, e.g. 0 or 2 give
                                        // false; a response without the key leaves isGray as it
                                        // was.
                                        isGray = response.optInt("isGray", 0) == 1;
                                    }
                                } catch (JSONException e) {
                                    // JSON解析失败时视为非灰度用户
                                    isGray = false;
                                    // A parse error counts as not gray.
                                    e.printStackTrace();
                                }
                            }
                            
                            // 同步灰度状态到工具类，供其他模块使用
                            NetworkStateUtil.setGray(isGray);
                            
                            // 如果有待弹出的关注对话框，现在可以弹出了（检查在方法内部）
                            if (pendingDialog) {
                                // Re-enters the full check; with loading done and ids matching,
                                // canShowDialog now returns isGray.
                                showSubscribeDialog();
                            }
                            
                            // 通知关注状态变化，触发相关UI更新
                            EventBus.getDefault().post(new SubscribeChangedEvent());
                        } else {
                            // 用户ID已变化，重新发起请求
                            refreshGrayStatus();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * 显示关注对话框
     * 如果灰度状态未加载完成，会标记待显示并等待加载完成后显示
     */
    public void showSubscribeDialog() {
        // 参数校验：activity不为null且用户ID大于0时才显示
        if (activity != null && GlobalUser.getKugouUserId() > 0) {
            // The key is per user, so each account is considered once; this class only reads the
            // flag and never sets it.
            boolean hasShown = PreferenceUtils.get(activity, "kan_main_sub_live_dialog_new_" + GlobalUser.getKugouUserId(), Boolean.FALSE) == Boolean.TRUE;
            
            // 检查是否已经显示过：如果已显示则直接返回，避免重复显示
            if (hasShown) {
            } else {
                // 标记有待显示的对话框
                pendingDialog = true;
                
                // 检查是否可以显示
                if (!canShowDialog()) {
                    // 如果不能显示且正在加载，则保持待显示状态
                    // 如果不能显示且未在加载，则清除待显示状态
                    if (!isLoading) {
                        // Nothing is loading, so no callback will retry; the pending request is
                        // dropped, e.g. for a user who is not gray.
                        pendingDialog = false;
                    }
                } else {
                    // 可以显示时发送对话框显示事件
                    EventBus.getDefault().post(new KanSubscribeDialogEvent(1));
                    // Cleared so a later successful fetch does not post the dialog event a second
                    // time.
                    pendingDialog = false;
                }
            }
        }
    }
    
    /**
     * 获取灰度数据加载状态
     * @return true如果正在加载灰度数据，false否则
     */
    public boolean isLoading() {
        return isLoading;
    }
    
    /**
     * 设置来源
     * @param source 来源标识
     */
    public void setSource(int source) {
        this.source = source;
    }
    
    /**
     * 标记需要刷新
     */
    public void requestRefresh() {
        // Only sets a flag; no request is made until onMainTabChanged sees the matching tab.
        pendingRefresh = true;
    }

    /** The main screen moved to tab: on the live tab (98) a refresh asked for meanwhile runs now. */
    public void onMainTabChanged(int tab) {
        if (tab == 98 && pendingRefresh) {
            pendingRefresh = false;
            // The refresh is still skipped if the user id is unchanged, so a deferred refresh for
            // the same user does nothing.
            refreshGrayStatus();
        }
    }
}
