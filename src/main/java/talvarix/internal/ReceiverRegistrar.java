/*
 * Registers the downloader's broadcast receiver with the application context for the
 * download-complete and package-added actions. WebDownloader posts this to the main looper only
 * after creating the receiver, so the receiver must be set first.
 */
package talvarix.internal;

import android.content.Intent;
import android.content.IntentFilter;

import sdk.SdkMark;

@SdkMark(code = 58)
final class ReceiverRegistrar implements Runnable {

    final WebDownloader downloader;

    ReceiverRegistrar(WebDownloader webDownloader) {
        downloader = webDownloader;
    }

    @Override
    public final void run() {
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.DOWNLOAD_COMPLETE");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        SdkEnv.getAppContext().registerReceiver(downloader.receiver,
                intentFilter);
    }
}
