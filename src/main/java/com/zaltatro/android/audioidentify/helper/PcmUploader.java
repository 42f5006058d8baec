/*
 * Uploads a PCM recording on a background thread and then reports a statistics event. If the file
 * exists, its MD5 is computed and sent in an upload authorization request. The file is then
 * uploaded with the returned token through the nested PcmUploadConfig, which supplies the config
 * key and module name to the base upload protocol. The MD5 is attached to the event as svar2 only
 * after a successful upload; a missing file or a failed upload reports the event unchanged.
 */
package com.zaltatro.android.audioidentify.helper;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.BaseFileUploadProtocol;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;

public class PcmUploader {

    /**
     * Upload PCM file to server and report statistics.
     *
     * @param filePath  path of the PCM file
     * @param event     statistics event to report
     */
    public static void uploadPcmFile(String filePath, StatisticsEvent event) {
        // The work runs on the shared background executor, so the method returns at once and
        // callers learn nothing of the outcome except through the reported event.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // Stays empty when the file is missing, which sends the flow to the plain report
                // at the end.
                String pcmMd5 = "";

                if (FileUtils2.isFileExist(filePath)) {
                    File file = new File(filePath);
                    pcmMd5 = Md5Utils.getFileMd5(file);

                    UploadAuthorizationProtocol authProtocol = new UploadAuthorizationProtocol();
                    UploadAuthorizationProtocol.UploadAuthorizationResult authResult = authProtocol.requestAuthorization(
                            "musichunter", pcmMd5, "POST", 1);
                    // Authorization counts as granted only when a result came back, its status
                    // equals 1 and its token is non-empty.
                    boolean authOk = authResult != null
                            && authResult.status == 1
                            && !TextUtils.isEmpty(authResult.authorization);

                    // Nothing is reported when authorization fails
                    if (!authOk) {
                        return;
                    }

                    // A new protocol object is built per upload, and it gets the token together
                    // with the same MD5 that was authorized.
                    UploadResult2 uploadResult = new PcmUploadConfig()
                            .uploadFileDetailed(file, "musichunter", authResult.authorization, pcmMd5, "pcm");

                    if (uploadResult != null && uploadResult.isSuccess()) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("UploadPcmFileUtils", "UploadPcmFileUtils upload success");
                        }
                        result = true;
                    } else if (DebugLog.DEBUG) {
                        DebugLog.d("UploadPcmFileUtils", "UploadPcmFileUtils upload fail");
                    }
                }

                // Example: with a missing file, result stays false and pcmMd5 is empty, so the
                // event is reported without svar2.
                if (result && !TextUtils.isEmpty(pcmMd5)) {
                    StatisticsReporter.report(event.setSvar2(pcmMd5));
                } else {
                    StatisticsReporter.report(event);
                }
            }
        });
    }

    /**
     * Fills in the hooks of the base upload protocol: the upload config key, an empty type and the
     * module name.
     */
    private static class PcmUploadConfig extends BaseFileUploadProtocol {

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.MUSIC_HUNTER_PCM_UPLOAD;
        }

        @Override
        public String getType() {
            return "";
        }

        @Override
        public String getModuleName() {
            return "MusicHunter";
        }
    }
}
