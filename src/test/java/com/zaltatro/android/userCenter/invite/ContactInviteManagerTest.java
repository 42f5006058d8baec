package com.zaltatro.android.userCenter.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.contact.LocalContactDao;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invite page's contact sync uploads the phone's address book and keeps what the server took. */
@RunWith(RobolectricTestRunner.class)
public class ContactInviteManagerTest {
    private static final String BASE = "remix.http.base";
    private HttpServer server;

    /** The phone's address book, as Android's contacts provider answers a query for phone numbers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "An", "138 0000 0001", "An"});
            cursor.addRow(new Object[]{2L, "Bo", "+86 138-0000-0002", "Bo"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stop() {
        System.clearProperty(BASE);
        if (server != null) {
            server.stop(0);
        }
    }

    /** The server takes both numbers of the batch and says so with its count. */
    @Test
    public void aBatchOfTwoNumbersThatTheServerTakesIsKept() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sing7/json/v2/user/addr_list_add", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "{\"error_code\":0,\"data\":{\"success\":2}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(BASE, "http://127.0.0.1:" + server.getAddress().getPort());
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);

        ContactInviteManager.getInstance().uploadContacts();
        for (int i = 0; i < 100 && ContactInviteManager.getInstance().getStatus() == 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ContactInvitePrefs.getInstance().isFullUploaded(10001));
        assertEquals(2, LocalContactDao.queryAll().size());
    }
}
