/*
 * Pulls conch batches for a command id, queues their packets for listeners through the inherited
 * enqueue, and sends receipts and results back. pullConch sends command 11. In its callback,
 * handleCacheResponse records the pull time, enqueues every packet of the batches that have items,
 * and turns each batch without items into a flag-3 Stats record; those records are then sent as
 * command 13. fetch applies the same split to incoming messages with command id 10010.
 * reportResult appends to pendingConch under lock, and flushPending's posted task drains that list
 * and sends it as command 21.
 */
package talvarix.internal;

import dualsim.common.Triple;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ConchRequester extends ConchServiceBase implements TripleFetcher {
  /**
   * Results waiting to be sent as command 21. They are guarded by lock, added by reportResult and
   * drained by the task flushPending posts, which puts them back at the front if the send throws.
   */
  private List<ConchReportRequest> pendingConch = new ArrayList<ConchReportRequest>();

  /**
   * Zero-length array used only as the monitor for pendingConch and for the enqueue loop in
   * handleCacheResponse.
   */
  private byte[] lock = new byte[0];

  static {
    SdkLoadIndicator_58.trigger();
  }

  /**
   * Registers this object, as a TripleFetcher, with a ConchRespBody prototype on the connection
   * handler; when the registry has no ConnectionHandler, nothing is registered.
   */
  public ConchRequester() {
    ConnectionHandler connectionHandler = ServiceRegistry.get(ConnectionHandler.class);
    if (connectionHandler != null) {
      connectionHandler.registerRequestHandler(new ConchRespBody(), this);
    }
  }

  /**
   * Turns a pull response into receipts. Returns null when the response or its batch list is null
   * or empty, or on any error. For example, two batches, one with three packets and one empty,
   * give three enqueued packets and a container holding one record.
   */
  private ItemContainer handleCacheResponse(final int cmdId, ProtoMessage respBody) {
    try {
      PrefsProvider prefsProvider = ServiceRegistry.get(PrefsProvider.class);
      // Key is the prefix plus the command id, so command 5 writes sp_c_lpt5. Failures here are
      // swallowed so they never stop the response from being processed.
      prefsProvider.getPrefs().putLong("sp_c_lpt".concat(String.valueOf(cmdId)), System.currentTimeMillis());
    } catch (Throwable e) {}

    try {
      if (respBody != null && ((ConchRespBody) respBody).batches != null && ((ConchRespBody) respBody).batches.size() != 0) {
        ItemContainer itemContainer = new ItemContainer();
        itemContainer.items = new ArrayList<Stats>();
        for (SimEventBatch batch : ((ConchRespBody) respBody).batches) {
          if (batch.items != null && batch.items.size() != 0) {
            synchronized (this.lock) {
              for (final DataPacket packet : batch.items) {
                PendingConch pendingConch = new PendingConch(batch.startTime, batch.endTime, packet);
                enqueue(packet.type, pendingConch);
              }
              // Skips the record step below, so a batch with packets adds no Stats entry of its
              // own.
              continue;
            }
          }
          Stats stats = newRecord(batch.startTime, batch.endTime, null, 3);
          itemContainer.items.add(stats);
        }
        return itemContainer;
      }
    } catch (Throwable tr) {
      tr.printStackTrace();
    }
    return null;
  }

  /**
   * Only posts the send to HandlerThread2; with no such thread registered, the results stay queued
   * until a later call.
   */
  private synchronized void flushPending() {
    HandlerThread2 handlerThread2 = ServiceRegistry.get(HandlerThread2.class);
    if (handlerThread2 == null) {
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        ItemListMessage itemListMessage = null;
        try {
          synchronized (lock) {
            if (pendingConch.size() > 0) {
              itemListMessage = new ItemListMessage();
              // Copies and clears under the lock, so results reported while the send runs wait for
              // the next flush instead of going into this message.
              itemListMessage.items = new ArrayList(pendingConch);
              pendingConch.clear();
            }
          }
          if (itemListMessage != null && itemListMessage.items != null) {
            final ConnectionHandler handler = ServiceRegistry.get(ConnectionHandler.class);
            handler.send(
                21, itemListMessage, new IntMessage(), 2, null
            );
          }
        } catch (Throwable e) {
          // On failure the drained items are reinserted at index 0, 1, 2 and so on, so they come
          // before anything added meanwhile and keep their order.
          if (itemListMessage != null && itemListMessage.items != null) {
            synchronized (lock) {
              int i = 0;
              for (Object item : itemListMessage.items) {
                pendingConch.add(i++, (ConchReportRequest) item);
              }
            }
          }
        }
      }
    };
    handlerThread2.post(runnable, "conchRet");
  }

  /**
   * Only command id 10010 with a non-null body is handled, split as in handleCacheResponse but
   * without the lock and without storing the pull time. Returns seqNo and cmdId with the receipt
   * container, or null for other commands, an empty batch list or any error.
   */
  @Override
  public final Triple<Long, Integer, ProtoMessage> fetch(long seqNo, int cmdId, ProtoMessage request) {
    try {
      ItemContainer itemContainer = null;
      if (cmdId != 10010 || request == null) {
        return null;
      }
      List<SimEventBatch> batches = ((ConchRespBody) request).batches;
      if (batches != null && batches.size() != 0) {
        itemContainer = new ItemContainer();
        itemContainer.items = new ArrayList();
        for (SimEventBatch batch : batches) {
          if (batch.items != null && batch.items.size() != 0) {
            for (final DataPacket packet : batch.items) {
              PendingConch pendingConch = new PendingConch(
                  batch.startTime, batch.endTime, packet);
              enqueue(packet.type, pendingConch);
            }
          } else {
            Stats stats = newRecord(batch.startTime, batch.endTime, null, 3);
            itemContainer.items.add(stats);
          }
        }
        if (itemContainer == null) {
          return null;
        }
        Triple2<Long, Integer, Object> triple2 = new Triple2<Long, Integer, Object>(
            seqNo, cmdId, itemContainer);
        // Copies the Triple2 fields into the Triple type the interface returns, casting the
        // container to ProtoMessage.
        return new Triple<Long, Integer, ProtoMessage>(
            triple2.first, triple2.second, (ProtoMessage) triple2.third);
      } else {
        return null;
      }
    } catch (Throwable e) {
      Logger.dumpStack();
      return null;
    }
  }

  @Override
  public final void pullConch(final int cmdId) {
    // RequestGate decides whether this command may be pulled now; if it refuses, no request is
    // sent.
    if (!RequestGate.allow(cmdId)) {
      return;
    }
    PairInt request = new PairInt();
    request.second = cmdId;
    ConnectionHandler handler = ServiceRegistry.get(ConnectionHandler.class);
    if (handler == null) {
      return;
    }
    // Command 11 carries the command id in request.second, and the reply is parsed into a
    // ConchRespBody for the callback.
    handler.send(
        11,
        request,
        new ConchRespBody(),
        2,
        new IntCallback() {
          @Override
          public final void onResult(int seqNo, int result, int requestType, ProtoMessage response) {
            try {
              // The response is processed even when result is nonzero, so its packets are still
              // enqueued and the pull time stored; only the receipt send below depends on result
              // being 0.
              ItemContainer itemContainer = handleCacheResponse(cmdId, response);
              if (result != 0) {
                // nothing to do
              } else if (itemContainer != null && itemContainer.items != null &&
                  itemContainer.items.size() != 0) {
                ConnectionHandler connectionHandler = ServiceRegistry.get(ConnectionHandler.class);
                connectionHandler.send(
                    13,
                    itemContainer,
                    new SimpleIntMessage(),
                    2,
                    null
                );
              }
            } catch (Throwable e) {
              Logger.log("ConchService", e.getMessage());
            }
          }
        }
    );
  }

  /**
   * Queues one result and schedules a flush. flags picks the field that receives extra: 1 sets
   * conchType, 2 sets errorCode, and any other value sets channel. For example, flags 2 with extra
   * 7 gives errorCode 7.
   */
  @Override
  public final void reportResult(
      long taskId, long taskSeqno, int retryCount, int resultCode, int flags, int extra) {
    ConchReportRequest request = new ConchReportRequest();
    request.uin = taskId;
    request.sessionId = taskSeqno;
    request.retryCount = retryCount;
    request.resultCode = resultCode;
    request.flags = flags;
    if (flags != 1) {
      if (flags != 2) {
        request.channel = extra;
      } else {
        request.errorCode = extra;
      }
    } else {
      request.conchType = extra;
    }
    synchronized (lock) {
      pendingConch.add(request);
    }
    flushPending();
  }
}
