package talvarix.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import sdk.SdkMark;

/**
 * The HTTP channel of the shark network: posts a request's packet to the data source's HTTP
 * addresses, one after another until one answers. The SDK's cloud server isn't part of this
 * build, so each address's host is replaced by the setting {@link NetworkTypeProbe#HOST_PROPERTY},
 * keeping its scheme, port and path.
 */
@SdkMark(code = 58)
public final class HttpUploader {
    private final Context context;
    private final ChannelState channel;
    private final NetworkTypeProbe probe;
    private final SharkNetworkManager manager;
    private final ExecutorService executor = ThreadUtils.newSingleExecutor();

    public HttpUploader(Context context, ChannelState channel, NetworkTypeProbe probe, SharkNetworkManager manager) {
        this.context = context;
        this.channel = channel;
        this.probe = probe;
        this.manager = manager;
    }

    /** The HTTP addresses, pointed at the server setting. */
    final List<String> addresses() {
        List<String> out = new ArrayList<String>();
        String host = NetworkTypeProbe.serverHost();
        for (String address : manager.config.getListOrFallback()) {
            try {
                URL url = new URL(address);
                String pointed = new URL(url.getProtocol(), host, url.getPort(), url.getFile()).toString();
                if (!out.contains(pointed)) {
                    out.add(pointed);
                }
            } catch (Exception e) {
                // an entry that is no URL is left out
            }
        }
        return out;
    }

    /** Posts the packet on the uploader's thread and tells the callback there. */
    public final void upload(final SharkNetworkManager.PendingRequest request, final byte[] packet,
                             final HttpTransport.Callback callback) {
        executor.submit(new NamedTask("sharkHttpUpload") {
            @Override
            public void execute() {
                if (!NetworkUtil.isNetworkAvailable()) {
                    callback.onResponse(ErrorClassifier.NO_NETWORK, null);
                    return;
                }
                if (request.isExpired()) {
                    callback.onResponse(-17, null);
                    return;
                }
                int result = -10;
                for (String address : addresses()) {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    result = HttpTransport.post(address, packet, reply);
                    if (result == 0) {
                        callback.onResponse(0, reply.toByteArray());
                        return;
                    }
                }
                callback.onResponse(result, null);
            }
        });
    }
}
