/*
 * Drives a binary control session to a list of server addresses, sends time and room-id requests,
 * and decodes replies for a listener. The constructor opens a SessionWrapper and routes every
 * incoming packet to onMessage. With a null or empty address list nothing is set up, so every send
 * method returns early. Each request goes out as two packets: the payload, then the single end
 * byte 5. Replies are dispatched on their first byte: 0, 1 and 5 carry a flag, 2 carries room
 * states and 6 carries a JSON array of stream entries.
 */
package com.zaltatro.fanxing.allinone.base.fastream.session.control;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.net.request.OutgoingPacket;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamControl {
    /**
     * Seconds a received room state stays valid; onMessage adds it to the current time in
     * milliseconds, so 30 gives now plus 30000.
     */
    private int timeoutSeconds;
    private Session session;
    /**
     * Stays null when the constructor returns early, as does session.
     */
    private ControlListener listener;

    public StreamControl(ServiceProvider provider, List<ServerConfig.HostAddress> addresses,
                         int configuredChannel, int timeoutSeconds, ControlListener listener) {
        // Returning here leaves session null, so stop, pause and isConnected act as no-ops or
        // false.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        // A configured channel of 0 means the default 3, while any other value, such as 2, is used
        // as given.
        int channel = configuredChannel == 0 ? 3 : configuredChannel;
        this.session = new SessionWrapper(provider, addresses, channel);
        this.session.setCallback(new Callback<IncomingPacket>() {
            @Override
            public void onResult(IncomingPacket incomingPacket) {
                onMessage(incomingPacket);
            }
        });
        this.listener = listener;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * 结束连接
     */
    public void stop() {
        if (this.session != null) {
            this.session.stop();
        }
    }

    /**
     * 暂停连接
     */
    public void pause() {
        if (this.session != null) {
            this.session.pause();
        }
    }

    /**
     * False both before any session exists and while the session reports it is disconnected.
     */
    public boolean isConnected() {
        return this.session != null && this.session.isConnected();
    }

    public void sendTime(long currentTime) {
        if (session == null || !session.isConnected()) {
            return;
        }
        // 13 bytes: type byte 1, a big-endian int count of 1 and the 8-byte time.
        ByteBuffer buffer = ByteBuffer.allocate(1 + 4 + 8);
        buffer.put((byte) (1));
        buffer.putInt(1);
        buffer.putLong(currentTime);
        OutgoingPacket p = new OutgoingPacket(buffer);
        session.send(p);
        //发送消息结束码
        sendEnd();
    }

    /**
     * Uses the same layout as sendTime, except that the count is the list size and each id is
     * widened to an 8-byte long. Two ids give 1 + 4 + 16 = 21 bytes.
     */
    public void sendIdList(List<Integer> roomIds) {
        if (session == null || !session.isConnected()) {
            return;
        }
        // An empty list sends nothing, not even the end marker.
        if (roomIds == null || roomIds.isEmpty()) {
            return;
        }
        int length = roomIds.size();
        ByteBuffer buffer = ByteBuffer.allocate(1 + 4 + 8 * length);

        buffer.put((byte) (1));
        buffer.putInt(length);
        for (int i = 0; i < length; i++) {
            buffer.putLong(roomIds.get(i).intValue());
        }

        OutgoingPacket p = new OutgoingPacket(buffer);
        session.send(p);
        //发送消息结束码
        sendEnd();
    }

    /**
     * Sends one byte of value 5. It has no null check of its own, so callers must already have
     * checked session.
     */
    private void sendEnd() {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        int fmt = 5 << 0;
        buffer.put((byte) (fmt & 0xFF));

        OutgoingPacket p = new OutgoingPacket(buffer);
        session.send(p);
    }

    private void onMessage(IncomingPacket incomingPacket) {
        ByteBuffer buffer = incomingPacket.getPayload();
        // Rewinding makes decoding start at the first byte, wherever the buffer's position was
        // left.
        buffer.rewind();
        if (buffer.remaining() == 0) {
            return;
        }
        // The type byte is sign-extended, so a value such as 0x80 becomes -128 and matches no
        // case.
        int type = buffer.get();
        switch (type) {
            case 0:
            case 1:
            case 5:
                if (buffer.remaining() > 0) {
                    byte b = buffer.get();
                    // The flag is true only when the next byte is exactly 1; if that byte is
                    // missing, no callback is made.
                    this.listener.onControl((byte) type, (b == 1) ? true : false);
                }
                break;
            case 2:{
                try {
                    // The count is read only when at least 4 bytes remain; otherwise it is 0 and
                    // an empty list is still reported.
                    int roomSize = buffer.remaining() > 3 ? buffer.getInt() : 0;
                    List<RoomState> states = new ArrayList<RoomState>();
                    for (int i = 0; i < roomSize; i++) {
                        // Each entry needs at least 9 bytes (an 8-byte room id and a status byte).
                        // A short tail is skipped, so a count of 3 over 18 bytes yields two
                        // states.
                        if (buffer.remaining() > 8) { // roomId + status
                            RoomState roomState = RoomState.obtain();
                            roomState.roomId = buffer.getLong();
                            roomState.status = buffer.get();
                            roomState.setExpireTime(timeoutSeconds * 1000 + System.currentTimeMillis());
                            states.add(roomState);
                        }
                    }

                    // If the listener or the decoding throws, the exception is printed and
                    // swallowed.
                    this.listener.onRecords(states);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 6: {
                // Case 6 reads the whole backing array from index 1 to its end, skipping the type
                // byte, instead of using the buffer's position. A buffer without an accessible
                // array is ignored.
                byte[] data = buffer.hasArray() ? buffer.array() : null;
                if (data != null && data.length > 1) { // message type + body
                    try {
                        String json = new String(data, 1, data.length - 1, "UTF-8");
                        JSONArray array = new JSONArray(json);
                        int size = array.length();
                        List<StreamInfo2> streams2 = new ArrayList<StreamInfo2>(size);
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.optJSONObject(i);
                            StreamInfo2 streamInfo2 = null;
                            // An entry that fails to parse or yields null is dropped, and the
                            // remaining entries are still delivered.
                            try {
                                streamInfo2 = StreamInfo2.parse(object);
                            } catch (Exception e) {
                            }

                            if (streamInfo2 != null) {
                                streams2.add(streamInfo2);
                                // The entry's age is in seconds; multiplying by 1000L keeps the
                                // expiry calculation in long.
                                streamInfo2.setExpireTime(streamInfo2.getAge() * 1000L + System.currentTimeMillis());
                            }
                        }

                        // Bad encoding or malformed JSON skips this call, so the listener hears
                        // nothing for that packet.
                        this.listener.onEntries(streams2);
                    } catch (UnsupportedEncodingException e) {
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * onControl receives types 0, 1 and 5, onRecords receives type 2 and onEntries receives type
     * 6.
     */
    public interface ControlListener{
        void onControl(byte command, boolean flag);
        void onEntries(List<StreamInfo2> entries);
        void onRecords(List<RoomState> streams2);
    }
}
