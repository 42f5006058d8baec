/*
 * Uploads one local file to an upload service and turns the JSON reply into an UploadResult2.
 * uploadFileDetailed builds the query parameters and signs them together with the file's hash. It
 * then hands a FileUploadRequest and a FileUploadResponse to the shared NetworkManager. The
 * request streams the file body through ProgressFileEntity, which reports to progressListener, and
 * the response keeps the raw reply text until parseResponse fills the result. Subclasses supply
 * the config key for the base URL, the module name and the optional type parameter, and apmInfo is
 * recreated on every upload, so getApmInfo reflects the latest call on this instance.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public abstract class BaseFileUploadProtocol {
    /**
     * Retry settings take effect only when useRetry is true, and only the two-argument constructor
     * sets it.
     */
    protected int retryCount = 0;
    protected int retryDelay = 0;
    protected boolean useRetry = false;
    private ApmRecord apmInfo;

    public BaseFileUploadProtocol() {

    }

    /**
     * count and delay are passed to NetworkManager.setRetry before each upload; the no-argument
     * constructor never calls setRetry, so the manager keeps whatever retry setting it already
     * had.
     */
    public BaseFileUploadProtocol(int count, int delay) {
        retryCount = count;
        retryDelay = delay;
        useRetry = true;
    }

    public UploadResult2 uploadFile(File file, String bucket, String authorization) {
        return uploadFileDetailed(file, bucket, authorization, null, null);
    }

    /**
     * Status -1 means the file was null, missing or a directory and nothing was sent, while status
     * 0 after a request means the reply was absent or could not be parsed. A null filename or
     * extendname is allowed, but a null bucket or authorization makes Hashtable.put throw
     * NullPointerException before any request is made.
     */
    public UploadResult2 uploadFileDetailed(File file, String bucket, String authorization, String filename, String extendname) {
        UploadResult2 result = new UploadResult2();
        if (file == null || !file.exists() || file.isDirectory()) {
            result.setStatus(-1);
            return result;
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("bucket", bucket);
        if (!TextUtils.isEmpty(getType())){
            params.put("type", getType());
        }
        if (!TextUtils.isEmpty(filename)){
            params.put("filename", filename);
        }
        // An explicit extendname is sent together with use_ext=1; otherwise the extension is taken
        // from the file name, so "clip.m4a" sends extendname=m4a and no use_ext.
        if (!TextUtils.isEmpty(extendname)) {
            params.put("use_ext", "1");
            params.put("extendname", extendname);
         } else {
            params.put("extendname", getExtension(file));
         }
        // Client time is sent in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        long tem = System.currentTimeMillis() / 1000;

        Context ctx = KGCommonApplication.getContext();
        params.put("authorization", authorization);
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", "3258");
        params.put("mid", DisplayUtils.getMid(ctx));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(ctx)));
        params.put("clienttime", String.valueOf(tem));

        // This runs after the last put. Any parameter added below would not be seen by this call.
        // The signature: the sorted parameters signed with the app key, the file's hash appended.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getAppKey(), params,
                FileUtils2.getFileHash(file.getAbsolutePath())));
        
        apmInfo=new ApmRecord();
        
        FileUploadRequest request = new FileUploadRequest(params, file);
        FileUploadResponse response = new FileUploadResponse();
        NetworkManager nm = NetworkManager.getInstance();
        // setRetry is called on the singleton manager, so the setting is not scoped to this one
        // request.
        if (useRetry) {
            nm.setRetry(retryCount, retryDelay);
        }
        try {
            nm.request(request, response);
            // parseResponse runs in both branches, so a failed request still yields a status from
            // whatever reply text was stored; with no text at all the JSON parse throws and the
            // status becomes 0.
            response.parseResponse(result);
        } catch (Exception e) {
            response.parseResponse(result);
            DebugLog.e(e);
        }
        return result;
    }

    public UploadResult2 uploadFilePath(String filePath, String bucket, String authorization) {
        return uploadFile(new File(filePath), bucket, authorization);
    }

    /**
     * Carries the signed parameters in the URL query and the raw file as the POST body.
     */
    private class FileUploadRequest extends BaseRequest {


        private Hashtable<String, String> params;
        private FileEntity fileEntity;
        private File file;

        public FileUploadRequest(Hashtable<String, String> params, File file) {
            this.params = params;
            this.file = file;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The entity is built once and cached, so later calls return the same instance instead
            // of reopening the file.
            if (fileEntity != null) {
                return fileEntity;
            }
            if (file == null || !file.exists() || file.isDirectory()) {
                return null;
            } 
            fileEntity = new ProgressFileEntity(file, BaseFileUploadProtocol.this.getContentType(), BaseFileUploadProtocol.this.progressListener);
            return fileEntity;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(BaseFileUploadProtocol.this.getConfigKey());
            // For these two module names the configured address is replaced by a fixed endpoint;
            // any other name uses the value stored under getConfigKey(). A null module name would
            // throw here.
            if (BaseFileUploadProtocol.this.getModuleName().equals("uploadRemixAudio")){
                url = "https://upload-large.example/v2/upload";
            }else if(BaseFileUploadProtocol.this.getModuleName().equals("uploadRemixImage"))
            {
                url = "https://upload.example/v2/upload";
            }
            // Every parameter, including the signature, travels in the query string; the body
            // holds only the file bytes.
            return url + "?" + buildQueryString(params);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return BaseFileUploadProtocol.this.getModuleName();
        }
        
        // 图片文件按扩展名单独设置Content-Type头
		@Override
		public Header[] getHttpHeaders() {
			// endsWith is case-sensitive, so "a.JPG" gets no image header and falls through to the
			// base class headers.
			if (file != null && file.getName() != null) {
				if (file.getName().endsWith(".jpg")) {
					return new Header[] { new BasicHeader("Content-Type", "image/jpg") };
				} else if (file.getName().endsWith(".jpeg")) {
					return new Header[] { new BasicHeader("Content-Type", "image/jpeg") };
				} else if (file.getName().endsWith(".png")) {
					return new Header[] { new BasicHeader("Content-Type", "image/png") };
				} else if (file.getName().endsWith(".gif")) {
					return new Header[] { new BasicHeader("Content-Type", "image/gif") };
				} else if (file.getName().endsWith(".webp")) {
					return new Header[] { new BasicHeader("Content-Type", "image/webp") };
				}
			}
			return super.getHttpHeaders();
		}
    }


    public class FileUploadResponse extends ApmResponseHandler {
        private String jsonResponse;

        /**
         * Stores the reply as UTF-8 text; a null or empty body leaves jsonResponse unchanged,
         * which is null for a fresh handler.
         */
        @Override
        public void setContext(byte[] rawbody) {
            if (rawbody != null && rawbody.length != 0) {
                try {
                    jsonResponse = new String(rawbody, "UTF-8");
                    if (DebugLog.DEBUG) {
                        DebugLog.b("BSS_UPLOAD_FILE", "jsonString is " + jsonResponse);
                    }
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(e);
                }
            }
        }

        @Override
        public void getResponseData(Object responseData) {
            parseResponse((UploadResult2) responseData);
        }

        /**
         * status and error_code are required. If either is missing, or no text was stored, the
         * catch sets status to 0, overwriting a status already read. data is optional, and missing
         * keys inside it become empty strings through optString.
         */
        public void parseResponse(UploadResult2 result) {
            try {
                JSONObject json = new JSONObject(jsonResponse);
                result.setStatus(json.getInt("status"));
                result.setErrorCode(json.getInt("error_code"));
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.getData().setBucket(data.optString("x-bss-bucket"));
                    result.getData().setFilename(data.optString("x-bss-filename"));
                    result.getData().setHash(data.optString("x-bss-hash"));
                    result.getData().setEtag(data.optString("Etag"));
                }
                if (DebugLog.DEBUG) {
                    DebugLog.b("UploadChatMsgBssProtocol", "data is " + result.getData().getFilename());
                }
            } catch (Exception e) {
                result.setStatus(0);
                DebugLog.e(e);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.CONTENT;
        }

		@Override
		public void setApmRecord(ApmRecord record) {
			// Replaces the record made in uploadFileDetailed with the one supplied by the network
			// layer, so getApmInfo returns that record afterwards.
			BaseFileUploadProtocol.this.apmInfo=record;			
		}

		@Override
		public void onContentException(int paramInt1, String paramString,
				int paramInt2, byte[] paramArrayOfByte) {
			
		}

		@Override
		public void onHeaderException(int paramInt1, String paramString,
				int paramInt2, Header[] paramArrayOfHeader) {
			
		}
    }

    /**
     * Optional; when it is null the output stream writes bytes without computing progress.
     */
    public ProgressFileEntity.ProgressListener progressListener;
    
    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot is last.
     * "a.tar.gz" gives "gz"; "notes." gives "" because index 5 is not below length-1 = 5; "readme"
     * gives "" because lastIndexOf returns -1.
     */
    protected String getExtension(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return "";
        }
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        if (index > -1 && index < filename.length() - 1) {
            return filename.substring(index + 1);
        } else {
            return "";
        }
    }
    
    public abstract ConfigKey getConfigKey();

    public abstract String getModuleName();
    
    public abstract String getType();
    
    /**
     * Content type given to ProgressFileEntity for the body; subclasses may override it, and image
     * file names also get their own Content-Type header from getHttpHeaders.
     */
    protected String getContentType() {
        return "application/octet-stream";
    }
    
    /**
     * Joins pairs as key=value separated by "&". Values are URL-encoded as UTF-8, so "a b" becomes
     * "a+b", but keys are not encoded. Hashtable iteration order is unspecified, so the order in
     * the URL can differ from insertion order.
     */
    protected static String buildQueryString(Hashtable<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(map.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append("");
            }
        }
        return sb.toString();
    }
	public ApmRecord getApmInfo() {
		return apmInfo;
	}
}
