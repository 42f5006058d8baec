/*
 * Static throttle for incoming push lists, active only while enabled is true. When bufferLimit is
 * positive, arriving messages are held in pendingMsgs until the total would exceed the limit, then
 * released ahead of the new ones. When dropThreshold is positive, passed messages are counted.
 * Once the count reaches the threshold, the first message of the next non-empty list is removed
 * and the count is reset.
 */
package com.zaltatro.common.msgcenter;

import com.zaltatro.common.push.entity.PushMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 节流控制器
 *
 */
public class PushThrottle {

    public volatile static boolean enabled = false;
    static final List<PushMessage> pendingMsgs = new LinkedList<PushMessage>();
    public static int bufferLimit = 0;
    public static int dropThreshold = 0;
    public static int dropCounter = 0;

    /**
     * 返回 true 表示需要拦截
     */
    public static boolean applyThrottle(List<PushMessage> msgs) {

        if (!enabled) {
            return false;
        }

        boolean intercept = false;
        // 攒数据 延发规则
        if (bufferLimit > 0) {
            // For example, with a limit of 5 and 3 messages pending, 2 arriving gives 5 < 6, so
            // all are held and true is returned. With 3 arriving, the merged list of 6 passes on.
            if (pendingMsgs.size() + msgs.size() < bufferLimit + 1) {
                pendingMsgs.addAll(msgs);
                intercept = true;
                return intercept;
            } else {
                msgs.addAll(0, pendingMsgs);
                pendingMsgs.clear();
            }
        }

        // 丢数据规则
        if (dropThreshold > 0) {
            if (dropCounter >= dropThreshold) {
                if (msgs.size() > 0) {
                    //丢数据只丢每个列表里的第一个
                    msgs.remove(0);
                    dropCounter = 0;
                    if (msgs.size() == 0) {
                        intercept = true;
                        return intercept;
                    }
                }
            } else {
                dropCounter += msgs.size();
            }
        }

        return intercept;
    }
}
