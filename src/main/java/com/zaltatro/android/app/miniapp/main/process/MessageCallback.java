package com.zaltatro.android.app.miniapp.main.process;

import android.os.Message;
import android.os.RemoteException;

/** Receives the reply to a message sent between the mini-app process and the main process. */
public interface MessageCallback {

    /** Handles the reply; true when it was consumed. */
    boolean handleMessage(Message message) throws RemoteException;
}
