/*
 * Fetches message history and user info through MsgHistoryProtocol, trims notification results and
 * reports failed responses to ExceptionReporter. A lazily created singleton is the entry point,
 * but it keeps no fields, so calls are independent and can come in any order. The two shorter
 * getMessages overloads set the trailing booleans to false and delegate to the six-argument form,
 * which holds all the logic.
 */
package com.zaltatro.common.msgcenter;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol.HistoryResult;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol.MultiHistoryResult;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Iterator;
import java.util.List;

public class MessageManager {
    /**
     * Volatile so that a thread which skips the lock in getInstance sees a fully constructed
     * object rather than a half-published reference.
     */
    public static volatile MessageManager instance;

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first of them creates the instance.
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private MessageManager() {
    }

    public HistoryResult getMessages(long userId, String token, long time, int flag) {
        return getMessages(userId, token, time, flag, false, false);
    }

    public HistoryResult getMessages(long userId, String token, long time, int flag, boolean flag2) {
        return getMessages(userId, token, time, flag, flag2, false);
    }

    public HistoryResult getMessages(long userId, String token, long time, int flag, boolean flag2, boolean flag3) {
        MsgHistoryProtocol msgHistoryProtocol = new MsgHistoryProtocol();
        HistoryResult result = msgHistoryProtocol
                .fetchHistory(userId, token, time, flag, flag2, flag3);
        // Only the "notification" token is filtered. Entries whose message has a jump type are
        // dropped from the returned list in place, and a null token never matches.
        if (TextUtils.equals(token, "notification") && result != null && result.messages != null
                && result.messages.size() > 0) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing inside a for-each loop would raise.
            Iterator<MsgEntity> msgEntities = result.messages.iterator();
            while (msgEntities.hasNext()) {
                MsgEntity msgEntity = msgEntities.next();
                if (MsgTagHelper.hasJumpType(msgEntity.message)) {
                    msgEntities.remove();
                }
            }
        }
        // A null result is returned without a report; only a non-null, unsuccessful result is
        // logged, together with the user id, error text and error code.
        if (result != null && !result.isSuccess()) {
            ExceptionReporter.getInstance().report(11145349, "uid:" + userId + "|error:" + result.error
                    + "|errorCode:" + result.errorCode);
        }
        return result;
    }

    public MultiHistoryResult fetchUserInfos(List<String> list, long userId) {
        MsgHistoryProtocol msgHistoryProtocol = new MsgHistoryProtocol();
        MultiHistoryResult result = msgHistoryProtocol.fetchMultiHistory(list, userId);
        if (result != null && !result.isSuccess()) {
            ExceptionReporter.getInstance().reportWithUser(11940974, UserPrefs.toIntLegacy(userId), "error:" + result.error
                    + "|errorCode:" + result.errorCode);
        }
        return result;
    }
}
