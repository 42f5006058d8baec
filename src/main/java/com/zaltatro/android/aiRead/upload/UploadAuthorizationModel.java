package com.zaltatro.android.aiRead.upload;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The server's permission to upload an image: the authorization that the upload carries.
 */
public class UploadAuthorizationModel implements INotObfuscateEntity {
    private String authorization;

    public String getAuthorization() {
        return authorization;
    }
}
