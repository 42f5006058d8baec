package com.zaltatro.android.netmusic.bills.special.collect.protocol;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The creator's other playlists, shown under a playlist's detail page, come from a local server. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOtherCollectProtocolTest {
    private static final String SECRET = "test-p-key";
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    @Test
    public void otherPlaylistKeepsItsListIdAndPlayCount() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/get_author_other_list", exchange -> {
            String p = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("p=")) {
                    p = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
            String md5 = Md5Utils.getMd5(SECRET);
            String aes = AesCipher.decrypt(Base64.getDecoder().decode(p), "UTF-8", md5.substring(0, 16),
                    md5.substring(16, 32)).replaceAll(".*\"aes\":\"([^\"]+)\".*", "$1");
            String key = Md5Utils.getMd5(aes);
            byte[] reply = AesCipher.encrypt("{\"status\":1,\"data\":{\"info\":[{\"listid\":12,\"name\":\"Rain\","
                    + "\"play_count\":3456,\"global_collection_id\":\"collection_3_9_12_0\"}]}}",
                    "UTF-8", key.substring(0, 16), key.substring(16, 32));
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ConfigManager.getInstance().applyConfig(new JSONObject().put(ConfigKeys.P_ENCRYPT_KEY.name, SECRET));

        OtherPlaylist playlist = new SpecialOtherCollectProtocol()
                .requestOtherCollects(9L, "collection_3_9_1_0", 6).playlists.get(0);

        assertEquals(12, playlist.getListId());
        assertEquals(3456L, playlist.getListId2());
        assertEquals("Rain", playlist.getListName());
    }
}
