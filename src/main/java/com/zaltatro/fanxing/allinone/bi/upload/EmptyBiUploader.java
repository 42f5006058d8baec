/*
 * An Uploader of text that sends nothing: it writes the data to the debug log and always reports
 * success.
 */
package com.zaltatro.fanxing.allinone.bi.upload;

import android.util.Log;

import java.io.IOException;

public class EmptyBiUploader implements Uploader<String> {
    @Override // com.zaltatro.fanxing.allinone.bi.upload.Uploader
    public boolean upload(String eventData) throws IOException {
        Log.d("EmptyBiUploaderImpl", "upload: " + eventData);
        return true;
    }
}
