/*
 * Maintains one framed TCP connection, where each message travels as a four-byte big-endian length
 * followed by that many payload bytes. connect gets host and port lists from the config, lets a
 * parallel connector open the socket, stores its streams under the lock, registers the socket and
 * starts a receive thread. send writes frames directly on the caller's thread, while the receive
 * thread reassembles incoming frames and posts each complete one to the callback queue. close sets
 * the shared stopped and closeRequested flags, which tell the receive thread whether a failure
 * must be reported or just ends the loop.
 */
package talvarix.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * This class implements the TCP socket sending and receiving system.
 */
@SdkMark(code = 58)
public final class TcpConnection
{
    /**
     * onMessage is delivered through the callback queue, but onError and onDisconnect run directly
     * on the receive thread, with code 10 for a socket error, 11 for end of stream and 12 for
     * anything else.
     */
    @SdkMark(code = 58)
    interface Listener
    {
        void onError(int errorCode);
        void onMessage(byte[] message);
        void onDisconnect(int errorCode);
    }

    private Socket socket;
    private DataOutputStream outputStream;
    DataInputStream inputStream;
    private Thread receiveThread;
    private final Object lock = new Object();
    /**
     * Volatile because the receive thread polls it while other threads clear it in connect or set
     * it in close.
     */
    volatile boolean stopped = true;
    /**
     * Only close(false) sets this, so a failure after a caller's close ends the receive loop
     * silently instead of calling the listener.
     */
    boolean closeRequested = false;
    Listener listener;
    private ListMatcher config;
    SharkNetworkManager context;

    static
    {
        SdkLoadIndicator_58.trigger();
    }

    TcpConnection(Listener listener, ListMatcher config, SharkNetworkManager context)
    {
        this.listener = listener;
        this.config = config;
        this.context = context;
    }

    /**
     * Returns 0 on success, -10 for a null request or message and -17 for an expired request; with
     * no prior connect the null output stream throws and yields -320000.
     */
    final int send(SharkNetworkManager.PendingRequest request, byte[] message)
    {
        if(request != null && message != null)
        {
            if(request.isExpired())
            {
                return -17;
            } else
            {
                try
                {
                    // The frame is built in memory so header and payload reach the socket in one
                    // write; a 5-byte message becomes 9 bytes, 00 00 00 05 then the payload.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream outStream = new DataOutputStream(stream);
                    outStream.writeInt(message.length);
                    outStream.write(message);
                    byte[] messageBytes = stream.toByteArray();
                    this.outputStream.write(messageBytes);
                    // The reported size includes the four-byte header.
                    this.context.config.heartbeat.recordTaskEvents(40, request, 0, messageBytes.length);
                    return 0;
                } catch(SocketException exception)
                {
                    return -330000;
                } catch(Throwable error)
                {
                    return -320000;
                }
            }
        } else
        {
            return -10;
        }
    }

    final int connect(boolean close)
    {
        if(close)
            this.close(false);

        if(!NetworkUtil.isAvailable())
            return -220000;
        else
        {
            ArrayList<String> hostNames = new ArrayList<>();
            ArrayList<String> ports = new ArrayList<>();
            this.config.matches(hostNames, ports);
            TcpParallelConnector connector = new TcpParallelConnector(this.context, this.config);
            // A nonzero code is passed back before any field changes, so without a prior close the
            // old socket stays in place.
            int connectReturnCode = connector.connect(hostNames, ports);
            if(connectReturnCode != 0)
                return connectReturnCode;
            else
            {
                // Swapping all three references under the lock keeps isConnected and close from
                // seeing a half-updated connection.
                synchronized(this.lock)
                {
                    this.socket = connector.socket;
                    this.inputStream = connector.input;
                    this.outputStream = connector.output;
                }

                SocketRegistry.addSocket(connector.socket);
                // Both flags must be reset before the thread starts; stopped begins true, so the
                // loop would otherwise exit at once.
                this.closeRequested = false;
                this.stopped = false;
                this.receiveThread = new Thread("RcvThread")
                {
                    public final void run()
                    {
                        while(!TcpConnection.this.stopped)
                        {
                            try
                            {
                                int packetSize = TcpConnection.this.inputStream.readInt();
                                // An oversized packet is thrown out to the catch below, so it is
                                // reported as error 12 and the connection is closed. A negative
                                // size passes this check, but the array allocation then throws and
                                // ends up as error 12.
                                if(packetSize >= TcpConnection.this.context.config.config.maxCacheBytes)
                                    throw new IllegalStateException("packet size over cache limit");

                                // read until the whole packet arrived or the stream ends
                                InputStream input = TcpConnection.this.inputStream;
                                byte[] message = new byte[packetSize];
                                int totalRead = 0;
                                int offset = 0;
                                int read;
                                // read may return fewer bytes than asked, so the loop advances
                                // offset and shrinks remaining; a 10-byte packet can arrive as 6
                                // then 4, while a return of -1 or 0 stops it early.
                                for(int remaining = packetSize; totalRead < packetSize && remaining > 0; remaining -= read)
                                {
                                    read = input.read(message, offset, remaining);
                                    if(read <= 0)
                                        break;

                                    totalRead += read;
                                    offset += read;
                                }

                                // A short packet is dropped without an error, and the next readInt
                                // on the ended stream then raises EOFException.
                                if(totalRead != packetSize)
                                    message = null;

                                if(message != null)
                                {
                                    final byte[] messages = message;
                                    NamedTask dispatchTask = new NamedTask()
                                    {
                                        public final void execute()
                                        {
                                            try
                                            {
                                                TcpConnection.this.listener.onMessage(messages);
                                            } catch(Throwable error) { }
                                        }
                                    };
                                    // Posting to the callback queue keeps listener work from
                                    // stalling the read loop, and any throwable from onMessage is
                                    // swallowed there.
                                    TcpConnection.this.context.config.postToCallbackQueue(dispatchTask);
                                }
                            } catch(SocketException exception)
                            {
                                if(!TcpConnection.this.closeRequested)
                                {
                                    TcpConnection.this.listener.onError(10);
                                    // close(true) stops the loop without setting closeRequested,
                                    // so the check after the loop still calls close(false), which
                                    // finds the socket already null and only sets the flag.
                                    TcpConnection.this.close(true);
                                    TcpConnection.this.listener.onDisconnect(10);
                                } else
                                    TcpConnection.this.stopped = true;
                                break;
                            } catch(EOFException exception)
                            {
                                if(!TcpConnection.this.closeRequested)
                                {
                                    TcpConnection.this.listener.onError(11);
                                    TcpConnection.this.close(true);
                                    TcpConnection.this.listener.onDisconnect(11);
                                } else
                                    TcpConnection.this.stopped = true;
                                break;
                            } catch(Throwable error)
                            {
                                if(!TcpConnection.this.closeRequested)
                                {
                                    TcpConnection.this.listener.onError(12);
                                    TcpConnection.this.close(true);
                                    TcpConnection.this.listener.onDisconnect(12);
                                } else
                                    TcpConnection.this.stopped = true;
                                break;
                            }
                        }

                        // Reached when the loop ended without a caller's close, so the socket is
                        // released and closeRequested set here.
                        if(!TcpConnection.this.closeRequested)
                            TcpConnection.this.close(false);
                    }
                };
                // 10 equals Thread.MAX_PRIORITY.
                this.receiveThread.setPriority(10);
                this.receiveThread.start();
                return 0;
            }
        }
    }

    final boolean isConnected()
    {
        synchronized(this.lock)
        {
            return this.socket != null && !this.socket.isClosed() && this.socket.isConnected();
        }
    }

    /**
     * indirectClose is true only from the receive thread's failure path and leaves closeRequested
     * untouched; stopped is set first so the loop exits even if closing fails.
     */
    final int close(boolean indirectClose)
    {
        this.stopped = true;
        if(!indirectClose)
            this.closeRequested = true;

        int returnCode = 0;
        try
        {
            synchronized(this.lock)
            {
                if(this.socket != null && !this.socket.isClosed())
                {
                    // If close throws, the socket is neither unregistered nor cleared, and the
                    // method returns -900000.
                    this.socket.close();
                    SocketRegistry.removeSocket(this.socket);
                    this.socket = null;
                }
            }
        } catch(Throwable error)
        {
            returnCode = -900000;
        }

        return returnCode;
    }
}
