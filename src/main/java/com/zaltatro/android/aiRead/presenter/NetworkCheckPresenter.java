/*
 * Checks whether a URL's host accepts a TCP connection and gives the view a true or false answer
 * on the main thread. checkConnection first cancels any earlier check. It then resolves the host
 * and connects a socket on an IO thread with a 3000 ms timeout. A completed connect emits true,
 * and any exception emits false instead of an error. The socket is closed afterwards. The retry
 * flag plays no part in the check and is handed back to the view unchanged together with the
 * result.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.mvp.network.INetworkCheckPresenter;
import com.zaltatro.android.aiRead.mvp.network.NetworkCheckView;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetworkCheckPresenter extends BasePresenter implements INetworkCheckPresenter {
    /**
     * Holds the most recent check so that the next call can cancel it before starting a new one.
     */
    private Subscription subscription;
    NetworkCheckView view;

    public NetworkCheckPresenter(NetworkCheckView view) {
        this.view = view;
    }

    @Override
    public void checkConnection(final String url, boolean retry) {
        // Cancelling first means a slow earlier check that ends later never reaches the view, so
        // only the latest call's result is shown.
        SubscriptionUtils.unsubscribeAll(this.subscription);
        final boolean z = retry;
        this.subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Socket socket = null;
                try {
                    URL target = new URL(url);
                    String host = target.getHost();
                    int port = target.getPort();
                    // no explicit port in the url: fall back to 80
                    if (port == -1) {
                        port = 80;
                    }
                    socket = new Socket();
                    // Both the DNS lookup and the connect run here on the IO thread. A connect
                    // that takes longer than 3000 ms throws, which lands in the catch and yields
                    // false.
                    socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), 3000);
                    if (socket.isConnected()) {
                        subscriber.onNext(Boolean.valueOf(true));
                        subscriber.onCompleted();
                    } else {
                        subscriber.onNext(Boolean.valueOf(false));
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // A malformed URL, an unknown host, a refused connect and a timeout all become
                    // a false value, so the Action1 below, which has no error callback, still
                    // receives a result.
                    e.printStackTrace();
                    subscriber.onNext(Boolean.valueOf(false));
                    subscriber.onCompleted();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            subscriber.onNext(Boolean.valueOf(false));
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean accessible) {
                // z is the caller's retry flag, captured before the async work and passed back
                // beside the result.
                NetworkCheckPresenter.this.view.onConnectionChecked(accessible, z);
            }
        });
        addSubscription(this.subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
