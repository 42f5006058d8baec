/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): the listener of a bundle package's download. Members are the ones the app calls.
 */
package net.wequick.small.a;

import com.zaltatro.common.filemanager.KGDownloadJob;

public class e_2 {

    /**
     * Hears one download: a(job) when it starts, a(done, total) as it goes, then a() when it is
     * complete, a(message, position) when it fails or b() when it is stopped.
     */
    public interface a_2 {
        void a(KGDownloadJob job);

        void a(long downloadedSize, long totalSize);

        void a();

        void a(String errorMessage, int positionWhenError);

        void b();
    }
}
