package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import okhttp3.Request;

/** Asks where a user MV's chunks go: {"status":1,"data":{"upload_domain":"http://..."}}. The address comes from the online config. */
public class UploadDomainFetcher {
    static final ConfigKey DOMAIN_URL = new ConfigKey("ugc.mv_upload_domain_url");

    public static class DomainResult {
        public int status;
        public String uploadDomain;
    }

    /** Blocks; a result of status 0 when no answer came. */
    public DomainResult fetch() {
        DomainResult result = new DomainResult();
        JSONObject root = BucketUploadClient.execute(new Request.Builder()
                .url(NetworkUtils.getConfigUrl(DOMAIN_URL, "http://ugc.service.example/v1/mv/upload_domain")), null);
        if (root != null) {
            result.status = root.optInt("status");
            result.uploadDomain = BucketUploadClient.data(root).optString("upload_domain");
        }
        return result;
    }
}
