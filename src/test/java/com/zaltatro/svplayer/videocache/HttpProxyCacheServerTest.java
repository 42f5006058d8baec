package com.zaltatro.svplayer.videocache;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {

    @Test
    public void aVideoCutAtThePreDownloadLimitIsNotPlayedAsTheWholeVideo() throws Exception {
        byte[] video = new byte[64 * 1024];
        new Random(7).nextBytes(video);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/clip.mp4", exchange -> {
            // A length of 0 sends the body chunked, with no content length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            } catch (IOException stoppedReading) {
            }
        });
        http.start();
        HttpProxyCacheServer cache = new HttpProxyCacheServer.Builder(RuntimeEnvironment.getApplication()).build();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/clip.mp4";
            cache.preDownload(url, 16 * 1024);

            // Playing the url hands out the cached file once it is whole, and caches it until then.
            String played = url;
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); played.equals(url) && System.nanoTime() < end; ) {
                Thread.sleep(20);
                played = cache.getProxyUrl(url);
            }
            assertArrayEquals(video, Files.readAllBytes(new File(played).toPath()));
        } finally {
            cache.shutdown();
            http.stop(0);
        }
    }
}
