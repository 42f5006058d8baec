// Stand-in for OkHttp 3's Dns under its obfuscated name.
package d;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface o {
    /** lookup: the addresses of a host name */
    List<InetAddress> a(String hostname) throws UnknownHostException;
}
