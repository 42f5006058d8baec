package com.zaltatro.android.aiRead.upload;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to uploading a radio's cover image (status 1 is success), with the name the server stored it under.
 */
public class UploadImgResultModel implements INotObfuscateEntity {
    private int status;
    private String filename;

    public boolean isSuccess() {
        return status == 1;
    }

    public String getFilename() {
        return filename;
    }
}
