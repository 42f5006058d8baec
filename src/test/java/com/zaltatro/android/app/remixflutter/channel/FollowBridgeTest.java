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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    @Test
    public void aFollowedUserIsListedAndRelationsAnswer() throws Exception {
        Map<String, String> answers = new HashMap<>();
        String page = "{\"status\":1,\"error_code\":0,\"data\":{\"total\":1,\"list_ver\":2,\"lists\":[%s]}}";
        answers.put("/follow_list", String.format(page, "{\"userid\":777,\"nickname\":\"Ann\",\"pic\":\"a.png\"}"));
        answers.put("/fans_list", String.format(page, "{\"userid\":555,\"nickname\":\"Cy\",\"pic\":\"c.png\"}"));
        answers.put("/get_status", "{\"status\":1,\"error_code\":0,\"data\":{\"relation\":3}}");
        answers.put("/get_userid_data", "{\"status\":1,\"error_code\":0,\"data\":{\"t_userid\":999,\"t_fans_total\":42}}");
        answers.put("/batch_get_musician_info", "{\"status\":1,\"errcode\":0,\"data\":[{\"userid\":999,"
                + "\"username\":\"Di\",\"avatar\":\"d.png\",\"is_mixes_musician\":true,\"singer_id\":5,"
                + "\"singer_name\":\"Di\",\"singer_avatar\":\"s.png\",\"singer_status\":1}]}");
        server = AccountBridgeTest.serve(answers);
        AppLaunch.start();
        List<Object> changes = DartSide.listenEvents("notifyFollowingChange");

        DartSide.call("follow", Relation.FollowRequest.newBuilder().setUserId(777).setFollow(true).build().toByteArray()).get();
        DartSide.await(() -> !changes.isEmpty());
        Relation.RelationUser ann = Relation.FollowingUserResponse.parseFrom((byte[]) DartSide.call("getFollowingUser",
                Relation.FollowingUserRequest.newBuilder().build().toByteArray()).get()).getMyList().getUserListList().get(0);
        assertEquals(777, ann.getUserId());
        assertEquals("Ann", ann.getNickName());
        assertEquals("a.png", ann.getIcon());

        assertEquals(Relation.RelationType.friend, Relation.checkRelationResponse.parseFrom((byte[]) DartSide.call(
                "checkFocusRelation", Relation.checkRelationRequest.newBuilder().setUserId(777).build().toByteArray()).get())
                .getRelationType());
        assertEquals("Cy", Relation.FollowerUserResponse.parseFrom((byte[]) DartSide.call("getFollowUser",
                Relation.FollowerUserRequest.newBuilder().build().toByteArray()).get()).getOtherList().getUserListList().get(0).getNickName());
        Relation.ArtistInfoResponse artist = Relation.ArtistInfoResponse.parseFrom((byte[]) DartSide.call("getArtistInfo",
                Relation.ArtistInfoRequest.newBuilder().setArtistId(5).build().toByteArray()).get());
        assertEquals(999, artist.getUserId());
        assertEquals(42, artist.getFollowerNum());
        Relation.AuthorIdentify author = Relation.CheckAuthorIdentityResponse.parseFrom((byte[]) DartSide.call("getAuthorIdentity",
                Relation.CheckAuthorIdentityRequest.newBuilder().setArtistIds("999").build().toByteArray()).get()).getIdentifyInfoList().get(0);
        assertEquals(1, author.getIsMixesMusician());
        assertEquals("Di", author.getSingerName());
    }
}
