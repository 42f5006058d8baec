package com.zaltatro.common.filemanager.downloadengine.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download engine fetches a file from a local server, reporting its states, and stops part way. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] payload = new byte[100 * 1024];
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch finished = new CountDownLatch(1);
    private final CountDownLatch firstProgress = new CountDownLatch(1);
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    private final List<Long> progress = new CopyOnWriteArrayList<Long>();
    private HttpServer server;
    private DownloadTaskManager manager;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, payload.length);
                OutputStream out = exchange.getResponseBody();
                out.write(payload);
                out.close();
            }
        });
        server.createContext("/slow.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, payload.length);
                OutputStream out = exchange.getResponseBody();
                out.write(payload, 0, 16 * 1024);
                out.flush();
                try {
                    release.await(10, TimeUnit.SECONDS);
                    out.write(payload, 16 * 1024, payload.length - 16 * 1024);
                    out.close();
                } catch (Exception ignored) {
                    // the client has gone
                }
            }
        });
        server.start();
        Engine.DownloadListener2 listener = new Engine.DownloadListener2() {
            @Override
            public boolean needDeleteFile(String filePath) {
                return true;
            }

            @Override
            public void onProgress(String key, DownloadStatusInfo status) {
                progress.add(status.getDownloadSize());
                firstProgress.countDown();
            }

            @Override
            public void onStateChanged(String key, DownloadStateInfo status) {
                states.add(status.getState());
                if (status.getState() != DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal()) {
                    finished.countDown();
                }
            }
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        manager = new DownloadTaskManager(executor, listener, new DownloadTaskManager.HttpConfigProvider() {
            @Override
            public HttpHost getProxy(String url) {
                return null;
            }

            @Override
            public Header[] getHeaders(String url) {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        release.countDown();
        manager.cancelAll();
        server.stop(0);
    }

    private DownloadFileInfo file(String key, File target, String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return new DownloadFileInfo(key, target.getPath(), "hash", "", "", 0, "", "", 0, 0, 0, 0, 1L, "mp3",
                "audio/mpeg", url, 128, 0, 0, 0, "");
    }

    @Test
    public void fileIsDownloadedWithItsStates() throws Exception {
        File target = new File(folder.getRoot(), "song.mp3");
        assertTrue(manager.submit(file("1", target, "/song.mp3")));
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal(), (int) states.get(0));
        assertEquals(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal(), (int) states.get(states.size() - 1));
        assertEquals(payload.length, (long) progress.get(progress.size() - 1));
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadSubmittedAgainPartWayStartsOverAndSucceeds() throws Exception {
        File target = new File(folder.getRoot(), "again.mp3");
        manager.submit(file("3", target, "/slow.mp3"));
        assertTrue(firstProgress.await(10, TimeUnit.SECONDS));
        manager.submit(file("3", target, "/slow.mp3"));
        release.countDown();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal(), (int) states.get(states.size() - 1));
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadStoppedPartWayReportsNoMore() throws Exception {
        File target = new File(folder.getRoot(), "slow.mp3");
        manager.submit(file("2", target, "/slow.mp3"));
        assertTrue(firstProgress.await(10, TimeUnit.SECONDS));
        manager.cancel("2");
        release.countDown();
        assertFalse(finished.await(1, TimeUnit.SECONDS));
        assertFalse(states.contains(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal()));
        assertTrue(target.length() < payload.length);
    }
}
