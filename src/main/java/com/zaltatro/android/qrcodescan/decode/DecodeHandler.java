/*
 * Decodes one camera preview frame per message and sends the outcome to the delegate's handler. A
 * decode message carries the frame bytes, with width in arg1 and height in arg2. The frame is
 * rotated, then decoded by ZBar when ZbarManager.isAvailable() is true, or otherwise by a ZXing
 * reader limited to QR codes. A null result is handed to the red decoder before failure is
 * reported. The delegate is held weakly, so once it is collected a frame is dropped with no reply.
 */
package com.zaltatro.android.qrcodescan.decode;

import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zaltatro.android.qrcodescan.red.RedDecodeDelegate;
import com.zaltatro.android.qrcodescan.scan.QRCodeScanDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zbar.lib.ZbarManager;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

final class DecodeHandler extends SafeHandler {
	WeakReference<QRCodeScanDelegate> delegateRef;
	MultiFormatReader reader = null;
	RedDecodeDelegate fallbackDecoder;

	DecodeHandler(QRCodeScanDelegate delegate) {
		delegateRef = new WeakReference<QRCodeScanDelegate>(delegate);
		fallbackDecoder = new RedDecodeDelegate(delegate);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.kg_qrcode_scan_decode) {
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.kg_qrcode_scan_quit) {
			// Stops the looper of the thread running this handler, so no further frames are
			// processed.
			Looper.myLooper().quit();
		}
	}

	private void decodeFrame(byte[] data, int width, int height) {
		if (delegateRef == null) {
			return;
		}

		QRCodeScanDelegate delegate = delegateRef.get();

		if (delegate == null) {
			return;
		}

		delegate.onPreview();

		// An empty frame still gets a failed reply; otherwise the receiver would wait for a result
		// that never comes.
		if (data == null || data.length == 0) {
			if (delegate.getHandler() != null) {
				delegate.getHandler().sendEmptyMessage(
						R.id.kg_qrcode_scan_decode_failed);
			}
			return;
		}
		// Rotates the first width*height bytes a quarter turn, so the output is height pixels wide
		// and width rows tall. With width 4 and height 2, source pixel x=1,y=0 (index 1) lands at
		// 1*2+2-0-1 = 3. Bytes past width*height stay zero, and data must hold at least
		// width*height bytes.
		byte[] arrayOfByte = new byte[data.length];
		// 这里需要将获取的data翻转一下，因为相机默认拿的的横屏的数据
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				arrayOfByte[x * height + height - y - 1] = data[x + y * width];
		}
		Result rawResult = null;
		String decodeResult = null;
		if (ZbarManager.isAvailable()) {
			ZbarManager zbarManager = new ZbarManager();
			// Height and width are passed swapped to match the rotated buffer, and the delegate's
			// crop rectangle is applied to that rotated buffer.
			decodeResult = zbarManager.decode(arrayOfByte, height, width, true,
					delegate.getX(), delegate.getY(), delegate.getCropWidth(),
					delegate.getCropHeight());
		} else {
			// The reader and its hints (QR only, UTF-8, try harder) are built once on the first
			// ZXing frame and reused for later frames.
			if (reader == null) {
				reader = new MultiFormatReader();
				Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
				hints.put(DecodeHintType.POSSIBLE_FORMATS,
						EnumSet.of(BarcodeFormat.QR_CODE));
				hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
				hints.put(DecodeHintType.TRY_HARDER, Boolean.valueOf(true));
				reader.setHints(hints);
			}
			PlanarYUVLuminanceSource localPlanarYUVLuminanceSource = new PlanarYUVLuminanceSource(
					arrayOfByte, height, width, delegate.getX(),
					delegate.getY(), delegate.getCropWidth(),
					delegate.getCropHeight(), false);
			HybridBinarizer hybridBinarizer = new HybridBinarizer(
					localPlanarYUVLuminanceSource);
			BinaryBitmap bitmap = new BinaryBitmap(hybridBinarizer);
			try {
				rawResult = reader.decode(bitmap);
				decodeResult = rawResult.getText();
			} catch (Exception e) {
				// A frame with no readable code throws here, so decodeResult stays null and the
				// frame goes to the fallback.
				if (DebugLog.isDebug)
					DebugLog.printException(e);
			} finally {
				// Resetting after every attempt keeps this frame's reader state out of the next
				// one.
				reader.reset();
			}
		}

		if (decodeResult != null) {
			if (delegate.getHandler() != null) {
				Message msg = new Message();
				msg.obj = decodeResult;
				msg.what = R.id.kg_qrcode_scan_decode_succeeded;
				delegate.getHandler().sendMessage(msg);
			}
		} else {
			// 常规解码失败时交给红包解码器处理
			if (!fallbackDecoder.tryDecodeRed(data, width, height)) {
				if (delegate.getHandler() != null) {
					delegate.getHandler().sendEmptyMessage(
							R.id.kg_qrcode_scan_decode_failed);
				}
			}
		}
	}

}
