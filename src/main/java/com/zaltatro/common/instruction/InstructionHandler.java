package com.zaltatro.common.instruction;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A handler for work posted off the caller's thread: on a worker thread of its own, named after
 * its user, or on a given looper.
 */
public class InstructionHandler extends Handler {

    /** Handles the instructions of a handler made with it; true when it took the instruction. */
    public interface Callback {
        boolean handle(Instruction instruction);
    }

    private Callback callback;

    public InstructionHandler(String name) {
        super(startThread(name).getLooper());
    }

    /** On a worker thread of its own, handing each instruction to the callback. */
    public InstructionHandler(String name, Callback callback) {
        this(name);
        this.callback = callback;
    }

    public InstructionHandler(Looper looper) {
        super(looper);
    }

    /** On the looper of the thread that creates it. */
    public InstructionHandler() {
        super();
    }

    @Override
    public void handleMessage(Message msg) {
        handleInstruction(Instruction.from(msg));
    }

    /** Runs one instruction on this handler's thread. */
    public void handleInstruction(Instruction instruction) {
        if (callback != null) {
            callback.handle(instruction);
        }
    }

    public Instruction obtainInstruction(int what) {
        return Instruction.obtain(this, what);
    }

    public Instruction obtainInstruction(int what, Object obj) {
        return Instruction.obtain(this, what, obj);
    }

    public Instruction obtainInstruction(int what, int arg1, int arg2) {
        return obtainInstruction(what, arg1, arg2, null);
    }

    public Instruction obtainInstruction(int what, int arg1, int arg2, Object obj) {
        return Instruction.obtain(this, what, arg1, arg2, obj);
    }

    public boolean sendInstruction(Instruction instruction) {
        return sendMessage(instruction.toMessage(this));
    }

    public boolean sendInstructionDelayed(Instruction instruction, long delayMillis) {
        return sendMessageDelayed(instruction.toMessage(this), delayMillis);
    }

    public boolean sendEmptyInstruction(int what) {
        return sendEmptyMessage(what);
    }

    public boolean sendEmptyInstructionDelayed(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean hasInstructions(int what) {
        return hasMessages(what);
    }

    public void removeInstructions(int what) {
        removeMessages(what);
    }

    /** Removes the pending instructions of this what whose obj is obj. */
    public void removeInstructions(int what, Object obj) {
        removeMessages(what, obj);
    }

    public void removeCallbacksAndInstructions(Object token) {
        removeCallbacksAndMessages(token);
    }

    private static HandlerThread startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }
}
