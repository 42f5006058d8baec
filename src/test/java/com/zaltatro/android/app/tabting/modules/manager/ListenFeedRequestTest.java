package com.zaltatro.android.app.tabting.modules.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.tabting.feed.model.GameCenterModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.modules.actions.ModuleActions;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.listener.QueueCallback;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.TabConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listen tab's feed, whose cards come back from one batched request. */
@RunWith(RobolectricTestRunner.class)
public class ListenFeedRequestTest {

    /** A card type that this version doesn't know, beside the game card, leaves the game card shown. */
    @Test
    public void anUnknownCardTypeLeavesTheOtherCardsShown() throws Exception {
        TabConfig.ModuleConfig.forceDefault = true;
        TabConfig.ModuleConfig.loadConfig();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String games = "{\\\"data\\\":{\\\"list\\\":[{\\\"game_id\\\":7,\\\"game_name\\\":\\\"Guess\\\"}]}}";
            byte[] reply = ("{\"status\":1,\"data\":{\"responses\":["
                    + "{\"module\":\"new_card\",\"status\":1,\"body\":\"{}\"},"
                    + "{\"module\":\"music_game\",\"status\":1,\"body\":\"" + games + "\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        List<List<TabModel>> delivered = new ArrayList<>();
        ModuleActions actions = new ModuleActions(new QueueCallback() {
            @Override
            public void notifyEvent(String event, Object extra) {
            }

            @Override
            public void onTracksRequested(List<TabModel> newQueue, PlayQueueState queueState) {
                delivered.add(newQueue);
            }

            @Override
            public void onTracksLoaded(List<TabModel> list) {
            }

            @Override
            public void onQueueRefreshed(int loadCount, LinkedHashMap<Integer, List<TabModel>> newQueue,
                                         LinkedHashMap<Integer, List<TabModel>> oldQueue) {
            }
        });
        try {
            List<QueueItem> games = Collections.singletonList(new QueueItem().setKey("o"));
            actions.loadData(new PlayQueueState().setMaxSize(1).setRetryCount(1)
                    .setRequestQueue(games).setHistoryQueue(games));
            DartSide.await(() -> !delivered.isEmpty());

            List<TabModel> cards = delivered.get(0);
            assertNotNull(cards);
            assertEquals(1, cards.size());
            assertTrue(cards.get(0) instanceof GameCenterModel);
            assertEquals("Guess", ((GameCenterModel) cards.get(0)).games.get(0).getGame_name());
        } finally {
            actions.release();
            System.clearProperty("remix.http.base");
            server.stop(0);
        }
    }

    /** The karaoke rooms card's request carries its sign and token, which the server checks. */
    @Test
    public void theKaraokeRoomsRequestIsSigned() throws Exception {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        UserPrefs.setLoginAccount("listener");
        TabConfig.ModuleConfig.forceDefault = true;
        TabConfig.ModuleConfig.loadConfig();
        JSONObject request = ModuleManager.getInstance().getModule("k_room")
                .buildJson(new PlayQueueState().setMaxSize(1).setRetryCount(1), false, null);

        String url = request.getString("url");
        Map<String, String> query = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertTrue(url, query.containsKey("sign") && !query.get("sign").isEmpty());
        assertTrue(url, query.containsKey("token") && !query.get("token").isEmpty());
    }
}
