package talvarix.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.SdkMark;

/** Sends one GET to a URL so that traffic passes the current network; throws when it fails. */
@SdkMark(code = 58)
public final class UrlPinger {
    private UrlPinger() {
    }

    /** The response code of a GET, read within timeoutMs. */
    public static int ping(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
