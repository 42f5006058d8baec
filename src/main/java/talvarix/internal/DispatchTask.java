/*
 * Runs one incoming push or request against the handler registered for it and, when the handler
 * returns a result, queues that result as an outgoing request on the ProcessProxy. A PushHandler
 * receives the raw bytes. Any other handler is cast to RequestHandlerAdapter and gets the bytes
 * decoded with the pair's first element as template. The reply is added to pendingRequests under
 * the proxy lock, and work-handler message 1 then moves it into a send batch. A null result queues
 * nothing.
 */
package talvarix.internal;

import android.util.Pair;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class DispatchTask extends NamedTask {
   final ProcessProxy proxy;
   final Pair handlerPair;
   final int seqNo;
   final long pushHeaderId;
   final int cmdId;
   final byte[] pushHeaderData;

   public DispatchTask(ProcessProxy proxy, Pair pair, int seqNo, long pushHeaderId, int cmdId, byte[] pushHeaderData) {
      this.proxy = proxy;
      this.handlerPair = pair;
      this.seqNo = seqNo;
      this.pushHeaderId = pushHeaderId;
      this.cmdId = cmdId;
      this.pushHeaderData = pushHeaderData;
   }

   @Override
   public final void execute() {
      ProtoMessage requestMessage;
      if (this.handlerPair.second instanceof PushHandler) {
         Triple2 pushResult = ((PushHandler)this.handlerPair.second).handlePush(this.seqNo, this.pushHeaderId, this.cmdId, this.pushHeaderData);
         if (pushResult != null) {
            // The reply carries the handler's bytes as requestBytes, with no callback and a
            // timeoutMs of -1, so PendingBatchTask falls back to its 605000 ms window and timer
            // for it.
            ProcessProxy.PendingRequest requestToSend = this.proxy.new PendingRequest(this.proxy.idGenerator.next(), this.seqNo, this.pushHeaderId, -1L, (Integer)pushResult.second, (ProtoMessage)null, (byte[])pushResult.third, (ProtoMessage)null, 1073741824, (ResponseCallback)null, -1L, 0L);
            synchronized(this.proxy.lock) {
               this.proxy.pendingRequests.add(requestToSend);
            }

            this.proxy.workHandler.sendEmptyMessage(1);
         }
      } else {
         requestMessage = ByteCodec.decode(this.pushHeaderData, (ProtoMessage)this.handlerPair.first);
         Triple2 dispatchResult = ((RequestHandlerAdapter)this.handlerPair.second).handleRequest(this.pushHeaderId, this.cmdId, requestMessage);
         if (dispatchResult != null) {
            ProcessProxy.PendingRequest requestToSend = this.proxy.new PendingRequest(this.proxy.idGenerator.next(), this.seqNo, this.pushHeaderId, -1L, (Integer)dispatchResult.second, (ProtoMessage)dispatchResult.third, (byte[])null, (ProtoMessage)null, 1073741824, (ResponseCallback)null, -1L, 0L);
            synchronized(this.proxy.lock) {
               this.proxy.pendingRequests.add(requestToSend);
            }

            this.proxy.workHandler.sendEmptyMessage(1);
         }
      }

   }
}
