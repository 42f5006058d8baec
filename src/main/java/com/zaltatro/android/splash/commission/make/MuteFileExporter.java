/*
 * Copies the bundled raw mute audio resource into a fixed file, mute.mp3, under the loading cover
 * directory on a background thread, then passes the file's absolute path to the callback on that
 * same thread. Any existing file there is deleted first, so each export rewrites it.
 */
package com.zaltatro.android.splash.commission.make;

import android.content.res.Resources;

import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MuteFileExporter {
    public void exportMuteFile(final Resources resources, final ExportCallback callback) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = resources.openRawResource(R.raw.mute);

                String muteFilePath = createMuteFile();
                FileUtils2.writeToFile(in, muteFilePath);
                // The callback may be null, in which case the file is still written.
                if (callback != null) {
                    callback.onExported(muteFilePath);
                }
            }
        });

    }

    private String createMuteFile() {
        File file = new LocalFile(StoragePaths.loadingCoverDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        File file2 = new File(StoragePaths.loadingCoverDir, "mute.mp3");
        if (file2.exists()) {
            file2.delete();
        }

        // An IOException here is only printed, and the path is still returned for writeToFile.
        try {
            file2.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file2.getAbsolutePath();

    }

    public interface ExportCallback {
        void onExported(String exportPath2);
    }
}
