/*
 * Static helpers for splash handling: parsing and formatting "yyyy-MM-dd HH:mm:ss" times, range
 * and same-day checks, image and video file validation, and names and paths derived from URLs.
 * Others convert string lists to and from JSON arrays, detect an upgrade across a fixed version
 * code, crop a bitmap to the screen, and build ad load parameters from the logged-in account.
 * parseTime, formatTime and isNowInRange share one formatter, while isSameDay uses its own.
 */
package com.zaltatro.android.splash.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.AccountManager;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashUtils {
    /**
     * Shared by parseTime and formatTime. SimpleDateFormat keeps internal state while parsing, so
     * callers on different threads need outside synchronisation.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static boolean flag=false;

    /**
     * 解析时间戳
     * @param timestampStr
     * @return
     */
    public static long parseTime(String timestampStr) {
        // Returns -1 for empty or unreadable input; isNowInRange relies on that negative value.
        if (TextUtils.isEmpty(timestampStr)) return -1;
        try {
            return dateFormat.parse(timestampStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 格式化时间
     * @param timestamp 时间戳
     * @return
     */
    public static String formatTime(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Whether now lies between the two times (as parseTime reads them); an empty end is open, one
     * that can't be read is never met.
     */
    public static boolean isNowInRange(String startTime, String endTime) {
        long now = System.currentTimeMillis();
        long start = parseTime(startTime);
        long end = parseTime(endTime);
        // Each bound passes when it is empty, or when it parses and holds for now. For example, an
        // empty start with a past, readable end gives false, while a past start with an empty end
        // gives true.
        return (TextUtils.isEmpty(startTime) || (start >= 0 && now >= start))
                && (TextUtils.isEmpty(endTime) || (end >= 0 && now <= end));
    }

    /**
     * 是否是同一天
     * @param time1 第一个时间
     * @param time2 第二个时间
     * @return
     */
    public static boolean isSameDay(String time1, String time2) {
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2))
            return false;
        // Uses a fresh formatter, so this method never touches the shared one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            // Any parse failure, including a null result, yields false.
            return DateUtils2.isSameDay(date1, date2);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 是否是有效的图片文件
     * @return
     * @param path
     */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header. When decoding fails, outWidth and outHeight are left at -1,
        // which the check below treats as invalid.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (DebugLog.DEBUG)
            DebugLog.debug("splash", "cancel : " + options.mCancel + " outWidth : " + options.outWidth + " options.outHeight : "
                    + options.outHeight);
        return (!options.mCancel) && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * 是否是有效的图片文件
     * @return
     * @param path
     */
    public static boolean isImageFileValid(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BufferedInputStream is = null;
        try {
             is = new BufferedInputStream(new FileInputStream(path));
            // If the file is missing, the exception is logged and the sizes stay at -1, so the
            // method returns false.
            BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally{
            try {
                if(is!=null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.DEBUG)
            DebugLog.debug("splash", "cancel : " + options.mCancel + " outWidth : " + options.outWidth + " options.outHeight : "
                    + options.outHeight);
        return (!options.mCancel) && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * 是否为非空字符串
     * @param s 字符串
     * @return
     */
    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * 将会废弃
     * @param s
     * @return
     */
    @Deprecated
    public static String toSafeString(String s) {
        String s1 = StringUtils.filter(s);
        return s1 == null ? "" : s1;
    }

    public static String getValueOrEmpty(String v) {
        // A null result from convert is mapped to an empty string.
        v = StringUtils.convert(v);
        return v == null ? "" : v;
    }


    /**
     * 转换后的值为null时返回空串
     * @param str
     * @return
     */
    public static String getOrEmpty(String str) {
        return (str = StringUtils.convert(str)) == null ? "" : str;
    }

    /** The name a downloaded splash picture is stored under in StoragePaths.splashDir. */
    public static String getImageFileName(String imageUrl) {
        return StringUtils.toFileName(getValueOrEmpty(imageUrl));
    }

    /** The name a downloaded file (a banner's video) is stored under in its cache folder. */
    public static String getCacheFileName(String url) {
        return StringUtils.toFileName(getValueOrEmpty(url));
    }

    /** The name a downloaded splash sound is stored under in StoragePaths.splashAudiosDir. */
    public static String getAudioFileName(String audioUrl) {
        return StringUtils.toFileName(getValueOrEmpty(audioUrl));
    }

    public static String getVoiceFilePath(String audioUrl) {
        // Joins splashAudiosDir with the name getAudioFileName derives from the URL.
        return StoragePaths.splashAudiosDir.concat(getAudioFileName(audioUrl));
    }

    /** A video file is valid when the media retriever reads a duration from it. */
    public static boolean isValidVideoFile(String path) {
        MediaRetrieverHelper helper = null;
        try {
            helper = new MediaRetrieverHelper();
            // A duration of zero or less, or any exception, counts as invalid. The helper is
            // released in every case.
            return helper.loadMediaInfo(path).durationMs > 0;
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        } finally {
            if (helper != null) {
                helper.release();
            }
        }
    }

    public static String getPrefixedUrl(String imageUrl) {
        imageUrl = SplashUtils.getValueOrEmpty(imageUrl);
        // A null URL becomes an empty string, giving the directory path alone.
        return StoragePaths.SPLASH_IMAGE_DIR.concat(imageUrl);
    }

    /**
     * 将stringList变为jsonArray泛型集合的格式类型存到jsonObject里
     * @param stringList  相应的字符串列表
     * @param toJson  要写入的json对象
     * @param name  字符串的key名字
     * @throws JSONException
     */
    public static void putStringList(List<String> stringList, JSONObject toJson, String name) throws JSONException {
        JSONArray array = toJsonArray(stringList);
        // A null or empty list adds no key at all, not an empty array.
        if (array != null) {
            toJson.put(name, array);
        }
    }

    /**
     * 将list字符串泛型list变为jsonArray返回
     * @param list
     * @return
     */
    public static JSONArray toJsonArray(List<String> list) {
        if (list == null || list.size() < 1)
            return null;
        JSONArray jsonArray = new JSONArray();
        for (String item : list) {
            jsonArray.put(item);
        }
        return jsonArray;
    }
    /**
     * @param array
     * @return
     * 将一个普通的jsongArray变为String的列表的格式返回
     */
    public static List<String> toStringList(JSONArray array) {
        // Returns null for a null or empty array. Elements are converted with String.valueOf, so
        // the number 5 becomes "5" and JSON null becomes "null".
        if (array == null || array.length() < 1) return null;
        int size = array.length();
        List<String> resultList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            try {
                Object json = array.get(i);
                resultList.add(String.valueOf(json));
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
        return resultList;
    }

    /**
     * 版本是否升级
     *
     * @return
     */
    public static boolean isVersionUpgraded() {
        // Mode 4 is Context.MODE_MULTI_PROCESS, which rereads the file across processes.
        SharedPreferences mPerferences = KGCommonApplication.getContext().getSharedPreferences("setting", 4);
        int oldVersion = mPerferences.getInt("version_code", -1);
        int newVersion = DisplayUtils.getVersionCode(KGApplication.getContext());
        if (DebugLog.DEBUG) {
            DebugLog.debug("SplashConstants", "" + newVersion + "; oldVersion: " + oldVersion);
        }
        int splashVersion = 8030;
        // True only for a real upgrade that crosses 8030. From 8020 to 8030 is true; from 8030 to
        // 8040 is false; a missing stored version (-1) is false.
        return oldVersion != newVersion && oldVersion > 0 && oldVersion < splashVersion && newVersion >= splashVersion;
    }

    /**
     * 根据设备分辨率调整图片大小
     * @param bitmap
     * @return
     */
    public static Bitmap cropToScreen(Bitmap bitmap) {
        if (bitmap == null) return null;
        int[] widthAndHeight = DisplayUtils.getScreenSize(KGApplication.getContext());
        int sWidth = widthAndHeight[0];
        int sHeight = widthAndHeight[1];
        if (DebugLog.DEBUG) {
            DebugLog.debug("SplashUtil", "screen width : " + sWidth + " height : " + sHeight);
        }
        // Screens narrower than 1080 px get the bitmap back unchanged.
        if (sWidth < 1080) {
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int nbHeight = bitmapHeight;
        if (sWidth >= 1080) {
            // Computes the height the bitmap would have when scaled to the screen width, and crops
            // the middle band in source pixels when that exceeds the screen height. On a 1080x1920
            // screen, a 720x1440 bitmap scales to 2160 high and squash is about 0.667. The result
            // is a 720x1280 crop starting at y 80.
            nbHeight = (int) (sWidth * 1.0f / bitmapWidth * bitmapHeight);
            if (nbHeight >= sHeight) {
                float squash = bitmapWidth * 1.0f / sWidth;
                if (DebugLog.DEBUG)
                    DebugLog.info("SplashUtil", "cropBitmap:" + sWidth);
                bitmap = Bitmap.createBitmap(bitmap, 0, (int) ((nbHeight - sHeight) / 2 * squash), bitmapWidth, (int) (sHeight * squash));
            }
        }


        return bitmap;
    }

    /**
     * 初始化广告视图的LoadAdParams参数
     */
    public static LoadAdParams buildAdParams() {
        // The uid is always set. Login type 36 maps to LoginType.WeiXin and 1 to LoginType.QQ; any
        // other type adds nothing further.
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setUid(PreferenceManager2.getInstance().getUserId());
        int loginType = PreferenceManager2.getInstance().getLoginType();
        if (36 == loginType) {
            loadAdParams.setLoginType(LoginType.WeiXin);
            //标记请求来自微信
            loadAdParams.setLoginAppId("");

            // The openid is attached only when openid reporting is enabled in preferences.
            if(AudioEffectPreferences.getInstance().isOpenIdReportEnabled()){
                loadAdParams.setLoginOpenid(AccountManager.getWeChatOpenId());
            }

        } else if (1 == loginType) {
            loadAdParams.setLoginType(LoginType.QQ);
            //标记请求来自QQ
            loadAdParams.setLoginAppId("");

            if(AudioEffectPreferences.getInstance().isOpenIdReportEnabled()){
                // 获取QQ openId，QQ平台需要Openid
                loadAdParams.setLoginOpenid(AccountManager.getQQAuth(KGCommonApplication.getContext()).getOpenId());
            }
        }
        return loadAdParams;
    }
}
