package com.zaltatro.common.instruction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * One piece of work for an InstructionHandler: a code (what, also read as type), two int
 * arguments and an object (obj, also read as data). It travels as an android Message.
 */
public class Instruction {
    public int what;
    public int type;
    public int arg1;
    public int arg2;
    public Object obj;
    public Object data;
    /** A yes/no argument beside arg1 and arg2 (the stop report tells whether the song streamed). */
    public boolean flag;
    Handler target;

    private static final String KEY_FLAG = "instruction.flag";
    private static final String KEY_BUNDLE = "instruction.bundle";

    public Instruction() {
    }

    public static Instruction obtain() {
        return new Instruction();
    }

    public static Instruction obtain(Handler target, int what) {
        return obtain(target, what, 0, 0, null);
    }

    public static Instruction obtain(Handler target, int what, Object obj) {
        return obtain(target, what, 0, 0, obj);
    }

    public static Instruction obtain(Handler target, int what, int arg1, int arg2, Object obj) {
        Instruction ins = new Instruction();
        ins.target = target;
        ins.what = ins.type = what;
        ins.arg1 = arg1;
        ins.arg2 = arg2;
        ins.obj = ins.data = obj;
        return ins;
    }

    static Instruction from(Message msg) {
        Instruction ins = obtain(msg.getTarget(), msg.what, msg.arg1, msg.arg2, msg.obj);
        Bundle extra = msg.peekData();
        if (extra != null) {
            ins.flag = extra.getBoolean(KEY_FLAG);
            Bundle bundle = extra.getBundle(KEY_BUNDLE);
            if (bundle != null) {
                ins.data = bundle;
            }
        }
        return ins;
    }

    Message toMessage(Handler handler) {
        Message msg = Message.obtain(handler, what != 0 ? what : type, arg1, arg2, obj != null ? obj : data);
        if (obj != null && data != obj && data instanceof Bundle) {
            msg.getData().putBundle(KEY_BUNDLE, (Bundle) data);
        }
        if (flag) {
            msg.getData().putBoolean(KEY_FLAG, true);
        }
        return msg;
    }

    /** Keeps the bundle as this instruction's data. */
    public void setData(Bundle bundle) {
        this.data = bundle;
    }

    /** The data when it is a Bundle, else null. */
    public Bundle getBundle() {
        return data instanceof Bundle ? (Bundle) data : null;
    }

    public Handler getTarget() {
        return target;
    }

    public void setTarget(Handler target) {
        this.target = target;
    }

    /** Sends this instruction to its handler; false when it has none or its thread has ended. */
    public boolean send() {
        return target != null && target.sendMessage(toMessage(target));
    }

    public void sendToTarget() {
        send();
    }
}
