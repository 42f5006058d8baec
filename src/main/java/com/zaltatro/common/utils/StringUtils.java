package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: parsing with a default, counts and sizes for display, the marks of search hits,
 * cache file names and the size placeholder of image URLs.
 */
public class StringUtils {

    /** Search results mark a hit as <em>hit</em>. */
    private static final Pattern EM = Pattern.compile("<em>(.*?)</em>", Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");
    /** Image URLs carry "{size}" where the wanted width goes. */
    public static final String SIZE_PLACEHOLDER = "{size}";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // ---- parsing

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseIntOrDefault(String s, int def) { return parseInt(s, def); }
    public static long parseLongOrDefault(String s, long def) { return parseLong(s, def); }
    public static long parseNumber(String s, long def) { return parseLong(s, def); }
    public static int toInt(String s, int def) { return parseInt(s, def); }
    public static long toLong(String s, int def) { return parseLong(s, def); }

    /** null as "", everything else trimmed. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- display

    /** Counts the way the lists show them: 12345 as "1.2万", 123456789 as "1.2亿". */
    public static String formatCount(long count) {
        if (count >= 100000000L) {
            return trimZero(String.format(Locale.US, "%.1f", count / 100000000d)) + "亿";
        }
        if (count >= 10000L) {
            return trimZero(String.format(Locale.US, "%.1f", count / 10000d)) + "万";
        }
        return String.valueOf(Math.max(count, 0));
    }

    /** The text, or null for an empty one. */
    public static String nullIfEmpty(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    /** The count's text (as formatCount gives it) in the builder, which is cleared first. */
    public static StringBuilder formatCount(StringBuilder builder, int count) {
        builder.setLength(0);
        return builder.append(formatCount((long) count));
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    public static String formatCount(Long count) {
        return formatCount(count == null ? 0L : count);
    }

    /** With hideZero, no count is "" rather than "0". */
    public static String formatCount(long count, boolean hideZero) {
        return hideZero && count <= 0 ? "" : formatCount(count);
    }

    /** Ten thousands and more under the given unit, e.g. with "w" 12345 as "1.2w". */
    public static String formatCount(long count, String tenThousandUnit) {
        if (count >= 10000L) {
            return trimZero(String.format(Locale.US, "%.1f", count / 10000d)) + tenThousandUnit;
        }
        return String.valueOf(Math.max(count, 0));
    }

    private static String trimZero(String s) {
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Bytes as "532B", "1.5K", "3.2M" or "1.1G". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        if (bytes < 1024L * 1024) {
            return trimZero(String.format(Locale.US, "%.1f", bytes / 1024d)) + "K";
        }
        if (bytes < 1024L * 1024 * 1024) {
            return trimZero(String.format(Locale.US, "%.1f", bytes / 1024d / 1024d)) + "M";
        }
        return trimZero(String.format(Locale.US, "%.1f", bytes / 1024d / 1024d / 1024d)) + "G";
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    /** A size summed in a float (the download lists add their files' sizes so). */
    public static String formatSize(float bytes) {
        return formatFileSize((long) bytes);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on, written into sb. */
    public static String formatDuration(StringBuilder sb, int millis) {
        int total = Math.max(millis, 0) / 1000;
        int h = total / 3600;
        int m = total / 60 % 60;
        int s = total % 60;
        sb.setLength(0);
        if (h > 0) {
            sb.append(h).append(':').append(m < 10 ? "0" : "");
        }
        sb.append(m).append(':').append(s < 10 ? "0" : "").append(s);
        return sb.toString();
    }

    /** Seconds as "mm:ss". */
    public static String formatTime(int seconds) {
        seconds = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The text with its search hits (<em>...</em>) in the colour, the marks removed. */
    public static CharSequence highlight(String text, int color) {
        if (text == null) {
            return "";
        }
        StringBuilder plain = new StringBuilder();
        java.util.List<int[]> spans = new java.util.ArrayList<>();
        Matcher m = EM.matcher(text);
        int last = 0;
        while (m.find()) {
            plain.append(text, last, m.start());
            int start = plain.length();
            plain.append(m.group(1));
            spans.add(new int[] {start, plain.length()});
            last = m.end();
        }
        plain.append(text.substring(last));
        SpannableString result = new SpannableString(plain);
        for (int[] span : spans) {
            result.setSpan(new ForegroundColorSpan(color), span[0], span[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static CharSequence colorize(String text, int color) {
        return highlight(text, color);
    }

    /** The whole text in the colour. */
    public static CharSequence colorText(String text, int color) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static CharSequence getColoredText(String text, int color) {
        return colorText(text, color);
    }

    /** The text with the part from start to end in bold, such as a count after its label. */
    public static CharSequence createSpannable(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        result.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /** The text without markup tags. */
    public static String stripTags(String text) {
        return text == null ? "" : TAG.matcher(text).replaceAll("");
    }

    public static String toPlainText(String text) {
        return stripTags(text);
    }

    /** A song's or a comment's text as it shows: without the markup the servers put in it. */
    public static String formatSongName(String text) { return stripTags(text); }
    public static String formatText(String text) { return stripTags(text); }

    /** null as "". */
    public static String safeString(String s) { return s == null ? "" : s; }

    /** {name, extension} of "name.ext"; {name} without a dot. */
    public static String[] splitFileName(String fileName) {
        if (fileName == null) {
            return new String[0];
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? new String[] {fileName.substring(0, dot), fileName.substring(dot + 1)} : new String[] {fileName};
    }

    /** The text cut into pieces of at most length characters, in order; empty for null or "". */
    public static java.util.List<String> splitByLength(String text, int length) {
        java.util.List<String> pieces = new java.util.ArrayList<String>();
        if (text == null || length <= 0) {
            return pieces;
        }
        for (int start = 0; start < text.length(); start += length) {
            pieces.add(text.substring(start, Math.min(text.length(), start + length)));
        }
        return pieces;
    }

    /** A one-character text that shows the bitmap, to append after a name. */
    public static SpannableString createImageSpan(Context context, Bitmap bitmap) {
        SpannableString span = new SpannableString(" ");
        if (bitmap != null) {
            span.setSpan(new ImageSpan(context, bitmap), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static SpannableString buildImageSpan(Context context, Bitmap bitmap) {
        return createImageSpan(context, bitmap);
    }

    // ---- names for files

    /** A file name for what an URL points at: its MD5. */
    public static String toFileName(String url) {
        return Md5Utils.getMd5(url == null ? "" : url);
    }

    public static String toCacheName(String url) { return toFileName(url); }
    public static String md5(String text) { return Md5Utils.getMd5(text); }

    /** The machine id made of a device id: its MD5. */
    public static String toMid(String deviceId) { return Md5Utils.getMd5(deviceId == null ? "" : deviceId); }
    public static String encode(String deviceId) { return toMid(deviceId); }
    public static String formatMid(String deviceId) { return toMid(deviceId); }
    public static String formatDeviceId(String deviceId) { return toMid(deviceId); }
    public static String encodeDeviceId(String deviceId) { return toMid(deviceId); }
    public static String urlToFileName(String url) { return toFileName(url); }

    public static String toHashName(String text) {
        return String.valueOf(text == null ? 0 : text.hashCode());
    }

    /** The text with the characters a file name can't hold replaced by "_". */
    public static String normalizeName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
    }

    // ---- image URLs

    /** The URL for an image of the given width; width 0 asks for the original. */
    public static String resizeImageUrl(String url, int size) {
        if (url == null) {
            return null;
        }
        if (size <= 0) {
            return url.replace(SIZE_PLACEHOLDER + "/", "").replace(SIZE_PLACEHOLDER, "");
        }
        return url.replace(SIZE_PLACEHOLDER, String.valueOf(size));
    }

    public static String resizeUrl(String url, int size) { return resizeImageUrl(url, size); }
    public static String getResizedUrl(String url, int size) { return resizeImageUrl(url, size); }
    public static String getResizedImageUrl(String url, int size) { return resizeImageUrl(url, size); }
    public static String getSizedImageUrl(String url, int size) { return resizeImageUrl(url, size); }

    /** The URL trimmed, with an unfilled size placeholder taken out. */
    public static String normalizeUrl(String url) {
        return url == null ? null : resizeImageUrl(url.trim(), 0);
    }

    public static String getStackTrace(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    public static String truncate(String s, int maxLength) {
        return s == null || s.length() <= maxLength ? s : s.substring(0, Math.max(maxLength, 0));
    }

    /** The longest head of s whose bytes in the default charset are at most maxBytes; whole characters only. */
    public static String truncateByBytes(String s, int maxBytes) {
        if (s == null || s.getBytes().length <= maxBytes) {
            return s;
        }
        int end = 0;
        int bytes = 0;
        while (end < s.length()) {
            int next = s.offsetByCodePoints(end, 1);
            int size = s.substring(end, next).getBytes().length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end = next;
        }
        return s.substring(0, end);
    }

    public static String limitLength(String s, int maxLength) {
        return truncate(s, maxLength);
    }

    public static String join(String[] parts, String separator) {
        return parts == null ? "" : TextUtils.join(separator == null ? "" : separator, parts);
    }

    /** The non-empty parts joined by "_", or null when all are empty. */
    public static String combine(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() == 0 ? "" : "_").append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Whether the id is a list id of this device (all digits) rather than a global id, whose
     * parts are joined by "_".
     */
    public static boolean isLocalIdFormat(String id) {
        return id != null && id.matches("\\d+");
    }

    /** Drops control characters and surrounding blanks; null stays null. */
    public static String filter(String s) {
        return s == null ? null : s.replaceAll("\\p{Cntrl}", "").trim();
    }

    /** A value read from server JSON: null and the literal "null" give null, else the value. */
    /** The extension of a path with its dot, ".mp3" of "a/b.mp3"; "" without one. */
    public static String getExtension(String path) {
        String ext = FileUtils2.getExtension(path);
        return ext.length() == 0 ? "" : "." + ext;
    }

    public static String convert(String s) {
        return s == null || "null".equals(s) ? null : s;
    }

    /** The file name of a path without its folder and its extension. */
    public static String getFileNameWithoutExt(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The text with its ending suffix in the colour and at the text size in pixels; null when
     * either is empty or the text does not end with the suffix.
     */
    public static CharSequence highlightSuffix(String text, String suffix, int color, int textSizePx) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(suffix) || !text.endsWith(suffix)) {
            return null;
        }
        int start = text.length() - suffix.length();
        SpannableString result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(textSizePx), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /** A new name that no other has: for a file made now. */
    public static String generateId() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** The last part of a path or web address ("b.jpg" of "http://x/a/b.jpg?s=1"), without its query. */
    public static String getFileName(String pathOrUrl) {
        if (pathOrUrl == null) {
            return "";
        }
        String path = pathOrUrl;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name a picture at imageUrl is kept under, for the item named name. */
    public static String buildImageName(String imageUrl, String name) {
        return Md5Utils.getMd5((imageUrl == null ? "" : imageUrl) + "|" + (name == null ? "" : name)) + ".jpg";
    }

    /**
     * The device's number for staged switches: 0 to 99, worked out from the device id, so that
     * one device always falls on the same side of a configured limit.
     */
    public static int getPhoneNumber() {
        String id = DisplayUtils.getDeviceId();
        if (id == null || id.length() == 0) {
            return 0;
        }
        return (id.hashCode() & 0x7fffffff) % 100;
    }
}
