/*
 * Opens the remark editor for a friend and sends a remark change to the server off the main
 * thread. updateRemark runs the request on an io thread. Back on the main thread it dismisses the
 * progress dialog and shows a toast. On success it also records the remark through
 * UserInfoRelationDao, posts a UserIdName event, and closes the editor when the editor is the
 * caller. The static subscription holds the latest updateRemark call, and unsubscribe cancels that
 * call.
 */
package com.zaltatro.android.friend;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.remark.RemarkItem;
import com.zaltatro.android.friend.remark.SetRemarksProtocol;
import com.zaltatro.android.friend.remark.FriendRemarkFragment;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserInfoRelationDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class FriendRemarkHelper {
    /**
     * 打开设置备注页面
     * @param target 跳转目标
     * @param userId 好友id
     * @param currentRemarkName 当前备注内容
     * @param name 好友昵称
     */
    public static void openRemarkFragment(DelegateFragment target, long userId, String currentRemarkName,
                                          String name){
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putString("current_remark", currentRemarkName);
        bundle.putString("nickname", name);
        target.startFragment(FriendRemarkFragment.class, bundle);
    }

    /**
     * Set by every updateRemark call that passes the id check and null until then, so unsubscribe
     * must not run before such a call.
     */
    public static Subscription subscription;
    /**
     * 更新好友备注
     * @param context 发起请求的页面
     * @param userId 好友的用户id
     * @param newRemark 新的备注名
     */
    public static void updateRemark(final DelegateFragment context, final long userId,
                                    final String newRemark){
        // Ids of 0 or less return at once, with no dialog, request or toast.
        if (userId <= 0){
            return;
        }

        if (context != null)
            context.showProgressDialog();
        final RemarkItem remarkItem = new RemarkItem(userId,newRemark);
        // A one-slot array lets the callback below reach the subscription, which is only assigned
        // after the chain is built.
        final Subscription[] ownSubscription = new Subscription[1];
        subscription = ownSubscription[0] = rx.Observable.just(remarkItem).subscribeOn(Schedulers.io()).
                map(new Func1<RemarkItem,SetRemarksProtocol.SetRemarksResult>(){
                    @Override
                    public SetRemarksProtocol.SetRemarksResult call(RemarkItem remarkItem)
                    {
                        ArrayList<RemarkItem> remarkItemList = new ArrayList<RemarkItem>();
                        remarkItemList.add(remarkItem);
                        SetRemarksProtocol setRemarksProtocol = new SetRemarksProtocol();
                        return setRemarksProtocol.sendRequest(remarkItemList);
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<SetRemarksProtocol.SetRemarksResult,Object>(){
                    @Override
                    public Object call(SetRemarksProtocol.SetRemarksResult setRemarksResult)
                    {
                        if (context != null) context.dismissProgressDialog();

                        // Only status 1 counts as success; any other status, including 0, shows
                        // the failure toast and leaves local data unchanged.
                        if (setRemarksResult.status == 1)
                        {
                            if (context != null) context.showToast("设置备注名成功");
                            //更新成功后更新本地数据库
                            UserInfoRelationDao.updateRemark(remarkItem.userId, remarkItem.remark);
                            EventBus.getDefault().post(new UserIdName(userId, newRemark));


                            // Closes the caller only when it is the remark editor itself, so other
                            // pages stay open after saving.
                            if (context instanceof FriendRemarkFragment)
                            {
                                context.finish();
                            }

                        }
                        else
                        {
                            if (context != null) context.showToast("设置备注名失败");
                        }
                        // Unsubscribes this call's own subscription, not the shared static field.
                        if (ownSubscription[0] != null) ownSubscription[0].unsubscribe();
                        return null;
                    }
                }).subscribe();
    }

    public static void unsubscribe(){
        subscription.unsubscribe();
    }
}
