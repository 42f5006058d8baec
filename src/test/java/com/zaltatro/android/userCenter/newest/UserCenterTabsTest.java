package com.zaltatro.android.userCenter.newest;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.userCenter.newest.request.StatusListFetcher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.KeyValueStore;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tabs of the user's own page, as their loaders fetch and keep them. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabsTest {
    private HttpServer server;
    private volatile String reply;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    @Test
    public void aServerErrorKeepsTheStatusListThatTheOfflinePageShows() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/status", exchange -> {
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ConfigManager.getInstance().putString("status_list_url", "http://status.service.example/v1/status");
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        long me = UserPrefs.getValidUserId();

        String list = "{\"status\":1,\"data\":{\"total\":1,\"list\":[{\"did\":7,\"addtime\":1700000000,\"type\":1,"
                + "\"uniq_key\":\"k7\",\"detail\":{\"s\":\"text\"}}]}}";
        reply = list;
        new StatusListFetcher().fetchStatusList(RuntimeEnvironment.getApplication(), me, "", 30, false);
        // the next refresh meets a busy server
        reply = "{\"status\":0,\"error_code\":20001}";
        new StatusListFetcher().fetchStatusList(RuntimeEnvironment.getApplication(), me, "", 30, false);

        assertEquals(list, KeyValueStore.getStore(RuntimeEnvironment.getApplication(), "UserCenterStatusList")
                .getString(me + ""));
    }
}
