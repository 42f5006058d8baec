/*
 * Rewrites image URLs so they request a specific size, using a size suffix of the form "_WxH.ext"
 * or a known size token already in the path. The resize methods pick the nearest preset from a
 * pair of parallel size tables and hand the chosen name to appendSizeSuffix. The replace methods
 * swap a caller-given size string into URLs whose path marks them as room covers, avatars, albums,
 * mobile covers or video images. URLs containing "/bss/mfx" skip that logic and go through
 * buildBssSizeUrl. All state is static and read-only after class load, so any thread may call
 * these methods.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.LogUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudImageHelper {
    /**
     * Only read by replacePresetSize, which starts at index 1, so "85x85" is never looked for
     * there.
     */
    private static String[] presetSizes = {"85x85", "45x45", "100x100", "200x200", "400x400", "640x640"};
    /**
     * Parallel tables: sizeNames[i] must name the same size as sizeDimensions[i], because
     * resizeToClosestSize scores by dimension and writes the name at the same index.
     */
    public interface AvatarSizes {
        String[] sizeNames = {"45x45", "85x85", "100x100", "200x200", "400x400", "640x640"};
        int[][] sizeDimensions = {{45, 45}, {85, 85}, {100, 100}, {200, 200}, {400, 400}, {640, 640}};
    }

    /**
     * Same parallel-index rule as AvatarSizes; entries need not be square, so the aspect-ratio
     * term in sizeDistance matters here.
     */
    public interface RoomCoverSizes {
        String[] sizeNames = {"156x156", "172x96", "176x110", "234x234", "253x196", "320x320", "352x220", "400x480", "480x270", "480x480", "852x640", "640x480"};
        int[][] sizeDimensions = {{156, 156}, {172, 96}, {176, 110}, {234, 234}, {253, 196}, {320, 320}, {352, 220}, {400, 480}, {480, 270}, {480, 480}, {852, 640}, {640, 480}};
    }

    /**
     * Matches only a trailing "_WxH.ext" with no leading zeros and a lowercase png, jpg or jpeg
     * extension, e.g. "_100x100.jpg" but not "_0100x100.jpg" or "_100x100.JPG".
     */
    private static Pattern sizeSuffixPattern = Pattern.compile("_([1-9]\\d*)x([1-9]\\d*)\\.(png|jpg|jpeg)$");

    public static boolean isUserLogoUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.contains("/v2/fxuserlogo/")
                || url.contains("/v2/kugouicon/");
    }

    public static String resizeRoomCover(String roomCover, int width, int height) {
        return resizeToClosestSize(roomCover, width, height, RoomCoverSizes.sizeDimensions, RoomCoverSizes.sizeNames);
    }

    public static String resizeAvatar(String avatar, int width, int height) {
        return resizeToClosestSize(avatar, width, height, AvatarSizes.sizeDimensions, AvatarSizes.sizeNames);
    }

    /**
     * Chooses the size table by path marker; mobile covers reuse the room-cover table, and URLs
     * with none of the markers come back unchanged.
     */
    public static String resizeCoverUrl(String url, int width, int height) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/v2/fxroomcover/")) {
                url = resizeRoomCover(url, width, height);
            } else if (isUserLogoUrl(url)) {
                url = resizeAvatar(url, width, height);
            } else if (url.contains("/v2/fxmobilecover/")) {
                url = resizeRoomCover(url, width, height);
            }
        }
        return url;
    }

    /**
     * 替换房间封面图片地址中的尺寸
     */
    public static String replaceRoomCoverSize(String url, String size) {
        // The bss rule is applied before the empty-size and path checks, so any "/bss/mfx" URL is
        // rewritten whatever its path.
        if(!TextUtils.isEmpty(url) && url.contains("/bss/mfx")){//bss 图片地址用bss生成规则生成地址
            return buildBssSizeUrl(url,size);
        }
        // A URL that already holds the requested size is returned as is; otherwise the first
        // listed token found is replaced, every occurrence of it, so the order of the checks
        // decides which token wins.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("/v2/fxroomcover/") && !url.contains(size)) {
            if (url.contains("156x156")) {
                url = url.replace("156x156", size);
            } else if (url.contains("172x96")) {
                url = url.replace("172x96", size);
            } else if (url.contains("176x110")) {
                url = url.replace("176x110", size);
            } else if (url.contains("234x234")) {
                url = url.replace("234x234", size);
            } else if (url.contains("253x196")) {
                url = url.replace("253x196", size);
            } else if (url.contains("320x320")) {
                url = url.replace("320x320", size);
            } else if (url.contains("352x220")) {
                url = url.replace("352x220", size);
            } else if (url.contains("852x640")) {
                url = url.replace("852x640", size);
            } else {
                // No known token: the size becomes a suffix, which only happens for jpg, jpeg or
                // png URLs.
                url = appendSizeSuffix(url, size);
            }
        }
        return url;
    }

    /**
     * 替换头像图片地址中的尺寸
     */
    public static String replaceAvatarSize(String url, String size) {
        if(!TextUtils.isEmpty(url) && url.contains("/bss/mfx")){//bss 图片地址用bss生成规则生成地址
            return buildBssSizeUrl(url,size);
        }
        // Same scheme as replaceRoomCoverSize, but gated by isUserLogoUrl and using the avatar
        // size tokens.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && isUserLogoUrl(url) && !url.contains(size)) {
            if (url.contains("45x45")) {
                url = url.replace("45x45", size);
            } else if (url.contains("85x85")) {
                url = url.replace("85x85", size);
            } else if (url.contains("100x100")) {
                url = url.replace("100x100", size);
            } else if (url.contains("200x200")) {
                url = url.replace("200x200", size);
            } else if (url.contains("400x400")) {
                url = url.replace("400x400", size);
            } else if (url.contains("640x640")) {
                url = url.replace("640x640", size);
            } else {
                url = appendSizeSuffix(url, size);
            }
        }
        return url;
    }

    public static String replaceAlbumSize(String url, String size) {
        if(!TextUtils.isEmpty(url) && url.contains("/bss/mfx")){//bss 图片地址用bss生成规则生成地址
            return buildBssSizeUrl(url,size);
        }else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("v2/fxuseralbum/") && !url.contains(size)) {
            if (url.contains("45x45")) {
                url = url.replace("45x45", size);
            } else if (url.contains("85x85")) {
                url = url.replace("85x85", size);
            } else if (url.contains("100x100")) {
                url = url.replace("100x100", size);
            } else if (url.contains("200x200")) {
                url = url.replace("200x200", size);
            } else if (url.contains("225x170")) {
                url = url.replace("225x170", size);
            } else {
                url = appendSizeSuffix(url, size);
            }
        }
        return url;
    }

    public static String replaceMobileCoverSize(String url, String size) {
        if(!TextUtils.isEmpty(url) && url.contains("/bss/mfx")){//bss 图片地址用bss生成规则生成地址
            return buildBssSizeUrl(url,size);
        }
        // Same scheme as the room-cover method, with the mobile-cover token list.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("/v2/fxmobilecover/") && !url.contains(size)) {
            if (url.contains("156x156")) {
                url = url.replace("156x156", size);
            } else if (url.contains("172x96")) {
                url = url.replace("172x96", size);
            } else if (url.contains("176x110")) {
                url = url.replace("176x110", size);
            } else if (url.contains("234x234")) {
                url = url.replace("234x234", size);
            } else if (url.contains("253x196")) {
                url = url.replace("253x196", size);
            } else if (url.contains("352x220")) {
                url = url.replace("352x220", size);
            } else if (url.contains("600x320")) {
                url = url.replace("600x320", size);
            } else if (url.contains("680_360")) {
                url = url.replace("680_360", size);
            } else {
                url = appendSizeSuffix(url, size);
            }
        }
        return url;
    }

    public static String replaceVideoImageSize(String url, String size){
        if(TextUtils.isEmpty(url)){
            return url;
        }
        if(!url.contains("fxvideoimg")){
            return url;
        }
        // Only URLs containing "fxvideoimg" reach the preset replacement; empty and other URLs
        // pass through untouched.
        return replacePresetSize(url, size);
    }

    /**
     * 给图片地址添加尺寸后缀，已有尺寸后缀时替换它；非jpg/jpeg/png地址不处理
     */
    private static String appendSizeSuffix(String url, String size) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Keeps the method idempotent: asking twice for the same size leaves the URL as it is
        // after the first call.
        if (url.contains(size)) {
            return url;
        }

        // The suffix keeps the URL's own extension; for any other ending it stays empty and the
        // URL is returned unchanged below.
        String suffix = ".jpg";
        if (!url.endsWith(suffix)) {
            if (url.endsWith(".jpeg")) {
                suffix = ".jpeg";
            } else if (url.endsWith(".png")) {
                suffix = ".png";
            } else {
                suffix = "";
            }
        }

        if (!TextUtils.isEmpty(suffix)) {
            Matcher matcher = sizeSuffixPattern.matcher(url);
            // An existing suffix is swapped, e.g. "a_100x100.jpg" with size "200x200" becomes
            // "a_200x200.jpg".
            if (matcher.find()) {
                url = matcher.replaceAll("_" + size + suffix);
            } else {
                // Without one the suffix is appended after the full name, e.g. "a.png" becomes
                // "a.png_200x200.png".
                url = url + "_" + size + suffix;
            }
        }
        return url;
    }

    /**
     * 替换地址中的预设尺寸（跳过第一个），未找到时添加尺寸后缀
     */
    protected static String replacePresetSize(String url, String size) {
        if (presetSizes.length > 1) {

            // Checks "45x45" through "640x640" in table order and replaces the first one present,
            // so a URL holding two tokens only has the earlier-listed one changed.
            for (int i = 1; i < presetSizes.length; i++) {
                if (url.contains(presetSizes[i])) {
                    return url.replace(presetSizes[i], size);
                }
            }
        }

        return appendSizeSuffix(url, size);

    }

    /**
     * 替换标准音乐图片地址中的尺寸段
     */
    public static String withStdMusicSize(String suffixStdMusicUrl, int size) {
        // Only URLs under the stdmusic prefix are touched; the first path segment after it is
        // treated as the size.
        if (!TextUtils.isEmpty(suffixStdMusicUrl) && suffixStdMusicUrl.startsWith("http://imge.cdn.example/stdmusic/")){
            String realUrl = suffixStdMusicUrl.substring("http://imge.cdn.example/stdmusic/".length());
            if(TextUtils.isEmpty(realUrl)){
                return suffixStdMusicUrl;
            }else{
                // With no further "/" there is no size segment to replace, so the URL is returned
                // as given.
                int index = realUrl.indexOf("/");
                if(index>-1){
                    String suffix = realUrl.substring(index);
                    int abSize = BitmapUtil.getScaledSize(KGCommonApplication.getContext(),size,false);
                    // e.g. prefix + "150/a.jpg" becomes prefix + abSize + "/a.jpg", where abSize
                    // is what BitmapUtil.getScaledSize returns for the requested size.
                    suffixStdMusicUrl = "http://imge.cdn.example/stdmusic/" + String.valueOf(abSize) + suffix;
                }else{
                    return suffixStdMusicUrl;
                }
            }
        }
        return suffixStdMusicUrl;
    }

    /**
     * 根据bss生成尺寸规则，生成图片地址
     * @param  url      原图片
     * @param  sizeWxH  图片的宽高
     * @return 带尺寸的图片地址
     */
    private static String buildBssSizeUrl(String url, String sizeWxH){
        LogUtil.print("CloudImageHelper", "#bssSizeUrl#input, url = " + url + ", size = " + sizeWxH);
        // Like appendSizeSuffix this is a no-op when the size is already present, but it never
        // leaves a URL unsized.
        if(url.contains(sizeWxH)){
            return url;
        }
        String bssUrl = url;
        String suffix = ".jpg";
        Matcher matcher = sizeSuffixPattern.matcher(url);
        if(matcher.find()){
            // Only ".png" is kept; a ".jpeg" URL ends up with a ".jpg" suffix, and any other
            // ending gets ".jpg" appended.
            suffix = url.endsWith(".png")?".png":suffix;
            bssUrl = matcher.replaceAll("_" + sizeWxH + suffix);
        }else{
            suffix = url.endsWith(".png")?".png":suffix;
            bssUrl = url + "_" + sizeWxH + suffix;
        }
        LogUtil.print("CloudImageHelper", "#bssSizeUrl#output url: " + bssUrl);
        return bssUrl;
    }

    /**
     *
     * @param sizeDimension 候选尺寸 {宽, 高}
     * @param ratioWeight   长宽比的权重
     */
    private static float sizeDistance(int[] sizeDimension, float ratio, float targetSize,
                                      float ratioWeight, boolean isAreaPriority) {
        // Score where lower is closer and 0 is an exact match: with area priority it is the
        // relative area gap (larger area over smaller, minus 1) plus the weighted aspect-ratio
        // gap; without it, only the aspect-ratio gap.
        float sizeRatio = ((float) sizeDimension[0]) / sizeDimension[1];
        float sizeDistance = 0f;
        if (isAreaPriority) {
            float areaSize = sizeDimension[0] * sizeDimension[1];
            // e.g. a 90x90 target (8100) against 85x85 (7225) gives 8100/7225 - 1 ≈ 0.121, and
            // against 100x100 gives 10000/8100 - 1 ≈ 0.235, so 85x85 scores better.
            sizeDistance = areaSize > targetSize ? (areaSize / targetSize - 1f) : (targetSize / areaSize - 1f);
            sizeDistance +=  (Math.abs(sizeRatio - ratio) * ratioWeight);
        } else {
            sizeDistance = (Math.abs(sizeRatio - ratio));
        }
        return sizeDistance;
    }

    // 比较以两个位置结尾的length个字符是否相同
    private static boolean matchesSuffixAt(String first, int firstOffset, int secondOffset, int length) {
        // Compares the length characters ending at firstOffset (inclusive) with the length
        // characters ending at secondOffset; it returns false when either offset is past the
        // string or smaller than length.
        if (TextUtils.isEmpty(first) || length == 0) return false;
        int firstLength = first.length();
        if (firstLength < firstOffset || firstLength < secondOffset) return false;
        if (firstOffset < length || secondOffset < length) return false;
        // Counts length down to 0, comparing the characters at offset-2, offset-1 and offset when
        // length is 3.
        while (--length >= 0) {
            if (first.charAt(firstOffset - length) != first.charAt(secondOffset -length)) return false;
        }
        return true;
    }

    // 从候选尺寸中选出与宽高最接近的尺寸并写入地址
    public static String resizeToClosestSize(String aUrl, int width, int height, int[][] sizeDimensions, String[] sizeNames) {
        if (TextUtils.isEmpty(aUrl)) {
            return aUrl;
        }

        // The bss branch uses the raw width and height, e.g. 90 and 60 give "90x60", and does not
        // snap to a preset.
        if (!TextUtils.isEmpty(aUrl) && aUrl.contains("/bss/mfx")){  //bss 图片地址用bss生成规则生成地址
            String size = String.format(Locale.US, "%dx%d", width, height);
            return buildBssSizeUrl(aUrl, size);
        }

        // A zero width or height would make the ratio and area below meaningless, so the URL is
        // returned unchanged.
        if (sizeDimensions == null || sizeNames == null || width == 0 || height == 0) {
            return aUrl;
        }
        float ratio = ((float) width) / height;
        int sizeCount = sizeDimensions.length;
        // Used as the ratioWeight, so each 1.0 of aspect-ratio difference counts as much as a
        // threefold area mismatch.
        float longEdgeWeight = 3f;
        int[] tempDimension = sizeDimensions[0];
        float targetArea = width * height;
        float closestDistance = sizeDistance(tempDimension, ratio, targetArea, longEdgeWeight, true);
        String closestSize = sizeNames[0];
        // The first entry is the starting best; later entries replace it only when strictly
        // closer, so ties keep the earlier index, and an exact match ends the search.
        if (closestDistance != 0) {
            for (int i = 1; i < sizeCount; i++) {
                tempDimension = sizeDimensions[i];
                float tempDistance = sizeDistance(tempDimension, ratio, targetArea, longEdgeWeight, true);
                if (tempDistance < closestDistance) {
                    closestDistance = tempDistance;
                    closestSize = sizeNames[i];
                }
                if (tempDistance == 0) {
                    break;
                }
            }
        }
        int lastIndexOfSizeSplit = aUrl.lastIndexOf('_');
        // Strips an old suffix that was appended after the extension: in "x.jpg_100x100.jpg" the
        // three characters before the last "_" equal the last three characters, so the URL is cut
        // to "x.jpg".
        if (lastIndexOfSizeSplit > 3) {
            if (matchesSuffixAt(aUrl, lastIndexOfSizeSplit-1, aUrl.length()-1, 3)) {
                aUrl = aUrl.substring(0, lastIndexOfSizeSplit);
            }
        }
        // A regular "_WxH.ext" suffix is not stripped above; appendSizeSuffix replaces it here
        // instead.
        aUrl = appendSizeSuffix(aUrl, closestSize);
        return aUrl;
    }
}
