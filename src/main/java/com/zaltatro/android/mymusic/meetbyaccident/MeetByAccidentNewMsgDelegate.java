/*
 * Keeps a web page's chat list current by listening to all message-center messages and handing
 * selected ones to one shared MeetByAccidentMsgHelper. Page creation registers a NewMsgReceiver
 * under "TAG_ALL", each resume builds a DelegateHandler on the fragment's work looper, and destroy
 * unregisters the receiver and drops queued handler messages. The receiver forwards new messages
 * and reconnect signals to that handler. The handler either filters tags in receiveNewMsg and
 * calls attach with the kept list, or calls attach with a null list for a full reload after a
 * reconnect. Messages that arrive before the first resume are dropped because no handler exists
 * yet.
 */
package com.zaltatro.android.mymusic.meetbyaccident;

import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager;
import com.zaltatro.android.app.flexowebview.util.H5PageLifeListener;
import com.zaltatro.android.app.msgchat.utils.MsgHandlerUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 最新聊天列表 代理类
 */
public class MeetByAccidentNewMsgDelegate implements H5PageLifeListener {

    /**
     * Key under which this delegate is removed from H5MainPageLifeManager on destroy.
     */
    private String tag;
    /**
     * Static, so every delegate instance shares one helper and its meetUsers list; getHelper
     * creates it on first use.
     */
    private static MeetByAccidentMsgHelper helper;
    private       NewMsgReceiver           msgReceiver;
    /**
     * Null until the first onPageResume and replaced on every resume; the receiver posts only when
     * it is set.
     */
    private DelegateHandler handler;

    public MeetByAccidentNewMsgDelegate(String tag) {
        this.tag = tag;
    }

    @Override
    public void onPageCreate(KGFelxoWebFragment fragment) {
        registerMsg();
    }

    @Override
    public void onPageDestroy(KGFelxoWebFragment fragment) {
        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentNewMsgDelegate", "onDestroyView");

        //注销消息监控
        MsgCenterManager.unregisterListener("TAG_ALL", msgReceiver);
        if (handler != null) {
            // A null token removes every queued message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        H5MainPageLifeManager.getInstance().unregister(tag);
    }

    @Override
    public void onPageResume(KGFelxoWebFragment fragment) {
        if (fragment != null) {
            // Messages are handled on the fragment's work looper, not on the thread that delivered
            // them to the receiver.
            handler = new DelegateHandler(fragment.getWorkLooper(), fragment,this);
        }
    }

    private static MeetByAccidentMsgHelper getHelper() {
        if (helper == null)
            helper = new MeetByAccidentMsgHelper();
        return helper;
    }

    private void registerMsg() {
        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentNewMsgDelegate", "registerMsg");
        msgReceiver = new NewMsgReceiver(this);
        MsgCenterManager.registerListener("TAG_ALL", msgReceiver);
    }

    private static class NewMsgReceiver extends MsgListener2 {
        /**
         * Weak, so the registered listener does not keep a destroyed delegate alive; once the
         * reference is cleared, callbacks do nothing.
         */
        private WeakReference<MeetByAccidentNewMsgDelegate> delegateRef;

        public NewMsgReceiver(MeetByAccidentNewMsgDelegate delegate) {
            this.delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public int onNewMsgs(MsgEntity[] msgEntity, boolean needUpdate, int unRead) throws RemoteException {
            if (DebugLog.isDebug && msgEntity != null && msgEntity.length > 0)
                DebugLog.d("MeetByAccidentNewMsgDelegate", "MeetByAccidentMsgListFragment:" + msgEntity.length + "" + msgEntity[0].message);
            MeetByAccidentNewMsgDelegate delegate = delegateRef.get();
            if (delegate == null)
                return 0;

            if (msgEntity != null && msgEntity.length > 0) {
                final MsgEntity[] msgEntities = msgEntity;
                // arg1 carries 1 when checkState(2, unRead) is false and 0 otherwise;
                // receiveNewMsg later uses it as the count of each pair.
                boolean runIdleUi = !checkState(2, unRead);
                Message obtain = new Message();
                obtain.what = WORK_RECEIVE_NEW_MSG;
                obtain.obj = msgEntities;
                obtain.arg1 = runIdleUi ? 1 : 0;
                if(delegate.handler!=null)
                delegate.handler.sendMessage(obtain);
            }
            // Returns 0 in every case.
            return 0;
        }

        @Override
        public void onMultiList(MsgMultiListEntity entity) throws RemoteException {
            super.onMultiList(entity);
            MeetByAccidentNewMsgDelegate delegate = delegateRef.get();
            if (delegate == null)
                return;
            if (DebugLog.isDebug)
                DebugLog.d("MeetByAccidentNewMsgDelegate", "onReconnectAllDone entity:" + entity);

            if(delegate.handler!=null) {
                // Removing before sending collapses several reconnect signals into one pending
                // reload.
                delegate.handler.removeMessages(WORK_RECONNECT_DONE);
                delegate.handler.sendEmptyMessage(WORK_RECONNECT_DONE);
            }

        }

        @Override
        public void onMsgFromSelf(boolean isRecv, String json) throws RemoteException {
        }
    }


    private static final int WORK_RECONNECT_DONE = 6;
    private static final int WORK_RECEIVE_NEW_MSG = 12;

    private static class DelegateHandler extends SafeHandler {
        private final WeakReference<KGFelxoWebFragment> fragmentRef;
        private final WeakReference<MeetByAccidentNewMsgDelegate> delegateRef;

        public DelegateHandler(Looper looper, KGFelxoWebFragment fragment, MeetByAccidentNewMsgDelegate delegate) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
            this.delegateRef = new WeakReference(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            KGFelxoWebFragment fragment = fragmentRef.get();
            MeetByAccidentNewMsgDelegate delegate = delegateRef.get();
            // When the fragment is gone or not alive, only messages that
            // MsgHandlerUtils.isAlwaysHandled accepts go on.
            if (fragment == null || !fragment.isAlive()) {
                if (!MsgHandlerUtils.isAlwaysHandled(msg)) {
                    return;
                }
            }
            switch (msg.what) {
                case WORK_RECONNECT_DONE:
                    // A provider returning null makes attach set isNew false, so the helper
                    // reloads all pairs from MsgCenterManager.
                    getHelper().attach(fragment, new MeetByAccidentMsgHelper.MsgListProvider() {
                        @Override
                        public List<Pair<MsgEntity, Integer>> getMsgList() {
                            return null;
                        }
                    });
                    break;
                case WORK_RECEIVE_NEW_MSG: {// 收到新消息
                    DebugLog.log("MeetByAccidentNewMsgDelegate", "WORK_RECEIVE_NEW_MSG fragment" + fragment);
                    MsgEntity[] msgEntities =(MsgEntity[])  (msg.obj);
                    // Named isIdle but passed on as the unread count, so each pair gets 0 or 1.
                    int isIdle = msg.arg1;
                    if (fragment == null || delegate == null || msgEntities == null)
                        return;
                    delegate.receiveNewMsg(msgEntities, isIdle, fragment);

                    break;
                }

            }
        }
    }


    /**
     * Keeps only "mixeschat:" messages and the one fixed "mchat:" tag, after skipping the listed
     * service tags, empty tags and old messages from other users; the current user's own old
     * messages are kept. Example: an old "mixeschat:" message from another user is skipped, while
     * the same message from the current user is kept. Nothing is attached when no message remains.
     */
    private void receiveNewMsg(MsgEntity[] tmpList, int mUnreadCount, KGFelxoWebFragment frag) {
        if (tmpList == null)
            return;
        if (DebugLog.isDebug)
            DebugLog.d("MeetByAccidentNewMsgDelegate", "receiveNewMsg msgs.size:" + tmpList.length + "|unRead:" + mUnreadCount);
        List<Pair<MsgEntity, Integer>> msgEntitys = new ArrayList<>();
        for (MsgEntity entity : tmpList) {
            if (entity.tag.equals("special"))
                continue;
            if (TextUtils.equals(entity.tag, "fxfollow"))
                continue;
            if (TextUtils.equals(entity.tag, "fxwaken"))
                continue;
            if (TextUtils.equals(entity.tag, "gfm_notify"))// gfm群
                continue;
            if (TextUtils.equals(entity.tag, "advertisement"))
                continue;
            if (TextUtils.equals(entity.tag, "fxvideo"))
                continue;
            if (TextUtils.equals(entity.tag, "kliveroom"))
                continue;
            if (TextUtils.equals(entity.tag, ""))
                continue;
            if (entity.oldMsg) {
                if (entity.uid != UserPrefs.getValidUserId()) {//自己发的消息需要显示
                    continue;
                }
            }
            Pair<MsgEntity, Integer> pair = new Pair<MsgEntity, Integer>(entity, mUnreadCount);

            if (entity.tag.startsWith("mixeschat:")
                    || entity.tag.equals("mchat:1292686997")) {
                msgEntitys.add(pair);

            }


        }
        if(DebugLog.isDebug)
            DebugLog.log("MeetByAccidentNewMsgDelegate", "list " + msgEntitys);

        if (msgEntitys.size() > 0) {
            // A non-null list makes attach set isNew true, an incremental update that sends
            // nothing to the page when it yields no items.
            getHelper().attach(frag, new MeetByAccidentMsgHelper.MsgListProvider() {
                @Override
                public List<Pair<MsgEntity, Integer>> getMsgList() {
                    return msgEntitys;
                }
            });
        }
    }






}
