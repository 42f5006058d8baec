/*
 * Fetches one page of a target user's photo list and turns the JSON response into PhotoInfo items.
 * fetchPhotoList builds a PhotoListRequest, runs it synchronously through NetworkManager and lets
 * PhotoListResponseHandler fill a PhotoListResult. PhotoManager reads that result for success, the
 * next-page flag, the total and the photos. Display URLs are derived here from the stored path,
 * source and size, while the raw path is kept as originUrl.
 */
package com.zaltatro.android.userCenter.photo.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListLoader {

    /**
     * Never throws. On any failure the result keeps status 0 and an empty list, so isSuccess is
     * false.
     */
    public PhotoListResult fetchPhotoList(long userId, int page) {
        PhotoListResult result = new PhotoListResult();
        PhotoListRequest request = new PhotoListRequest(page, userId);
        ResponseHandler handler = new PhotoListResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return result;
    }

    public class PhotoListRequest extends BaseUserInfoRequest {

        private int page;
        private long targetUserId;

        public PhotoListRequest(int page, long targetUserId) {
            this.page = page;
            this.targetUserId = targetUserId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                String account = UserPrefs.getLoginAccountName();
                JSONObject params = new JSONObject();
                // userid is the logged-in user's id and t_userid is the album owner. The owner id
                // and the request's timestamp are repeated inside the encrypted p field together
                // with the login token.
                params.put("userid", getServerTime());
                params.put("t_userid", targetUserId);
                params.put("page", page);
                for (Map.Entry<String, Object> entity : dragIcon.entrySet()) {
                    params.put(entity.getKey(), entity.getValue());
                }
                JSONObject p = new JSONObject();
                p.put("clienttime", timestamp);
                p.put("token", account);
                p.put("t_userid", targetUserId);
                params.put("p", ParamEncryptor.encrypt(p.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USERINFO_ENCRYPT_KEY)));
                String paramsStr = params.toString();
                return new StringEntity(paramsStr);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
                // Any exception while building the body gives a null entity, logged only in debug
                // builds.
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(ConfigKeys.USER_PHOTO_LIST_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "UserPhoto";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    public class PhotoListResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object output) {
            parseResponse((PhotoListResult) output);
        }

        /**
         * status and error_code are stored before the list is read. An exception part way through
         * therefore leaves a result that can report success with only the items parsed so far.
         */
        public void parseResponse(PhotoListResult result) {
            if (indicatorView == null) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(indicatorView);
                int status = jsonObj.optInt("status");
                int error_code = jsonObj.optInt("error_code");
                result.setStatus(status);
                result.setErrorCode(error_code);
                JSONObject data = jsonObj.optJSONObject("data");
                if (data != null) {
                    // next and total stay 0 when data is absent, so hasNext is false.
                    result.setNext(data.optInt("next"));
                    result.setTotal(data.optInt("total"));
                    // Target width in pixels of the derived thumbnail URLs: 200dp converted for
                    // this screen.
                    int iconSize = DisplayUtils.dipToPx(200.0f);
                    JSONArray array = data.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        int size = array.length();
                        for (int i = 0; i < size; ++i) {
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) {
                                PhotoInfo pi = new PhotoInfo();
                                pi.setAddTime(item.optInt("addtime"));
                                pi.setPid(item.optInt("pid"));
                                pi.setSource(item.optInt("source"));
                                int w = item.optInt("w");
                                int h = item.optInt("h");
                                // A missing or non-positive width or height gives ratio 1, which
                                // also keeps the derived-height division below away from zero.
                                if (h > 0 && w > 0) {
                                    pi.setRatio((float) w / h);
                                } else {
                                    pi.setRatio(1f);
                                }
                                String photo = item.optString("photo");
                                pi.setOriginUrl(photo);
                                // Source 2 paths on the host checked below become the 160x160
                                // variant in the image folder, e.g. .../sing_album/a.jpg becomes
                                // .../sing_img/a.jpg_160x160.jpg; PhotoInfoLoader reverses this.
                                if (pi.getSource() == 2) {
                                    if (photo.contains("http://img.photohost.example")) {
                                        photo = photo.replace("/sing_album/", "/sing_img/");
                                        photo = photo + "_160x160.jpg";
                                    }

                                } else if (pi.getSource() == 0) {
                                    // Source 0 jpg paths get a width-by-height suffix that keeps
                                    // the aspect ratio. With iconSize 400, w 800 and h 400, the
                                    // ratio is 2 and the height is 200, giving a.jpg_400x200.jpg.
                                    // Other sources keep the path unchanged.
                                    if (photo.endsWith(".jpg")) {
                                        final int jpgHeight = (int) (iconSize / pi.getRatio());
                                        photo = photo + "_" + iconSize + "x" + jpgHeight + ".jpg";
                                    }
                                }
                                pi.setUrl(photo);
                                pi.setLikeCount(item.optInt("like"));
                                // Only is_like equal to 1 counts as liked.
                                pi.setLiked(item.optInt("is_like") == 1);
                                pi.setLikeId(item.optString("likeid"));

                                result.addPhoto(pi);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    /**
     * isSuccess and hasNext both test for exactly 1. total is the server's count, and photos holds
     * the parsed items in response order.
     */
    public class PhotoListResult {

        private int status, errorCode, next, total;
        private List<PhotoInfo> photos;

        public PhotoListResult() {
            photos = new ArrayList<PhotoInfo>();
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setNext(int next) {
            this.next = next;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<PhotoInfo> getPhotos() {
            return photos;
        }

        public void addPhoto(PhotoInfo photo) {
            photos.add(photo);
        }

        public boolean isSuccess() {
            return status == 1;
        }

        public boolean hasNext() {
            return next == 1;
        }

        public int getTotal() {
            return total;
        }
    }
}
