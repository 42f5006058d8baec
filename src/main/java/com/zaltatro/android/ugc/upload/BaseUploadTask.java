package com.zaltatro.android.ugc.upload;

import com.zaltatro.common.network.NetworkManager;

/**
 * The base of an upload that sends its request through a NetworkManager. The subclass's response
 * handler sets uploaded when the server accepted the file, or keeps the server's code in resultCode.
 */
public abstract class BaseUploadTask {
    protected final NetworkManager networkManager;
    /** true once the server accepted the upload */
    protected boolean uploaded;
    /** the code of a refused upload */
    protected int resultCode;

    protected BaseUploadTask(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }
}
