package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idlefish.flutterboost.c_2;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dart opens the app's sheets, menus and wheel pickers; the user's tap comes back as the call's answer. */
@RunWith(RobolectricTestRunner.class)
public class PageSheetsTest {
    /** The unique id of the Flutter page in front, as that page's Dart side knows it. */
    private String page;

    @Before
    public void start() throws Exception {
        AppLaunch.start();
        page = c_2.do__3().for__2().getContainer().getUniqueId();
    }

    @Test
    public void commonSheetShowsItsItemsAndAnswersTheTappedIndex() {
        Map<String, Object> args = new HashMap<>();
        args.put("list", new ArrayList<>(Arrays.asList("Reply", "Copy", "Report")));
        DartSide.Reply reply = DartSide.call("showCommonSheet", args);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("Reply", "Copy", "Report"), texts(sheet.getWindow().getDecorView(), new ArrayList<>()).subList(0, 3));
        tap(sheet, "Copy");
        assertEquals(1, ((Map) reply.get()).get("index"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void actionMenusAnswerTheTappedAction() {
        Object[][] menus = {
                {"showActivityCommentActionMenu", args("commentUserId", "10001"), "删除", 1},
                {"showOtherActivityActionMenu", args("commentUserId", "20002"), "举报", 0},
                {"showChatActionMenu", args("position", 1, "hasFollow", true), "取消关注", 2},
                {"musicicanPrivateChat", args(), "拉黑", 1},
                {"showSelfActivityActionMenu", args("isPrivate", true, "reviesStatus", true), "删除动态", 0},
                {"showSelfSpecialActionMenu", args(), "歌曲排序", 2},
                {"showMeMoreActionMenu", args("login", true, "artist", true), "我的音乐人主页", 2},
        };
        for (Object[] menu : menus) {
            DartSide.Reply reply = DartSide.call((String) menu[0], menu[1]);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue((String) menu[0], dialog.isShowing());
            tap(dialog, (String) menu[2]);
            assertEquals((String) menu[0], menu[3], reply.get());
            assertFalse(dialog.isShowing());
        }
        // Without the page's id no menu opens.
        Dialog last = ShadowDialog.getLatestDialog();
        DartSide.call("showChatActionMenu", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wheelPickersAnswerTheConfirmedChoice() {
        DartSide.Reply date = DartSide.call("showDatePickerSheet", args("currentSelectedDateStr", "1990-03-07"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.d0n).performClick();
        Map answer = (Map) date.get();
        assertEquals("select", answer.get("action"));
        assertEquals("1990-03-07", answer.get("data"));

        Map<String, Object> period = new HashMap<>();
        period.put("ranks", Arrays.asList(rank("2023", "52", "r1", 0), rank("2024", "1", "r2", 1), rank("2024", "2", "r3", 2)));
        period.put("defaultIndex", 2);
        DartSide.Reply rank = DartSide.call("showSearchRankSelectMenu", args("period", period));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.d0n).performClick();
        Map chosen = (Map) rank.get();
        assertEquals("r3", chosen.get("rankId"));
        assertEquals(2, chosen.get("index"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void barrageReportSendsTheTappedReasonAndToastsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> sent = new ArrayList<>();
        server.createContext("/v1/barrage/report", exchange -> {
            sent.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            DartSide.call("showBarrageReprotMenu", args("barrageId", 77, "mixSongId", 9001L));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog reasons = ShadowDialog.getLatestDialog();
            assertTrue(reasons.isShowing());
            tap(reasons, "垃圾广告");
            DartSide.await(() -> "举报成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            JSONObject report = new JSONObject(sent.get(0));
            assertEquals(77, report.getInt("barrage_id"));
            assertEquals("垃圾广告", report.getString("reason"));
            assertEquals(9001L, report.getLong("mixsongid"));
        } finally {
            System.clearProperty("remix.http.base");
            server.stop(0);
        }
    }

    @Test
    public void barrageReportMenuOpensForASongIdThatFitsAnInt() {
        // Flutter's codec hands a song id that fits in 32 bits over as an Integer
        DartSide.call("showBarrageReprotMenu", args("barrageId", 77, "mixSongId", 9001));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page's id and the given pairs. */
    private Map<String, Object> args(Object... pairs) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqueId", page);
        for (int i = 0; i < pairs.length; i += 2) {
            args.put((String) pairs[i], pairs[i + 1]);
        }
        return args;
    }

    private static Map<String, Object> rank(String year, String period, String rankId, int index) {
        Map<String, Object> rank = new HashMap<>();
        rank.put("year", year);
        rank.put("periodIndex", period);
        rank.put("publishtime", year + "-" + period);
        rank.put("rankId", rankId);
        rank.put("index", index);
        return rank;
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Taps the row that shows the text, as the user's finger would. */
    static void tap(Dialog dialog, String text) {
        View row = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
