/*
 * Maps IOuterSharkInterface calls onto one Handler.Callback. Each method packs its arguments into
 * a Message with a fixed what code and calls handleMessage synchronously on the calling thread.
 * Scalars travel in arg1 and arg2. Richer arguments go in obj, either as a JSONObject or as the
 * callback object itself. Getters read their answer from the obj the callback writes back. Each
 * method catches any Throwable and logs a stack dump, so failures appear only as null results or
 * silent no-ops.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.Message;

import dualsim.common.IOuterSharkInterface;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class HandlerSharkBridge implements IOuterSharkInterface {

  private Handler.Callback handler;

  static {
    SdkLoadIndicator_58.trigger();
  }

  public HandlerSharkBridge(Handler.Callback handler) {
    this.handler = handler;
  }

  /**
   * The Message goes straight to the callback, not through a Looper.
   */
  private static Message newMessage(int what, int arg1, int arg2, Object obj) {
    Message message = new Message();
    message.what = what;
    message.arg1 = arg1;
    message.arg2 = arg2;
    message.obj = obj;
    return message;
  }

  @Override
  public final String getGuid() {
    try {
      // what 1 asks for the guid, and getVid uses what 2 the same way. The callback must replace
      // obj with a String. Otherwise null is returned, or the failed cast lands in the catch.
      Message message = newMessage(1, 0, 0, null);
      handler.handleMessage(message);
      return (String) message.obj;
    } catch (Throwable t) {
      Logger.dumpStack();
    }
    return null;
  }

  @Override
  public final String getVid() {
    try {
      Message message = newMessage(2, 0, 0, null);
      handler.handleMessage(message);
      return (String) message.obj;
    } catch (Throwable t) {
      Logger.dumpStack();
    }
    return null;
  }

  @Override
  public final void pullConch(int cmdId) {
    try {
      // cmdId travels in arg1, and obj stays null.
      Message message = newMessage(10, cmdId, 0, null);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void registerConchPush(int cmdId, IConchPushListener callback) {
    try {
      // The listener object travels in obj, with cmdId in arg1.
      Message message = newMessage(7, cmdId, 0, callback);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void registerSharkPush(int count, int flag, ISharkPushListenerPro callback) {
    try {
      // count goes in arg1 and flag goes in arg2.
      Message message = newMessage(4, count, flag, callback);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void reportConchResult(
      long taskId, long taskSeqno, int cmdId, int conchSeqno, int localResult, int remoteResult)
  {
    try {
      // localResult and remoteResult are stored under the keys phase and result, so the receiver
      // must read those names.
      JSONObject request = new JSONObject();
      request.put("taskId", taskId);
      request.put("taskSeqno", taskSeqno);
      request.put("cmdId", cmdId);
      request.put("conchSeqno", conchSeqno);
      request.put("phase", localResult);
      request.put("result", remoteResult);
      Message message = newMessage(9, 0, 0, request);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void sendShark(int cmdId, byte[] body, int phase, ISharkCallBackPro callback) {
    try {
      // The body and callback share one JSONObject with the scalar fields. Both sendShark
      // overloads use what 3.
      JSONObject request = new JSONObject();
      request.put("cmdId", cmdId);
      request.put("req", body);
      request.put("flag", phase);
      request.put("callback", callback);
      Message message = newMessage(3, 0, 0, request);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void sendShark(int cmdId, byte[] body, int phase, ISharkCallBackPro callback, long timeout) {
    try {
      JSONObject request = new JSONObject();
      request.put("cmdId", cmdId);
      request.put("req", body);
      request.put("flag", phase);
      request.put("callback", callback);
      // This is the only difference from the overload above: the timeout is added under
      // timeoutMillis.
      request.put("timeoutMillis", timeout);
      Message message = newMessage(3, 0, 0, request);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void sendSharkPushResult(int seqNo, long reqId, int cmdId, byte[] body) {
    try {
      JSONObject request = new JSONObject();
      // what 6 carries the push sequence number and push id under scSashimiSeqNo and pushId.
      request.put("scSashimiSeqNo", seqNo);
      request.put("pushId", reqId);
      request.put("cmdId", cmdId);
      request.put("pushResult", body);
      Message message = newMessage(6, 0, 0, request);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void unRegisterConchPush(int cmdId) {
    try {
      // what 8 removes the conch push registration, with cmdId in arg1.
      Message message = newMessage(8, cmdId, 0, null);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }

  @Override
  public final void unregisterSharkPush(int cmdId) {
    try {
      // what 5 removes the shark push registration, with cmdId in arg1.
      Message message = newMessage(5, cmdId, 0, null);
      handler.handleMessage(message);
    } catch (Throwable t) {
      Logger.dumpStack();
    }
  }
}
