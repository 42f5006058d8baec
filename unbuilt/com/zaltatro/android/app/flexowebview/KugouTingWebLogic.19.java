package com.zaltatro.android.app.flexowebview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel;
import com.zaltatro.android.app.fanxing.network.error.FanxingApiException;
import com.zaltatro.android.app.flexowebview.helper.WebUrlHelper;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.player.comment.picker.ImagePickerHelper;
import com.zaltatro.android.app.player.comment.upload.CommentImageUploader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.kuqun.kuqunchat.event.KuqunRefreshEvent;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.RankingAlbumSongFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.useraccount.utils.Base64Util;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageDataDecoder;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.weblogic.BaseWebLogic;
import com.zaltatro.common.weblogic.WebLogicLifecycle;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.websegue.WebSegueNotifier;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.helper.ServiceHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Bridges calls from the Kugou web page to native features (QR decoding, MV covers, image upload,
 * playlists, follow state) and sends results back by loading javascript: URLs into the web
 * callback.
 */
public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebLogicLifecycle, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    /**
     * Both keys are read from the host fragment's arguments by generateMvCover: the cached MV file
     * path and the played position in milliseconds.
     */
    public static String MV_CACHE_PATH_KEY = "mv_cache_path";
    public static String MV_PLAY_TIME_KEY = "mv_play_time";
    private QueueListPanel queueListPanel;
    private String mSavedString;
    private BroadcastReceiver mReceiver;
    private ServiceHelper serviceHelper;
    private MeetByAccidentLogic mMusicHelper;
    private TitleDelegate.OnBackClickListener delegateCallback;
    private MediaMetadataRetriever metadataRetriever;
    public boolean statusFlag = false;
    /**
     * URLs are dropped silently while no web callback is attached.
     */
    private WebUrlHelper.UrlCallback mUrlCallback = new WebUrlHelper.UrlCallback() {
        @Override
        public void onLoadUrl(String url) {
            if (KugouTingWebLogic.this.mWebCallback != null) {
                KugouTingWebLogic.this.mWebCallback.loadUrl(url);
            }
        }
    };
    boolean pendingFlag = false;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private BackClickHandler mBackClickHandler;

    /**
     * Returns null for an empty path, an undecodable file, or an image with no readable QR code.
     */
    private Result decodeQrCode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, so no pixel memory is allocated
            // just to measure the file.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Downsample so the decoded image is about 200 px high
            int sampleSize = (int)((float)options.outHeight / 200.0F);
            // For any image under 200 px high the cast gives 0, and inSampleSize needs at least 1.
            // If the bounds pass fails, outHeight is negative and the value also ends at 1; the
            // second decode then returns null below.
            if (sampleSize <= 0) {
                sampleSize = 1;
            }

            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            } else {
                int mBitmapWidth = bitmap.getWidth();
                int mBitmapHeight = bitmap.getHeight();
                // One ARGB int per pixel, which stays small because the bitmap is already
                // downsampled.
                int[] pixels = new int[mBitmapWidth * mBitmapHeight];
                bitmap.getPixels(pixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
                RGBLuminanceSource source = new RGBLuminanceSource(mBitmapWidth, mBitmapHeight, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader qrCodeReader = new QRCodeReader();

                try {
                    // All three zxing failures are logged and end as a null result rather than an
                    // exception.
                    Result result = qrCodeReader.decode(binaryBitmap, hints);
                    return result;
                } catch (NotFoundException e) {
                    DebugLog.logException(e);
                } catch (ChecksumException e) {
                    DebugLog.logException(e);
                } catch (FormatException e) {
                    DebugLog.logException(e);
                }

                return null;
            }
        }
    }

    /**
     * Returns {type, url}. If the JSON is invalid or has no "url", the type is "0" and the whole
     * payload is passed on unchanged as the URL.
     */
    private String[] parseUrlPayload(String payload) {
        String type;
        String url;
        try {
            JSONObject json = new JSONObject(payload);
            url = json.optString("url");
            int urlType = json.optInt("type");
            if(TextUtils.isEmpty(url)) {
                return new String[]{String.valueOf(0), payload};
            }

            return new String[]{String.valueOf(urlType), extractUrl(url)};
        } catch (JSONException e) {
            DebugLog.logException(e);
            type = String.valueOf(0);
            url = payload;
        }

        return new String[]{type, url};
    }

    // Returns the first http/https/ftp URL found in the text
    public static String extractUrl(String url) {
        String pattern = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern p = Pattern.compile(pattern, 2);
        Matcher m = p.matcher(url);
        m.find();
        return m.group();
    }

    private void openImportPlaylist(String type, String url) {
        Bundle bundle = new Bundle();
        if(DebugLog.isDebug) {
            DebugLog.log("zhpu_url", " url : " + url);
        }

        bundle.putString("url", url);
        bundle.putString("type", type);
        int sourceType;
        // type must be non-null. The value is also passed on unchanged in the bundle; only the
        // trace label falls back to QQ Music for unknown types.
        if(type.equals("1")) {
            //网易
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_wangyi;
        } else if(type.equals("2")) {
            //酷我
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_kuwo;
        } else if(type.equals("3")) {
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_qqmusic;
        } else {
            //默认为QQ音乐
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_qqmusic;
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.IMPORT_OTHER_PLAYLIST).setSvar1(this.mContext.getString(sourceType)));
        this.mDelegateFragment.startFragment(ImportOtherPlaylistFragment.class, bundle);
    }

    private Initiator createInitiator(String referer) {
        Initiator initiator = Initiator.create(this.mDelegateFragment.getPageKey()).withSource(referer);
        if(this.mWebCallback != null) {
            String url = this.mWebCallback.getCurrentUrl();
            if(!TextUtils.isEmpty(url) && url.contains("?")) {
                String[] refs = url.split("\\?");
                if(refs.length > 1) {
                    url = refs[0];
                }
            }

            initiator.pageUrl = url;
        }

        return initiator;
    }

    // Grabs the MV frame at the played position and passes it to the page as a base64 JPEG
    public void generateMvCover() {
        // Runs on the background executor because frame extraction and JPEG encoding are slow.
        // Every failure path still reports status 0, so the page always gets a callback.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ByteArrayOutputStream baos = null;

                try {
                    String path = KugouTingWebLogic.this.mDelegateFragment.getArguments().getString(KugouTingWebLogic.MV_CACHE_PATH_KEY);
                    if(StringUtils.isEmpty(path)) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    int playTime = KugouTingWebLogic.this.mDelegateFragment.getArguments().getInt(KugouTingWebLogic.MV_PLAY_TIME_KEY, 0);
                    // The retriever is created lazily and then reused by later calls.
                    if(KugouTingWebLogic.this.metadataRetriever == null) {
                        KugouTingWebLogic.this.metadataRetriever = new MediaMetadataRetriever();
                    }

                    KugouTingWebLogic.this.metadataRetriever.setDataSource(path);
                    // getFrameAtTime takes microseconds, while the stored play time is in
                    // milliseconds. For example, 12000 ms becomes 12,000,000 µs.
                    Bitmap frameAtTime = KugouTingWebLogic.this.metadataRetriever.getFrameAtTime(playTime * 1000);
                    if(frameAtTime == null) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    baos = new ByteArrayOutputStream();
                    // Quality 50 keeps the base64 string passed through the JavaScript URL
                    // reasonably short.
                    frameAtTime.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] bytes = baos.toByteArray();
                    String encodeToString = Base64Util.encode(bytes);
                    if(StringUtils.isEmpty(encodeToString)) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    String content = "data:image/jpeg;base64," + encodeToString;
                    KugouTingWebLogic.this.notifyMvImage(1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                    KugouTingWebLogic.this.notifyMvImage(0, "");
                } finally {
                    try {
                        if(baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * status 1 carries a data:image/jpeg URI in img; status 0 always carries an empty string. The
     * JSON text is inserted directly as the JS call's argument.
     */
    public void notifyMvImage(int status, String img) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("img", img);
            this.mWebCallback.loadUrl("javascript:KgWebMobileCall.onMVImageCallback(" + json.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty messages and invalid JSON are ignored without feedback. Request codes 6 (gallery) and
     * 7 (camera) must match whatever handles the picker result.
     */
    public void openImagePicker(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            if(DebugLog.isDebug) {
                DebugLog.log("log.test", "callForImagePicker(" + msg + ")");
            }

            try {
                JSONObject json = new JSONObject(msg);
                int type = json.optInt("type");
                switch(type) {
                    case 1:
                        ImagePickerHelper.openCamera(this.mDelegateFragment, 7, ImagePickerHelper.cameraConfig);
                        break;
                    case 2:
                        ImagePickerHelper.openGallery(this.mDelegateFragment, 6, GalleryItem.createDefault());
                        break;
                    default:
                        ImagePickerHelper.showPickerDialog("获取图片", this.mDelegateFragment, 6, GalleryItem.createDefault(), 7, ImagePickerHelper.cameraConfig);
                }
            } catch (JSONException e) {
            }

        }
    }

    private void openRankingAlbum(String param) {
        try {
            JSONObject json = new JSONObject(param);
            Bundle bundle = new Bundle();
            bundle.putString("list_image_url", json.optString("image_url"));
            bundle.putString("rank_name", json.optString("title"));
            bundle.putString("rank_description_intro", json.optString("intro"));
            this.mDelegateFragment.startFragment(RankingAlbumSongFragment.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleImageIntent(Intent data) {
        String uriString = data.getAction();
        Bitmap bmp = null;
        // The "inline-data" action means the image arrives as an encoded string in the "data"
        // extra. Any other action string is treated as a content URI.
        if(!TextUtils.isEmpty(uriString) && "inline-data".equals(uriString)) {
            String uri = data.getStringExtra("data");
            if(!TextUtils.isEmpty(uri)) {
                bmp = ImageDataDecoder.decode(uri);
            }
        } else {
            Uri uri1 = Uri.parse(uriString);

            try {
                bmp = MediaStore.Images.Media.getBitmap(this.mDelegateFragment.getActivity().getContentResolver(), uri1);
            } catch (FileNotFoundException e) {
                if(DebugLog.isDebug) {
                    DebugLog.logError(e.getMessage());
                }
            } catch (IOException e) {
                if(DebugLog.isDebug) {
                    DebugLog.logError(e.getMessage());
                }
            }
        }

        // Network checks come before the bitmap check, so an offline user sees the network message
        // even when the image could not be read.
        if(!DisplayUtils.isNetworkAvailable(this.mDelegateFragment.getActivity())) {
            ToastUtils.show(KGApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
        } else if(!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkDialog(this.mDelegateFragment.getActivity());
        } else if(bmp == null) {
            ToastUtils.show(KGApplication.getContext(), "获取图片失败，请稍后重试");
        } else {
            Observable.just(bmp).a(Schedulers.io()).d(new Func1<Bitmap, String>() {
                public String call(Bitmap bitmap) {
                    HashMap map = new HashMap();

                    try {
                        CommentImageUploader uploader = new CommentImageUploader();
                        String url = uploader.upload(bitmap);
                        // The page receives {"status":1,"url":...} on success and {"status":0} on
                        // failure. "err" is added only for FanxingApiException messages.
                        map.put("status", 1);
                        map.put("url", url);
                    } catch (Exception e) {
                        map.put("status", 0);
                        if(e instanceof FanxingApiException) {
                            map.put("err", e.getMessage());
                        }
                    }

                    Gson gson = new Gson();
                    return gson.toJson(map);
                }
            }).b(AndroidSchedulers.mainThread()).b(new Action1<String>() {
                public void call(String result) {
                    if(KugouTingWebLogic.this.mWebCallback != null) {
                        // The result is dropped if the page has gone by the time the upload
                        // finishes.
                        KugouTingWebLogic.this.mWebCallback.loadUrl("javascript:KgWebMobileCall.returnAuthMeet(" + result + ")");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        if(this.mMusicHelper != null) {
            this.mMusicHelper.onResume();
        }

    }

    @Override
    public void onStart() {
        if(this.mMusicHelper != null) {
            this.mMusicHelper.onStart();
        }

        // Re-registers on every start, so this instance is the segue listener while visible.
        WebSegueNotifier.setListener2(this);
    }

    public void updateFollowStatus(String param) {
        try {
            JSONObject json = new JSONObject(param);
            long userId = json.optLong("user_id");
            boolean followed = json.optBoolean("followed");
            boolean isFriend = json.optBoolean("is_friend");
            // is_friend takes precedence over followed. A missing user_id becomes 0.
            if(isFriend) {
                EventBus.getDefault().post(new ActionRecord(0, userId, 3));
                EventBus.getDefault().post(new ProgressRecord(userId, 1, 3));
            } else if(followed) {
                EventBus.getDefault().post(new ActionRecord(0, userId, 1));
                EventBus.getDefault().post(new ProgressRecord(userId, 1, 1));
            } else {
                EventBus.getDefault().post(new ActionRecord(0, userId, 0));
                EventBus.getDefault().post(new ProgressRecord(userId, 2, 0));
            }
        } catch (JSONException e) {
        }

    }

    public void openCloudPlaylist(String info) {
        try {
            JSONObject json = new JSONObject(info);
            json.optString("userid");
            String listId = json.optString("listid");
            int source = json.optInt("source");
            String listName = json.optString("listName");
            json.optInt("isplay");
            Bundle bundle = new Bundle();
            bundle.putInt("activity_index_key", 19);
            // Only a logged-in user (valid id > 0) is treated as the owner of a cloud playlist.
            bundle.putBoolean("is_cloud_playlist", UserPrefs.getValidUserId() > 0L);
            bundle.putString("title_key", listName);
            // listid must be a decimal int. Otherwise NumberFormatException is caught below and no
            // page opens.
            bundle.putInt("cloudListId", Integer.parseInt(listId));
            bundle.putLong("cloudUserId", UserPrefs.getValidUserId());
            bundle.putString("playlist_name", listName);
            bundle.putBoolean("from_web", true);
            bundle.putInt("source_type", 0);
            // source 0 marks a self-built playlist; any other value marks a collected one.
            String customIdentifier = source == 0?"我的tab/自建歌单":"我的tab/收藏歌单";
            bundle.putBoolean("from_discovery", false);
            bundle.putString("key_custom_identifier", customIdentifier);
            bundle.putString("list_user_pix_path", PreferenceManager2.getInstance().getUserPicPath());
            // -1 stands for "no logged-in user" instead of 0.
            bundle.putLong("list_user_id", UserPrefs.getValidUserId() == 0L?-1L:UserPrefs.getValidUserId());
            bundle.putString("list_user_name", UserPrefs.getNickname());
            this.mDelegateFragment.startFragment(MyCloudMusicListFragment.class, bundle);
            // Only the playlist titled "我喜欢" is traced as opening the liked list.
            if(listName.equals("我喜欢")) {
                BackgroundServiceUtil.trace((new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.OPEN_LIKED_PLAYLIST)).setSvar2(String.valueOf(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handleKuqunRefresh(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            int refresh = json.optInt("needRefresh");
            // Only the exact value 1 triggers a refresh; a missing key reads as 0.
            if(refresh == 1) {
                EventBus.getDefault().post(new KuqunRefreshEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every value is stored through getString, so numbers and booleans arrive as strings.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        String value = "";

        while(keys.hasNext()) {
            String key = keys.next();

            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            map.put(key, value);
        }

        return map;
    }

    private void showQueuePanel() {
        // A panel is only created when the host fragment is a KGFelxoWebFragment, so this must
        // only be called from such a host.
        if(this.queueListPanel == null) {
            this.ensureQueuePanel();
        }

        this.queueListPanel.show();
    }

    private void ensureQueuePanel() {
        if(this.queueListPanel == null && this.mDelegateFragment instanceof KGFelxoWebFragment) {
            this.queueListPanel = new QueueListPanel((KGFelxoWebFragment)this.mDelegateFragment);
        }

    }
}
