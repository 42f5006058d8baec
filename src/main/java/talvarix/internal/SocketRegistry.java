/*
 * Process-wide static holder for the shared SharkLink and a list of open sockets. The SharkLink is
 * created lazily from the factory given to setFactory, which SharkEngine's constructor supplies.
 * Sockets are tracked without duplicates under the class lock.
 */
package talvarix.internal;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class SocketRegistry {
    private static List<Socket> sockets;
    private static ComponentFactoryApi socketFactory;
    private static volatile SharkLink instance;

    static {
        SdkLoadIndicator_58.trigger();
        sockets = new ArrayList();
        socketFactory = null;
        instance = null;
    }

    /**
     * Double-checked creation on the volatile field. setFactory must run first, since
     * socketFactory starts null, and a later setFactory does not replace an instance already
     * built.
     */
    public static SharkLink getInstance() {
        if (instance == null) {
            synchronized (SocketRegistry.class) {
                if (instance == null) {
                    instance = socketFactory.createExecutor();
                }
            }
        }
        return instance;
    }

    public synchronized static void addSocket(Socket socket) {
        if (socket != null) {
            if (!sockets.contains(socket)) {
                sockets.add(socket);
                return;
            }
        }
    }

    public static void setFactory(ComponentFactoryApi factory) {
        socketFactory = factory;
    }

    public synchronized static void removeSocket(Socket socket) {
        if (socket != null && sockets.contains(socket)) {
            sockets.remove(socket);
        }
    }

}
