/*
 * Performs an HTTP GET on each fetch using an Apache HttpClient built once in the constructor,
 * with the proxy and request headers supplied by the config provider for the given URL. The
 * response is wrapped in a FetchResult holding the status code, body stream, content length and
 * content type. close shuts down the client's connection manager; FileDownloadTask calls it from
 * stop on a different thread from the one reading.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import com.zaltatro.common.filemanager.downloadengine.LogFacade;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
    /**
     * Milliseconds, as HttpConnectionParams expects: 30000 ms for connecting and for each blocking
     * socket read.
     */
    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;
    private HttpClient client;
    private DownloadTaskManager.HttpConfigProvider configProvider;

    public HttpFetcher(DownloadTaskManager.HttpConfigProvider configProvider, String url) {
        this.configProvider = configProvider;
        this.client = createClient(url);
    }

    public FetchResult fetch(String url) throws Exception {
        HttpResponse response = sendGet(this.client, url);
        return readResponse(response);
    }

    public void close() throws Exception {
        if (this.client != null) {
            // Shutting down the connection manager closes its connections, so a read in progress
            // on the worker thread can end in an exception that the download loop catches.
            this.client.getConnectionManager().shutdown();
        }
    }

    private HttpClient createClient(String url) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        // 64 KB socket buffer (8192 * 8).
        HttpConnectionParams.setSocketBufferSize(params, 8192 * 8);
        HttpClient client = new DefaultHttpClient(params);
        // Turns off the Expect: 100-continue handshake.
        client.getParams().setParameter("http.protocol.expect-continue", false);

        // The proxy is chosen once per client from the URL passed to the constructor, not from the
        // one later fetched.
        HttpHost proxy = this.configProvider.getProxy(url);
        if (proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        return client;
    }

    private HttpResponse sendGet(HttpClient client, String url) throws Exception {
        HttpGet httpGet = new HttpGet(url);
        addHeaders(httpGet, url);
        HttpResponse response = client.execute(httpGet);
        return response;
    }

    private void addHeaders(HttpGet get, String url) {
        // A null array means no extra headers are added.
        Header[] headers = this.configProvider.getHeaders(url);
        if (headers != null) {
            for (Header header : headers) {
                get.addHeader(header);
            }
        }
    }

    private FetchResult readResponse(HttpResponse response) throws Exception {
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();

            if (LogFacade.isLoggable()) {
                LogFacade.logInfo("responseCode", "responseCode-->" + responseCode);
            }
            HttpEntity entity = response.getEntity();
            // A response without an entity yields an empty stream and length 0, so the caller's
            // read loop ends at once.
            InputStream inputStream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
            // HttpEntity reports a negative length when the server gives none; that value is
            // passed on unchanged for the caller to check.
            long contentSize = entity != null ? entity.getContentLength() : 0;

            FetchResult result = new FetchResult(responseCode, inputStream);
            result.setContentLength(contentSize);

            Header contentType = entity != null ? entity.getContentType() : null;
            if (contentType != null) {
                result.setContentType(contentType.getValue());
            }
            return result;
        }
        // Null only when execute returned no response; FileDownloadTask treats it like a non-200
        // status.
        return null;
    }
}
