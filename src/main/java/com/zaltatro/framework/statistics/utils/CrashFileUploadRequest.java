/*
 * Describes a POST upload of one crash archive. The constructor computes query parameters from the
 * file's hash, getGetRequestParams turns them into a URL query, getPostRequestEntity sends the
 * whole file as the body, and getUrl reads the target from ConfigManager. The parameters are fixed
 * at construction, while the file is read again each time the body is requested.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class CrashFileUploadRequest extends com.zaltatro.common.network.protocol.RequestPackage {
	
	private String filePath = "";
    private Hashtable<String, String> params;

	/**
	 * The file must be non-null; its path is stored after the parameters are built from it.
	 */
	public CrashFileUploadRequest(File file) {
		buildParams(file);
		filePath = file.getAbsolutePath();
	}

	private void buildParams(File file) {
        if (params == null) {
            params = new Hashtable();
        } else {
            params.clear();
        }
        String hash = FileUtils2.getFileHash(file.getAbsolutePath());
        // The key is the MD5 of the hash followed by simpleupload; when the hash is null, the hash
        // parameter is left out but the key is still computed.
        String key = new Md5Utils().getMd5(hash + "simpleupload", "UTF-8");

        if (hash != null)
            params.put("hash", hash);
        params.put("ext", "zip");
        params.put("key", key);
    }

	@Override
	public String getGetRequestParams() {
        Set<String> keySet = params.keySet();
        StringBuilder str = new StringBuilder();
        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            String key = it.next();
            // Pairs come in Hashtable iteration order, not insertion order, with each value
            // URL-encoded as UTF-8 and & between pairs.
            str.append(key + "=" + EncodeUtils.encode(params.get(key), "UTF-8"));
            if (it.hasNext()) {
                str.append("&");
            }
        }
        if (DebugLog.isDebug)
			DebugLog.info("vz-CrashFileRequestPackage-getGetRequestParams", "params " + str);
		return str.toString();
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// Loads the whole file into memory; a failed read makes this method return null and build
		// no entity.
		byte buffer[] = FileUtils2.readFileBytes(filePath);
        
		if (buffer != null) {
			ByteArrayEntity entity = new ByteArrayEntity(buffer);
			return entity;
		}
		return null;
	}

	@Override
	public String getUrl() {
        String url = "";
        url = ConfigManager.getInstance().getString(AppConstants.CRASH_UPLOAD_URL);
        if (DebugLog.isDebug)
			DebugLog.info("vz-CrashFileRequestPackage", "url " + url);
        return url;
    }

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}

	@Override
	public String getRequestModuleName() {
		return "collectCrashInfo";
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

}
