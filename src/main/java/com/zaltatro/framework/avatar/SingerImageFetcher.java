/*
 * Asks a remote service for singer images of one song, turns the answer into AuthorAvatarEntity
 * objects and passes them on. fetchSingerImage builds the song entry, and buildRequest adds client
 * and config fields and sends it as JSON to the URL from getImageBaseUrl. parseResponse maps the
 * body onto the nested Gson classes. Each author is recorded in AvatarDbHelper, appended to a
 * shared list and broadcast together with the authors already parsed. fetchSingerImage keeps the
 * first author and hands the whole list to AvatarCacheManager, while getImageLimit caps the images
 * kept per author.
 */
package com.zaltatro.framework.avatar;

import android.content.Intent;
import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.cache.AvatarCacheManager;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.protocol.SingerImageResult;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.avatar.util.AvatarImageSelector;
import com.zaltatro.framework.avatar.util.AvatarPathHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.AvatarDbHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerImageFetcher {

    /**
     * Gson maps one entry of an author's image list onto this class; fileHash is read only in
     * portrait mode.
     */
    private class PortraitInfo {
        @SerializedName("file_hash")
        public String fileHash;
        @SerializedName("sizable_portrait")
        public String portraitUrl;
    }

    /**
     * One author in the response; images is keyed by image type, and only the keys "4" and "5" are
     * read.
     */
    private class AuthorInfo2 {
        @SerializedName("author_id")
        public int authorId;
        @SerializedName("author_name")
        public String authorName;
        @SerializedName("sizable_avatar")
        public String avatarUrl;
        @SerializedName("imgs")
        public Map<String/*type:4/5*/, List<PortraitInfo>> images;
    }

    /**
     * Shape of the whole response: data holds groups of authors, and each author of each group is
     * parsed in order.
     */
    private class ResponseData<T> {
        @SerializedName("data")
        private List<List<AuthorInfo2>> authorGroups;
    }

    private interface SingerImageApi {
        @POST
        Call<ResponseBody> requestSingerImages(@Body RequestBody body);
    }

    /**
     * Wraps the given ids and names in a one-song JSON array, then requests, parses and caches.
     * The result is never null: on a failed request, an empty author list or any exception, an
     * empty SingerImageResult comes back. Only the first author's id and images are copied into
     * it, while every parsed author goes to AvatarCacheManager.
     */
    public static SingerImageResult fetchSingerImage(String hash, long albumAudioId, long audioId, String fileName) {
        JSONObject songObject;
        SingerImageResult authorImageInfo = new SingerImageResult();
        try {
            songObject = new JSONObject();
            songObject.put("album_audio_id", albumAudioId);
            songObject.put("audio_id", audioId);
            songObject.put("hash", hash);
            songObject.put("filename", fileName);
            JSONArray songArray = new JSONArray();
            songArray.put(songObject);
            List<AuthorAvatarEntity> authors = parseResponse(buildRequest(songArray, getImageBaseUrl()));
            if (authors.size() > 0) {
                AuthorAvatarEntity authorAvatarEntity = authors.get(0);
                authorImageInfo.setAuthorId(String.valueOf(authorAvatarEntity.getAuthorId()));
                authorImageInfo.setImageList(authorAvatarEntity.getImageList());
                AvatarCacheManager.saveAuthorAvatars(false, hash, fileName, authors, null, 0L);
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("getSingerImage", "Exception: \n" + e.getMessage());
            }
        }
        return authorImageInfo;
    }

    /**
     * Adds the app id, client version, mid, time and key from config and device helpers, and asks
     * for image types 4 and 5. The body is passed as application/json to
     * SingerImageApi.requestSingerImages on a Retrofit instance set up with url. On any exception
     * null is returned, and parseResponse's catch then yields an empty list.
     */
    private static Response<ResponseBody> buildRequest(JSONArray dataArray, String url) {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("appid", ConfigManager.getInstance().getString(AppConstants.SINGER_IMAGE_APP_ID));
            requestObject.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
            requestObject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            // Client time is in whole seconds, so 12345 ms becomes 12.
            requestObject.put("clienttime", System.currentTimeMillis() / 1000);
            requestObject.put("key", ConfigManager.getInstance().getString(ConfigKeys.SINGER_IMAGE_KEY));
            requestObject.put("type", "4,5");
            requestObject.put("data", dataArray);
            return new Retrofit.Builder().b("SingerImage").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(new String[]{url}).b().a(SingerImageApi.class).requestSingerImages(RequestBody.create(MediaType.parse("application/json"), requestObject.toString())).a();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<AuthorAvatarEntity> parseResponse(Response<ResponseBody> apiResponse) {
        int size;
        boolean isPortrait;
        ArrayList<AuthorAvatarEntity> authors = new ArrayList<>();
        try {
            // When this check on the response fails, an empty list is returned and nothing is
            // parsed.
            if (!apiResponse.c() || apiResponse.d() == null) {
                return authors;
            }
            // The body is read once as a string and mapped onto ResponseData; only its author
            // groups are kept.
            List<List<AuthorInfo2>> authorGroups = ((ResponseData) new Gson().fromJson(apiResponse.d().string(), ResponseData.class)).authorGroups;
            if (CollectionUtils.isNotEmpty(authorGroups)) {
                for (List<AuthorInfo2> group : authorGroups) {
                    for (AuthorInfo2 authorInfo2 : group) {
                        // Null authors are skipped and are neither saved nor broadcast.
                        if (authorInfo2 != null) {
                            AuthorAvatarEntity authorAvatarEntity = new AuthorAvatarEntity();
                            authorAvatarEntity.setAuthorId(authorInfo2.authorId);
                            authorAvatarEntity.setAuthorName(authorInfo2.authorName);
                            authorAvatarEntity.setAvatarUrl(AvatarPathHelper.formatAvatarUrl(authorInfo2.avatarUrl));
                            if (CollectionUtils.isNotEmpty(authorInfo2.images)) {
                                List<PortraitInfo> portraits = authorInfo2.images.get("4");
                                if (portraits != null) {
                                    size = portraits.size();
                                } else {
                                    size = 0;
                                }
                                // A stored record forces portrait mode with the type 4 list as it
                                // is. If that list is empty, the author is saved without images.
                                isPortrait = AvatarDbHelper.hasPortraitRecord(authorAvatarEntity.authorId, authorAvatarEntity.authorName);
                                // without a stored record, type 4 images switch to portrait mode; otherwise fall back to type 5
                                if (!isPortrait) {
                                    if (size > 0) {
                                        isPortrait = true;
                                    } else {
                                        portraits = authorInfo2.images.get("5");
                                        if (portraits != null) {
                                            size = portraits.size();
                                        } else {
                                            size = 0;
                                        }
                                    }
                                }
                                // With no usable list the author is still saved and broadcast,
                                // just without an image list or portrait flag.
                                if (size <= 0) {
                                    saveAndBroadcast(authors, authorAvatarEntity);
                                } else {
                                    List imageItems = new ArrayList(4);
                                    for (int i = 0; i < size; i++) {
                                        PortraitInfo portraitInfo = portraits.get(i);
                                        String imageUrl = portraitInfo.portraitUrl == null ? "" : portraitInfo.portraitUrl;
                                        // The image name is the text after the last slash, e.g. a
                                        // url ending in /abcdefghij.jpg gives abcdefghij.jpg. A
                                        // null url, or one ending in a slash, gives an empty name,
                                        // and that item is skipped.
                                        String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                                        if (!TextUtils.isEmpty(imageName)) {
                                            // Outside portrait mode, names of 8 characters or
                                            // fewer are dropped. The path is built from the first
                                            // eight characters, or the whole name if it is
                                            // shorter, plus the name; e.g. abcdefghij.jpg uses
                                            // abcdefgh.
                                            if (isPortrait || imageName.length() > 8) {
                                                String imagePath = AvatarPathHelper.buildImagePath(imageName.substring(0, Math.min(8, imageName.length())), imageName, isPortrait);
                                                String fileHash = null;
                                                String localPath;
                                                // Portrait items keep the remote url as path, the
                                                // built path as local path and a non-null file hash.
                                                // Other items use the built path as path and leave
                                                // the hash and local path null.
                                                if (isPortrait) {
                                                    fileHash = portraitInfo.fileHash == null ? "" : portraitInfo.fileHash;
                                                    localPath = imagePath;
                                                    imagePath = imageUrl;
                                                } else {
                                                    localPath = null;
                                                }
                                                imageItems.add(new AuthorAvatarEntity.AvatarImageItem(imagePath, fileHash, localPath));
                                            }
                                        }
                                    }
                                    String authorDir = AvatarDirHelper.getAuthorDir(StoragePaths.fsSingerResDir, authorAvatarEntity.authorId);
                                    List<AuthorAvatarEntity.AvatarImageItem> subList;
                                    // Portrait items are reversed from response order. The others
                                    // are sorted by path in descending order, and a compare that
                                    // throws counts as equal. Both selectors get the author's
                                    // directory and the limit from getImageLimit(false).
                                    if (isPortrait) {
                                        Collections.reverse(imageItems);
                                        subList = AvatarImageSelector.selectPortraitImages(imageItems, authorDir, getImageLimit(false));
                                    } else {
                                        Collections.sort(imageItems, new Comparator() {
                                            @Override
                                            public int compare(Object obj, Object obj2) {
                                                return compareAuthorImages((AuthorAvatarEntity.AvatarImageItem) obj, (AuthorAvatarEntity.AvatarImageItem) obj2);
                                            }

                                            public int compareAuthorImages(AuthorAvatarEntity.AvatarImageItem authorAvatarImgEntity, AuthorAvatarEntity.AvatarImageItem authorAvatarImgEntity2) {
                                                try {
                                                    return authorAvatarImgEntity2.path.compareTo(authorAvatarImgEntity.path);
                                                } catch (Exception e) {
                                                    return 0;
                                                }
                                            }
                                        });
                                        subList = AvatarImageSelector.selectImages(imageItems, authorDir, getImageLimit(false));
                                    }
                                    authorAvatarEntity.setPortrait(isPortrait);
                                    authorAvatarEntity.setImageList(subList);
                                    saveAndBroadcast(authors, authorAvatarEntity);
                                }
                            } else {
                                saveAndBroadcast(authors, authorAvatarEntity);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // a failed request or parse returns the authors collected so far
        }
        return authors;
    }

    /**
     * Every saved author triggers a broadcast of the whole list so far, so three authors send
     * three broadcasts carrying 1, 2 and 3 entries.
     */
    private static void saveAndBroadcast(List<AuthorAvatarEntity> list, AuthorAvatarEntity authorAvatarEntity) {
        AvatarDbHelper.saveAuthorRecord(authorAvatarEntity.authorId, authorAvatarEntity.authorName);
        list.add(authorAvatarEntity);
        broadcastAuthors(list);
    }

    public static void broadcastAuthors(List<AuthorAvatarEntity> list) {
        // The entries are copied into a new ArrayList, the type the parcelable extra takes; the
        // action string also serves as the extra key.
        ArrayList authorList = new ArrayList();
        for (AuthorAvatarEntity author : list) {
            authorList.add(author);
        }
        Intent intent = new Intent("com.zaltatro.android.action.author_base_detail");
        intent.putParcelableArrayListExtra("com.zaltatro.android.action.author_base_detail", authorList);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Outside the SoClip background style the limit is 2 or 5, depending on useSmallLimit. With
     * SoClip the flag is ignored, and the limit is 100 on Wi-Fi and 20 otherwise. parseResponse
     * always passes false.
     */
    public static int getImageLimit(boolean useSmallLimit) {
        if (PlayStateHolder.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.SoClip) {
            return useSmallLimit ? 2 : 5;
        } else if (NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
            return 100;
        } else {
            return 20;
        }
    }

    /**
     * A non-empty configured URL is used; a null or empty one falls back to the built-in default
     * address.
     */
    private static String getImageBaseUrl() {
        String configUrl = ConfigManager.getInstance().getString(ConfigKeys.SINGER_IMAGE_URL);
        if (TextUtils.isEmpty(configUrl)) {
            return "https://cdn.example/v1/author_image/audio";
        }
        return configUrl;
    }
}
