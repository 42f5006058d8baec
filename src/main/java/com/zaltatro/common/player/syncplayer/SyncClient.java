/*
 * Keeps one TCP connection on a background ReadThread and reports to a Listener on the looper of
 * the thread that built the client, or on the main looper if that thread has none. ReadThread
 * connects, wraps the socket in a SocketManager, then blocks until the connection closes or
 * terminate is called. Every event reaches ClientHandler as a Message: what 0 for status, 1 for
 * write results and 2 for received data. Status is 1 while connecting, 2 once connected, 3 on
 * shutdown and 0 at the end, and sends only go out in status 2.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SyncClient {
    Listener listener;

    class ReadThread extends Thread {
        /**
         * Each callback only posts a Message or wakes run(), so listener methods run on the
         * handler's looper thread rather than inside SocketManager.
         */
        SocketManager.SocketListener callback = new SocketManager.SocketListener() {
            @Override
            public void onTextReceived(SocketManager manager, String text) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = text;
                SyncClient.this.handler.sendMessage(msg);
            }

            @Override
            public void onBinaryReceived(SocketManager manager, byte[] data) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = data;
                SyncClient.this.handler.sendMessage(msg);
            }

            @Override
            public void onClosed(SocketManager manager) {
                // stopped is set before signalling, so run(), which checks stopped under the same
                // lock, skips the wait if the close comes before it reaches await.
                ReadThread.this.stopped = true;
                ReadThread.this.lock.lock();
                ReadThread.this.stopCondition.signal();
                ReadThread.this.lock.unlock();
            }

            @Override
            public void onWriteResult(SocketManager manager, int id, boolean success) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = id;
                msg.arg2 = success ? 1 : 0;
                SyncClient.this.handler.sendMessage(msg);
            }
        };
        SocketManager connection;
        String host;
        Lock lock = new ReentrantLock();
        int port;
        Socket socket;
        /**
         * onClosed and terminate signal this condition to release run() from its wait.
         */
        Condition stopCondition = this.lock.newCondition();
        boolean stopped = false;

        public ReadThread(String host, int port) {
            this.host = host;
            this.port = port;
            // The unconnected socket is created here so terminate can close it even while connect
            // is blocking, which makes connect throw.
            this.socket = new Socket();
            this.connection = null;
        }

        @Override
        public void run() {
            // If terminate ran before the thread started, run does nothing and reports no status.
            if (!this.stopped) {
                notifyStatus(1);
                try {
                    // connect is given no timeout. A null host or a non-positive port skips
                    // connect, so the socket stays unconnected and the error branch runs.
                    if (this.host != null && this.port > 0) {
                        this.socket.connect(new InetSocketAddress(this.host, this.port));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (this.socket.isConnected()) {
                    SocketManager sm = new SocketManager(this.socket);
                    sm.setListener(this.callback);
                    sm.start();
                    this.lock.lock();
                    // connection is published under the lock because sendString and sendBytes read
                    // it from other threads.
                    this.connection = sm;
                    this.lock.unlock();
                    notifyStatus(2);
                } else {
                    // Reports status 0 with error -1. The thread still falls through to the wait
                    // below, so it stays alive until terminate, and SyncClient.connect starts no
                    // new thread in the meantime.
                    notifyStatusError(0, -1);
                }
                // Wait until the connection is closed or the thread is terminated
                this.lock.lock();
                // Checking stopped under the lock catches a signal that came before this point;
                // without this check the thread would wait for a signal that never comes.
                if (!this.stopped) {
                    try {
                        Log.d("Client", "ReadThread client mCondition  await");
                        this.stopCondition.await();
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                this.lock.unlock();
                notifyStatus(3);
                // After close, the connection is released and cleared under the lock, so
                // concurrent sends see null and return -1.
                if (this.connection != null) {
                    this.connection.close();
                    Log.d("Client", "ReadThread client stop ");
                    this.lock.lock();
                    this.connection.release();
                    this.connection = null;
                    this.lock.unlock();
                }
                Log.d("Client", "ReadThread client notifyStatus  STATUS_DISCONNECTED");
                notifyStatus(0);
            }
        }

        /**
         * SyncClient.disconnect calls this. Closing the socket unblocks a pending connect, and the
         * signal and the connection close end run's wait.
         */
        public void terminate() {
            this.stopped = true;
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.lock.lock();
            this.stopCondition.signal();
            if (this.connection != null) {
                this.connection.close();
            }
            this.lock.unlock();
        }

        /**
         * Returns -1 unless the client status is 2 and a connection exists; otherwise it returns
         * the result of SocketManager.sendText.
         */
        public int sendString(String str) {
            int result = -1;
            if (SyncClient.this.getStatus() == 2) {
                this.lock.lock();
                if (this.connection != null) {
                    result = this.connection.sendText(str);
                }
                this.lock.unlock();
            }
            return result;
        }

        /**
         * Same rules as sendString, but for binary payloads.
         */
        public int sendBytes(byte[] bytes) {
            int result = -1;
            if (SyncClient.this.getStatus() == 2) {
                this.lock.lock();
                if (this.connection != null) {
                    result = this.connection.sendBinary(bytes);
                }
                this.lock.unlock();
            }
            return result;
        }

        /**
         * The status is stored under statusLock for getStatus and also posted as what 0. arg2
         * stays 0, so listeners see error 0.
         */
        void notifyStatus(int status) {
            SyncClient.this.statusLock.lock();
            SyncClient.this.status = status;
            SyncClient.this.statusLock.unlock();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = status;
            SyncClient.this.handler.sendMessage(msg);
        }

        void notifyStatusError(int status, int error) {
            SyncClient.this.statusLock.lock();
            SyncClient.this.status = status;
            SyncClient.this.statusLock.unlock();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = status;
            msg.arg2 = error;
            SyncClient.this.handler.sendMessage(msg);
        }
    }

    /**
     * Dispatches on msg.what. The listener is read when each message is handled, so messages that
     * arrive while it is null are dropped. Data objects other than byte[] or String are ignored.
     */
    class ClientHandler extends Handler {
        public ClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (SyncClient.this.listener != null) {
                        SyncClient.this.listener.onStatusChanged(SyncClient.this, msg.arg1, msg.arg2);
                        return;
                    }
                    return;
                case 1:
                    if (SyncClient.this.listener != null) {
                        SyncClient.this.listener.onAck(SyncClient.this, msg.arg1, msg.arg2 != 0);
                        return;
                    }
                    return;
                case 2:
                    if (SyncClient.this.listener != null) {
                        if (msg.obj instanceof byte[]) {
                            SyncClient.this.listener.onData(SyncClient.this, (byte[]) msg.obj);
                            return;
                        } else if (msg.obj instanceof String) {
                            SyncClient.this.listener.onMessage(SyncClient.this, (String) msg.obj);
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public interface Listener {
        void onAck(SyncClient syncClient, int id, boolean success);

        void onData(SyncClient syncClient, byte[] data);

        void onMessage(SyncClient syncClient, String message);

        void onStatusChanged(SyncClient syncClient, int status, int error);
    }

    /**
     * Written only by ReadThread's notify methods and read through getStatus, both under
     * statusLock.
     */
    int status = 0;
    Lock statusLock = new ReentrantLock();
    ClientHandler handler;
    String host;
    /**
     * Guards host, port and readThread across connect, disconnect and the send methods.
     */
    Lock lock = new ReentrantLock();
    int port;
    ReadThread readThread;

    /**
     * Uses the calling thread's looper when it has one, otherwise the main looper.
     */
    public SyncClient() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new ClientHandler(looper);
            return;
        }
        looper = Looper.getMainLooper();
        if (looper != null) {
            this.handler = new ClientHandler(looper);
        } else {
            this.handler = null;
        }
    }

    public int getStatus() {
        this.statusLock.lock();
        int tempStatus = this.status;
        this.statusLock.unlock();
        return tempStatus;
    }

    /**
     * Returns "host:port", for example "hostA:9000", or an empty string if no host has been set.
     */
    public String getServerAddress() {
        String str = "";
        this.lock.lock();
        if (!TextUtils.isEmpty(this.host)) {
            str = this.host + ":" + this.port;
        }
        this.lock.unlock();
        return str;
    }

    /**
     * Host and port are stored every time, but a thread that is still alive keeps its old target
     * and no new thread starts. Always returns 0.
     */
    public int connect(String host, int port) {
        this.lock.lock();
        this.host = host;
        this.port = port;
        if (this.readThread == null || !this.readThread.isAlive()) {
            this.readThread = new ReadThread(host, port);
            this.readThread.start();
        }
        this.lock.unlock();
        return 0;
    }

    /**
     * Holds lock through join, so connect and the send methods block until the thread has finished
     * its shutdown and posted status 0.
     */
    public int disconnect() {
        this.lock.lock();
        if (this.readThread != null) {
            this.readThread.terminate();
            try {
                this.readThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.readThread = null;
        }
        this.lock.unlock();
        return 0;
    }

    /**
     * Returns -1 when no thread exists, otherwise the result of ReadThread.sendString.
     */
    public int sendString(String str) {
        int result = -1;
        this.lock.lock();
        if (this.readThread != null) {
            result = this.readThread.sendString(str);
        }
        this.lock.unlock();
        return result;
    }

    public int sendBytes(byte[] bytes) {
        int result = -1;
        this.lock.lock();
        if (this.readThread != null) {
            result = this.readThread.sendBytes(bytes);
        }
        this.lock.unlock();
        return result;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
