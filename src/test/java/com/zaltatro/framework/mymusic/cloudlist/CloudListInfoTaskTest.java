package com.zaltatro.framework.mymusic.cloudlist;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CloudListInfoTask asks a local cloud list server for playlist info over the encrypted protocol. */
@RunWith(RobolectricTestRunner.class)
public class CloudListInfoTaskTest {
    private static final String SECRET = "test-cloud-list-key";
    private HttpServer server;
    private volatile String askedFor;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    @Test
    public void playlistInfoComesBackDecrypted() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/info", exchange -> {
            String encKey = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("enckey=")) {
                    encKey = pair.substring(7);
                }
            }
            String md5 = Md5Utils.getMd5(SECRET);
            String session = AesCipher.decrypt(Base64.getDecoder().decode(encKey), "UTF-8", md5.substring(0, 16), md5.substring(16, 32));
            String key = Md5Utils.getMd5(session).substring(0, 16);
            String iv = Md5Utils.getMd5(session).substring(16, 32);
            askedFor = AesCipher.decrypt(readAll(exchange.getRequestBody()), "UTF-8", key, iv);
            byte[] reply = AesCipher.encrypt("{\"status\":1,\"data\":[{\"listid\":7,\"name\":\"我喜欢\",\"count\":3}]}", "UTF-8", key, iv);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ConfigManager.getInstance().applyConfig(new JSONObject()
                .put(ConfigKeys.CLOUD_LIST_INFO_URL.name, "http://cloudlist.service.example/info")
                .put(ConfigKeys.CLOUD_LIST_KEY.name, SECRET));

        CloudListInfoResult result = new CloudListInfoTask(new ArrayList<>(Arrays.asList(7)),
                new ArrayList<>(Arrays.asList(0)), 1001L).execute();

        assertEquals(7, new JSONObject(askedFor).getJSONArray("data").getJSONObject(0).getInt("listid"));
        assertEquals(1, result.getStatus());
        assertEquals(7, result.getListInfos().get(0).getListId());
        assertEquals("我喜欢", result.getListInfos().get(0).getName());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
