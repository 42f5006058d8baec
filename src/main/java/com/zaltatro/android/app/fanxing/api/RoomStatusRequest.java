/*
 * Asks the room status service about one room. requestRoomStatus switches the inherited
 * HttpRequest to GET and adds roomId as a parameter. It then sends the request under the
 * ROOM_STATUS config key with a fixed address and passes the reply to the caller's DataCallback as
 * a String.
 */
package com.zaltatro.android.app.fanxing.api;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class RoomStatusRequest extends HttpRequest {
   public RoomStatusRequest(Context context) {
      super(context);
   }

   public void requestRoomStatus(int roomId, DataCallback<String> callback) {
      ConfigKey configKey = FanxingKeys.ROOM_STATUS;
      this.setGetMethod(true);
      this.put("roomId", roomId);
      super.request(configKey, "http://service1.live.music.example/roomcen/room/roomStatus", callback);
   }
}
