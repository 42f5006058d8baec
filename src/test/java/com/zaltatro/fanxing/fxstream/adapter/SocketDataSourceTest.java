package com.zaltatro.fanxing.fxstream.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.Callback;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.SessionCore;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketDataSourceTest {

    private static byte[] bytesOf(IncomingPacket packet) {
        ByteBuffer payload = packet.getPayload().duplicate();
        payload.rewind();
        byte[] out = new byte[payload.remaining()];
        payload.get(out);
        return out;
    }

    private static void waitUntil(SessionCore session, boolean connected) throws InterruptedException {
        for (int i = 0; i < 200 && session.isConnected() != connected; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void stateSessionAnnouncesItselfHandsOnPacketsAndClosesWhenRefused() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            ServerConfig.HostAddress address = new ServerConfig.HostAddress();
            address.host = "localhost";
            address.port = server.getLocalPort();
            SessionCore session = new SocketDataSource(RuntimeEnvironment.getApplication())
                    .createSession(Collections.singletonList(address), 1);
            final BlockingQueue<IncomingPacket> received = new LinkedBlockingQueue<>();
            session.setCallback(new Callback<IncomingPacket>() {
                @Override
                public void onResult(IncomingPacket packet) {
                    received.add(packet);
                }
            });

            // stop() is the session's connect (RoomPushManager calls it when not connected)
            session.stop();
            try (Socket client = server.accept()) {
                client.setSoTimeout(10000);
                InputStream in = client.getInputStream();
                assertEquals(0, in.read());
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != '}') {
                    json.write(b);
                }
                json.write('}');
                JSONObject init = new JSONObject(json.toString("UTF-8"));
                assertEquals(5, init.getInt("platform"));
                assertEquals("1-2", init.getString("streamType"));
                assertEquals("V3", init.getString("pushVersion"));
                waitUntil(session, true);
                assertTrue(session.isConnected());

                OutputStream out = client.getOutputStream();
                out.write(new byte[]{0, 1, 7});
                out.flush();
                IncomingPacket accepted = received.poll(10, TimeUnit.SECONDS);
                assertNotNull(accepted);
                assertArrayEquals(new byte[]{0, 1, 7}, bytesOf(accepted));
                assertTrue(session.isConnected());

                // a first byte 0 without a 1 after it means the server refuses: the session closes,
                // and the packet still reaches the callback
                out.write(new byte[]{0, 0});
                out.flush();
                IncomingPacket refused = received.poll(10, TimeUnit.SECONDS);
                assertNotNull(refused);
                assertArrayEquals(new byte[]{0, 0}, bytesOf(refused));
                waitUntil(session, false);
                assertFalse(session.isConnected());
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void aNewSessionConnectsToTheFirstAddressFirst() throws Exception {
        try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            first.setSoTimeout(10000);
            List<ServerConfig.HostAddress> addresses = new ArrayList<>();
            for (ServerSocket server : new ServerSocket[]{first, second}) {
                ServerConfig.HostAddress address = new ServerConfig.HostAddress();
                address.host = "localhost";
                address.port = server.getLocalPort();
                addresses.add(address);
            }
            SessionCore session = new SocketDataSource(RuntimeEnvironment.getApplication())
                    .createSession(addresses, 1);

            session.stop();
            try (Socket client = first.accept()) {
                // the session's announcement starts with a zero byte
                assertEquals(0, client.getInputStream().read());
            } finally {
                session.pause();
            }
        }
    }
}
