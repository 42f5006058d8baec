package com.zaltatro.android.kuqun.notify.entity;

import android.view.View;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.List;

/**
 * A group (kuqun) notification of the message center, read from its message: the subclass parses
 * the message body while this is built, and gives the lines, icon, group and user it shows and the
 * buttons the user can answer with.
 */
public abstract class KuqunNotifyEntityBase extends MsgEntity {

    /** A button of a notification; a disabled one only shows the state that was chosen. */
    public abstract static class ActionButton {
        public final String text;
        public final boolean enabled;

        public ActionButton(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        public abstract void onClicked(AbsFrameworkFragment fragment);
    }

    public KuqunNotifyEntityBase(MsgEntity msg) {
        if (msg != null) {
            uid = msg.uid;
            tag = msg.tag;
            msgid = msg.msgid;
            message = msg.message;
            msgtype = msg.msgtype;
            addtime = msg.addtime;
            myuid = msg.myuid;
            lastmsgid = msg.lastmsgid;
            groupId = msg.groupId;
            type = msg.type;
            isDelete = msg.isDelete;
            isMsgDone = msg.isMsgDone;
        }
        parseContent(message);
    }

    /** Reads the fields of the notification from its message body. */
    protected abstract void parseContent(String msgContent);

    public abstract String getIconUrl();

    public abstract String[] getTexts();

    public abstract int getGroupId();

    public abstract long getUserId();

    public abstract ActionButton[] getButtons();

    public abstract boolean isDismissable();

    /** The parts of the text shown highlighted (start and end of each); null for none. */
    public List<int[]> getSpanRanges() {
        return null;
    }

    /** The group's name where the notification carries none. */
    public String getTitle() {
        return KuqunUtils.getKuqunName();
    }

    /** The icon of a notification without its own picture: none, so the list shows its placeholder. */
    protected String getDefaultIcon() {
        return "";
    }

    /** Whether the notification concerns the signed-in user. */
    public boolean isSelf() {
        return false;
    }

    /** The line the message list shows for the notification: its first text. */
    public String getSummary() {
        String[] texts = getTexts();
        return texts != null && texts.length > 0 && texts[0] != null ? texts[0] : "";
    }

    public boolean isHighlighted() {
        return false;
    }

    /** What a tap on the notification opens; null when it opens nothing. */
    public View.OnClickListener createClickListener(AbsFrameworkFragment fragment) {
        return null;
    }

    /** Whether the other notification answers this one (and updates its state). */
    public boolean matchesReply(KuqunNotifyEntityBase reply) {
        return false;
    }
}
