/*
 * PushHandler that relays each push across the IPC bridge rather than producing a reply.
 */
package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class PushForwarder extends PushHandler {
   final ProcessProxy proxy;
   final String callerIdent;

   public PushForwarder(ProcessProxy proxy, String callerIdent) {
      this.proxy = proxy;
      this.callerIdent = callerIdent;
   }

   @Override
   public final Triple2<Long, Integer, byte[]> handlePush(final int seqNo, final long pushHeaderId, final int cmdId, final byte[] pushHeaderData) {
      this.proxy.executor.submit(new NamedTask() {
         @Override
         public final void execute() {
            Bundle b = new Bundle();
            b.putString("s.cia", PushForwarder.this.callerIdent);
            b.putInt("s.rt", 101);
            b.putInt("s.sn", seqNo);
            b.putInt("s.cm", cmdId);
            b.putLong("s.phid", pushHeaderId);
            b.putByteArray("s.phd", pushHeaderData);
            PushForwarder.this.proxy.ipcBridge.sendNotify(b);
         }
      });
      return null;
   }

   @Override
   public final Triple2<Long, Integer, ProtoMessage> handleRequest(long pushHeaderId, int cmdId, ProtoMessage message) {
      return null;
   }
}
