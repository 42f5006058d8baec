package com.zaltatro.android.app.common.comment.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.common.network.NetworkManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A song's comment list is asked of a local comment server and parsed into the result. */
@RunWith(RobolectricTestRunner.class)
public class CommentListRequestTest {
    private HttpServer server;
    private volatile String query;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    @Test
    public void songCommentPageIsFetchedAndParsed() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.php", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] reply = ("{\"status\":1,\"count\":2,\"current_page\":1,"
                    + "\"list\":[{\"id\":\"11\",\"user_id\":\"5\",\"user_name\":\"甲\",\"content\":\"好听\","
                    + "\"like\":{\"count\":3,\"haslike\":true},\"reply_num\":1},"
                    + "{\"id\":\"12\",\"user_id\":\"6\",\"user_name\":\"乙\",\"content\":\"单曲循环\"}],"
                    + "\"weightList\":[{\"id\":\"9\",\"user_name\":\"丙\",\"content\":\"热评\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());

        CommentListRequest request = new CommentListRequest();
        request.setUrl("http://comment.service.example/index.php");
        CommentListResponse response = request.loadComments("", "0123456789abcdef", 1, 20, CommentUtils.MODULE_SONG);

        assertTrue(query.contains("code=" + CommentUtils.MODULE_SONG));
        assertTrue(query.contains("childrenid=0123456789abcdef"));
        CommentResult result = response.getResult();
        assertEquals(1, result.status);
        assertEquals("2", result.total);
        assertEquals(2, result.list.size());
        assertEquals("好听", result.list.get(0).getContentStr());
        assertEquals(3, result.list.get(0).getLikeCount());
        assertEquals("热评", result.hotComments.get(0).getContentStr());
    }
}
