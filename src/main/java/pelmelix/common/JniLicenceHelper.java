/*
 * Loads the SDK native library on demand, registers native methods for given classes through
 * doRegisterNatives, and records success in the shared libReady flag. initJniEnv stores the
 * context and writes the SdkEnv class name into a shared memory region. It then registers the
 * TccCryptor natives, which triggers the library load. A failed load, a nonzero registration code
 * or a thrown Error clears libReady, and initJniEnv reports that flag. checkLisence reads
 * appContext, which stays null until initJniEnv has run.
 */
package pelmelix.common;

import android.content.Context;
import android.os.MemoryFile;

import com.tencent.tmsdual.l.Tlm;

import java.io.IOException;

import talvarix.internal.SdkEnv;
import talvarix.internal.NativeLibLoader;
import talvarix.internal.Logger;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.lib.TccCryptor;

/**
 * JNI层的授权验证帮助类，用于JNI层校验
 */
@SdkMark(code = 58)
public class JniLicenceHelper {
	private static Context appContext;
	private static MemoryFile jniContextFile;
	private static boolean libReady = true;
	private static boolean sdkLoaded = false;

	static {
		SdkLoadIndicator_58.trigger();
		libReady = true;
	}

	public static boolean checkLisence() {
		// The two helper checks always return true, so the result rests only on the Tlm call chain
		// built from appContext.
		return fakeLicenceCheckOne() && Tlm.a(appContext).a() && fakeLicenceCheckTwo();
	}

	public static native int doRegisterNatives(int robot, Class<?> classValue);

	public static boolean fakeLicenceCheckOne() {
		return true;
	}

	public static boolean fakeLicenceCheckTwo() {
		return true;
	}

	public static void initJniContext() throws IOException {
		final String data = SdkEnv.class.getName();
		final byte[] rawdata = data.getBytes("utf-8");
		// Layout of the region: byte 0 holds the UTF-8 length of the name, and the name follows
		// from byte 1. For talvarix.internal.SdkEnv the length is 24, so bytes 1 to 24 hold the
		// name.
		final byte[] length = new byte[] { (byte) rawdata.length };
		jniContextFile = new MemoryFile("pelmelix2-jni-context", 512);
		jniContextFile.writeBytes(length, 0, 0, 1);
		jniContextFile.writeBytes(rawdata, 0, 1, rawdata.length);
	}

	public static boolean initJniEnv(Context context) {
		try {
			appContext = context;
			initJniContext();
		} catch (Throwable tr) {
			Logger.warn("JniLicenceHelper", "skipping initJniContext", tr);
		}

		// 注册 TccCryptor 的本地函数
		registerNatives(context, 0, TccCryptor.class, null);

		if (!libReady) {
			Logger.error("JniLicenceHelper", "Error: libTalvarix load failed!!");
			return false;
		}
		return true;
	}

	public static boolean loadSdkLibraryIfNot(Context context, NativeLibLoader.LoadCallback notify) {
		// After one successful load, later calls return true without reloading. After a failure
		// sdkLoaded stays false, so the next call tries again and overwrites libReady with the new
		// result.
		if (sdkLoaded) {
			return true;
		}
		final String libNameValue = SdkEnv.getConfigValue("sdk_libname");
		if (!(libReady = NativeLibLoader.loadLibrary(context.getApplicationContext(), libNameValue, notify))) {
			Logger.error("JniLicenceHelper", "lib: " + libNameValue + " load failed");
		}
		sdkLoaded = libReady;
		return sdkLoaded;
	}

	public static boolean registerNatives(Context context, int robot, Class<?> classValue, NativeLibLoader.LoadCallback notify) {
		try {
			if (!loadSdkLibraryIfNot(context, notify)) {
				Logger.info("JniLicenceHelper", "so load failed!!");
				return false;
			}
			int r = doRegisterNatives(robot, classValue);
			// A nonzero code means registration failed. Clearing libReady makes later initJniEnv
			// calls report failure.
			if (r != 0) {
				// 注册 native 函数错误，调用函数时注意要判断返回值
				libReady = false;
				Logger.error("JniLicenceHelper", "Failed to register " + classValue.toString() + "(err=" + r + ")");
				return false;
			}
		} catch (Error err) {
			libReady = false;
			return false;
		}
		return true;
	}
}
