package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Relation;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dart's follow and black-list calls reach the relation server for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FollowBridgeTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void followAndBlackListReachTheRelationServer() throws Exception {
        server = AccountBridgeTest.serve(Collections.singletonMap("/black_list",
                "{\"status\":1,\"error_code\":0,\"data\":{\"total\":1,\"lists\":[{\"userid\":888,\"nickname\":\"Bo\",\"pic\":\"\"}]}}"));
        AppLaunch.start();

        byte[] follow = Relation.FollowRequest.newBuilder().setUserId(777).setFollow(true).build().toByteArray();
        assertEquals(1, Relation.FollowerUserResponse.parseFrom((byte[]) DartSide.call("follow", follow).get()).getBase().getStatus());
        assertTrue(AccountBridgeTest.request("/relation/follow").contains("\"t_userid\":777"));

        byte[] join = Relation.JoinBlackListRequest.newBuilder().setUserId(888).setJoinOrRemove(true).build().toByteArray();
        DartSide.call("optionBlackListAction", join).get();
        assertTrue(AccountBridgeTest.request("/add_black").contains("\"t_userid\":888"));
        Relation.BlackListResponse list = Relation.BlackListResponse.parseFrom((byte[]) DartSide.call("getBlackListUsers",
                Relation.BlackListRequest.newBuilder().build().toByteArray()).get());
        assertEquals(888, list.getBlackListList().get(0).getUserId());

        assertNull(AccountBridgeTest.request("/del_black"));
        byte[] remove = Relation.JoinBlackListRequest.newBuilder().setUserId(888).setJoinOrRemove(false).build().toByteArray();
        DartSide.call("optionBlackListAction", remove).get();
        assertNotNull(AccountBridgeTest.request("/del_black"));
    }
}
