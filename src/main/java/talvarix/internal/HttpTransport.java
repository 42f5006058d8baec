package talvarix.internal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import sdk.SdkMark;

/** One HTTP POST of a packet to the SDK's server and the reply body, with the SDK's error codes. */
@SdkMark(code = 58)
public final class HttpTransport {

    /** Told the outcome of a POST: 0 and the reply body, or an error code and null. */
    @SdkMark(code = 58)
    public interface Callback {
        void onResponse(int errCode, byte[] response);
    }

    private HttpTransport() {
    }

    /**
     * Posts body to url and writes the reply body into reply. Returns 0 on success, the HTTP
     * status made negative (-10000 - status) for a non-200 reply, or the error class of the failure.
     */
    public static int post(String url, byte[] body, ByteArrayOutputStream reply) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return -10000 - status;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return 0;
        } catch (UnknownHostException e) {
            return ErrorClassifier.UNKNOWN_HOST;
        } catch (SocketTimeoutException e) {
            return ErrorClassifier.SOCKET_TIMEOUT;
        } catch (ConnectException e) {
            return ErrorClassifier.classify(e.toString(), ErrorClassifier.CONNECT_REFUSED);
        } catch (Throwable t) {
            return ErrorClassifier.classify(t.toString(), ErrorClassifier.SOCKET_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
