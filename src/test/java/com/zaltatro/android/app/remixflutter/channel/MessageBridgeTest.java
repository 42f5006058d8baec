package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.channel.proto.Events;
import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message the app gets reaches Dart's sinks. */
@RunWith(RobolectricTestRunner.class)
public class MessageBridgeTest {

    @Test
    public void aClickedPushMessageReachesTheCommonSink() throws Exception {
        AppLaunch.start();
        List<Object> events = DartSide.listen("mixes.kugou.channel/common");
        DartSide.call("HomePageInitStatus", null); // Dart's home page is up: the app may send at once
        // Android's part: the user taps the push notice, which opens the main screen with the message
        KGPushMessage push = new KGPushMessage();
        push.content = "{\"tag\":\"special\",\"msgid\":\"42\",\"uid\":7,\"addtime\":100,"
                + "\"message\":{\"msgtype\":1,\"alert\":\"New song out\"}}";
        Robolectric.buildActivity(MediaActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
                .putExtra("kgPushMessage", push)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DartSide.await(() -> !events.isEmpty());

        Events.CommonEvent event = Events.CommonEvent.parseFrom((byte[]) events.get(events.size() - 1));
        Message.MessageInfo message = Events.PushMessageClickEvent.parseFrom(event.getEvent().getValue().toByteArray()).getMessage();
        assertEquals(42, message.getId());
        assertEquals("system", message.getTabId());
        assertEquals("New song out", message.getChatMessage().getContent());
    }

    @Test
    public void aMessageTheAppReceivesReachesTheMessageSink() throws Exception {
        AppLaunch.start();
        List<Object> messages = DartSide.listen("mixes.kugou.channel/message");
        // the push SDK's part: a message-center message arrives and is handed to the app's runtime
        KGPushMessage push = new KGPushMessage();
        push.messageType = 2;
        push.content = "{\"tag\":\"fans\",\"msgid\":43,\"uid\":7,\"addtime\":100,"
                + "\"message\":{\"msgtype\":1,\"nickname\":\"Ann\",\"uid\":7}}";
        KGPushAgent.get().getRuntime().onReceiveMessage(RuntimeEnvironment.getApplication(), push, false);
        DartSide.await(() -> !messages.isEmpty());

        Message.MessageInfo message = Message.MessageInfo.parseFrom((byte[]) messages.get(0));
        assertEquals(43, message.getId());
        assertEquals("fans", message.getTabId());
        assertEquals("Ann", message.getFollowMessage().getFanNotifyMessage().getUserName());
        assertEquals(7, message.getFollowMessage().getFanNotifyMessage().getUserId());
    }

    @Test
    public void aCommentOnTheUsersActivityReachesTheMessageSinkWithItsText() throws Exception {
        AppLaunch.start();
        List<Object> messages = DartSide.listen("mixes.kugou.channel/message");
        // the push SDK's part: someone comments on the user's activity
        KGPushMessage push = new KGPushMessage();
        push.messageType = 2;
        push.content = "{\"tag\":\"comments\",\"msgid\":44,\"uid\":7,\"addtime\":100,"
                + "\"message\":{\"msgtype\":1,\"code\":\"67a7b32b9c5230cd2ef08f88a4225585\",\"user_name\":\"Ann\","
                + "\"user_id\":7,\"origin_content\":\"My playlist\",\"alert\":\"Lovely songs\"}}";
        KGPushAgent.get().getRuntime().onReceiveMessage(RuntimeEnvironment.getApplication(), push, false);
        DartSide.await(() -> !messages.isEmpty());

        Message.ActCommentMessage comment = Message.MessageInfo.parseFrom((byte[]) messages.get(0))
                .getCommentMessage().getActCommentMessage();
        assertEquals("Ann", comment.getUserName());
        assertEquals("My playlist", comment.getObjectContent());
        assertEquals("Lovely songs", comment.getContent());
    }
}
