package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.ProviderRouter;
import com.zaltatro.common.database.game.GameProvider;
import com.zaltatro.common.environment.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat settings' do-not-disturb switch, on a device where two accounts chat with the same player. */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgDaoTest {

    @Test
    public void doNotDisturbLeavesTheOtherAccountsConversation() {
        Robolectric.setupContentProvider(ProviderRouter.class, DatabaseContract.AUTHORITY);
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues other = new ContentValues();
        other.put("tuid", 30003);
        other.put("my_uid", 20002);
        other.put("unread", 3);
        resolver.insert(GameProvider.URI_MSGLIST_STATE, other);

        ChatMsgDao.enableDoNotDisturb("30003");

        Cursor cursor = resolver.query(GameProvider.URI_MSGLIST_STATE, null,
                "tuid=? AND my_uid=? AND disturb=0 AND unread=3", new String[]{"30003", "20002"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
