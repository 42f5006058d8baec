/*
 * Runs the delegate side of the scan loop. It starts a DecodeThread and the camera preview, asks
 * for a preview frame to be delivered to the decode thread's handler, and asks for another frame
 * after each failed reply. Auto-focus is re-requested while decoding is under way. The state field
 * gates messages so that one result is handled and nothing restarts after quit().
 */
package com.zaltatro.android.qrcodescan.decode;

import android.os.Message;

import com.zaltatro.android.qrcodescan.scan.QRCodeScanDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.camera.HandlerCenter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;

public final class ScanHandler extends SafeHandler {
	WeakReference<QRCodeScanDelegate> delegateRef;
	DecodeThread decodeThread = null;
	// 0: 预览解码中, 1: 解码成功, 2: 已结束
	private int state;

	public ScanHandler(QRCodeScanDelegate delegate) {
		delegateRef = new WeakReference<QRCodeScanDelegate>(delegate);
		decodeThread = new DecodeThread(delegate);
		decodeThread.start();
		// State starts at 1 so that requestPreviewDecode's guard lets the first request through
		// and moves the state to 0.
		state = 1;
		HandlerCenter.getInstance().startPreview();
		requestPreviewDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		// The auto-focus callback re-arms itself only in state 0, so focusing stops after a
		// success or quit.
		if (msg.what == R.id.kg_qrcode_scan_auto_focus) {
			if (state == 0) {
				HandlerCenter.getInstance().requestAutoFocus(this, R.id.kg_qrcode_scan_auto_focus);
			}
		} else if (msg.what == R.id.kg_qrcode_scan_restart_preview) {
			requestPreviewDecode();
		} else if (msg.what == R.id.kg_qrcode_scan_decode_succeeded) {
			// Drops late duplicate results after the first success has been handled, and results after quit.
			if (state == 1 || state == 2) {
				return;
			}
			if (DebugLog.isDebug)
				DebugLog.print("KGRedDecodeDelegate", "handleDecode SUCCESS:" + msg.obj);
			state = 1;
			String decodeResult = (String) msg.obj;
			if (!"red_packet_vip"
					.equals(decodeResult)) {
				// The result "red_packet_vip" is handed over without showing the progress dialog.
				delegateRef.get().showProgressDialog();
			}
			delegateRef.get().handleDecode(decodeResult);
			// Clears any further success messages already queued behind this one.
			removeMessages(R.id.kg_qrcode_scan_decode_succeeded);
		} else if (msg.what == R.id.kg_qrcode_scan_decode_failed) {
			// A failure after quit is dropped. Otherwise the state returns to 0 and the next frame
			// is requested, which keeps the loop going.
			if (state == 2) {
				return;
			}
			state = 0;
			HandlerCenter.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.kg_qrcode_scan_decode);
		}
	}

	public void quit() {
		// State 2 makes later success, failure and restart messages no-ops, and the removals clear
		// those already queued.
		state = 2;
		HandlerCenter.getInstance().stopPreview();
		removeMessages(R.id.kg_qrcode_scan_decode_succeeded);
		removeMessages(R.id.kg_qrcode_scan_decode_failed);
		removeMessages(R.id.kg_qrcode_scan_decode);
		removeMessages(R.id.kg_qrcode_scan_auto_focus);
	}

	private void requestPreviewDecode() {
		// Acts only in state 1, that is at start or after a handled success. In state 0 or 2 a
		// restart request does nothing.
		if (state == 1) {
			state = 0;
			HandlerCenter.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.kg_qrcode_scan_decode);
			HandlerCenter.getInstance().requestAutoFocus(this, R.id.kg_qrcode_scan_auto_focus);
		}
	}
}
