/*
 * Bridges content-provider change notifications to a ResultListener. register() subscribes this
 * observer on the application's ContentResolver and at once pushes the provider's full initial
 * result set. After that, each change callback asks the ResultProvider to turn the notification
 * into one ChangeResult, and forwards it wrapped in a one-element array. Call setListener before
 * register if the initial results should be delivered, because both delivery paths skip silently
 * when no listener is set.
 */
package com.zaltatro.common.dbobserver;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.monitor.ChangeResult;
import com.zaltatro.common.monitor.ResultListener;
import com.zaltatro.common.utils.DebugLog;

/**
 * 资源库监听
 */
public class DatabaseContainer extends ContentObserver implements Container {
    private ResultListener listener;
    private ResultProvider provider;
    private Uri uri;

    public interface ResultProvider {
        //本地库变化时获取结果
        ChangeResult getChangeResult(boolean selfChange, Uri uri);
        //监听开始时初始化获取结果
        ChangeResult[] getAllResults();
    }


    /**
     * Both uri and provider are required. The handler goes to ContentObserver and chooses the
     * thread that runs onChange.
     */
    public DatabaseContainer(Uri uri, ResultProvider provider, Handler handler) {
        super(handler);
        if (uri == null || provider == null) {
            throw new IllegalArgumentException("DatabaseContainer constructor argument can not null");
        }
        this.provider = provider;
        this.uri = uri;
        DebugLog.logDebug("DatabaseContainer", "create DatabaseContainer uri=" + this.uri);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The older single-argument callback routes into the two-argument form with a null uri, so
        // the provider must accept a null uri.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        ChangeResult result = provider.getChangeResult(selfChange, uri);

        DebugLog.logDebug("DatabaseContainer", "onChange selfChange=" + selfChange + ", uri=" + (uri == null ? "null" : uri.toString()) 
                + ", result=" + result);
        // A null result from the provider means there is nothing to report. Without a listener the
        // change is dropped, not queued.
        if (listener != null && result != null) {
            listener.onResults(new ChangeResult[]{result});
        }
    }
    
    @Override
    public String getUriString() {
        return this.uri.toString();
    }

    public void register() {
        // This subscribes to FileContract.contentUri including descendant URIs, not to the uri
        // given to the constructor. That uri is only reported through getUriString.
        KGCommonApplication.getContext().getContentResolver().
                registerContentObserver(FileContract.contentUri, true, this);

        ChangeResult[] results = provider.getAllResults();
        if (listener != null && results != null) {
            listener.onResults(results);
        }

    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
        // A null listener throws NullPointerException here, after the field has already been
        // assigned.
        listener.attach(this);
    }

}
