// Stand-in: the SDK's obfuscated name for android-async-http's AsyncHttpResponseHandler
// (com.loopj.android:android-async-http): do__14 is onSuccess, do__15 onFailure, do__13 onFinish,
// do__5 setUseSynchronousMode.
package com.zaltatro.svapm.b;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class d_2 extends AsyncHttpResponseHandler implements o {

    public abstract void do__14(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void do__15(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void do__13() {
    }

    public void do__5(boolean synchronous) {
        setUseSynchronousMode(synchronous);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        do__14(statusCode, headers, responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        do__15(statusCode, headers, responseBody, error);
    }

    @Override
    public void onFinish() {
        do__13();
    }
}
