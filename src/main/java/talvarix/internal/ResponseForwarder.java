/*
 * PushStatusCallback that relays push status reports across the IPC bridge; decoded results given
 * to onResult are dropped.
 */
package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class ResponseForwarder implements PushStatusCallback {
   final ProcessProxy proxy;
   final String callerIdent;

   public ResponseForwarder(ProcessProxy engine, String callerIdent) {
      this.proxy = engine;
      this.callerIdent = callerIdent;
   }

   @Override
   public final void onPushStatus(final int pid, final int instanceNo, final int seqNo, final int cmdId, final int resultCode, final int subCode, final byte[] payload) {
      this.proxy.executor.submit(new NamedTask() {
         @Override
         public final void execute() {
            Bundle b = new Bundle();
            b.putString("s.cia", ResponseForwarder.this.callerIdent);
            b.putInt("s.rt", 100);
            b.putInt("s.pid", pid);
            b.putInt("s.isn", instanceNo);
            b.putInt("s.sn", seqNo);
            b.putInt("s.cm", cmdId);
            b.putInt("s.rc", resultCode);
            b.putInt("s.drc", subCode);
            b.putByteArray("s.rpd", payload);
            ResponseForwarder.this.proxy.ipcBridge.sendNotify(b);
         }
      });
   }

   @Override
   public final void onResult(int cmdId, int resultCode, int subCode, ProtoMessage message) {
   }
}
