/*
 * Picks manufacturer-specific string resources for permission prompts and fills them into format
 * strings. Each method lowercases Build.MANUFACTURER and switches on it: oppo, vivo, huawei,
 * xiaomi and meizu have their own cases, and any other maker falls to a default. getNoticeString
 * and getRetainString pick a one-argument format on API 29 (Q) and later, or a two-argument format
 * below it, and pass it to getPermissionStringV29 or getPermissionString. All text is read through
 * KGCommonApplication.getContext(), so that context must be available before any call.
 */
package com.zaltatro.common.permission;

import android.os.Build;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;

public class PermissionLabelUtil {


    /**
     * Returns permission_denied_title1 only for oppo and vivo. Every other maker, listed or not,
     * keeps the initial permission_denied_title2. For example "OPPO" lowercases to "oppo" and
     * yields title1, while an unlisted maker matches no case and keeps title2.
     */
    public static int getTitleStringRes() {
        String brand = Build.MANUFACTURER.toLowerCase();
        int titleId = R.string.permission_denied_title2;
        switch (brand) {
            case "oppo":
                titleId = R.string.permission_denied_title1;
                break;
            case "vivo":
                titleId = R.string.permission_denied_title1;
                break;
            case "huawei":
                titleId = R.string.permission_denied_title2;
                break;
            case "xiaomi":
                titleId = R.string.permission_denied_title2;
                break;
            case "meizu":
                titleId = R.string.permission_denied_title2;
                break;
        }
        return titleId;
    }


    /**
     * On API 29 and later the notice format is filled with only a storage label. Earlier versions
     * use a format that takes a storage label plus a second label from the imei resources.
     */
    public static String getNoticeString() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return getPermissionStringV29(R.string.permission_request_notice_format_v29);
        }


        return getPermissionString(R.string.permission_request_notice_format);
    }


    /**
     * Uses the same version split as getNoticeString, but with the retain formats.
     * PermissionRetainDialog scans the returned text for its inline style tags.
     */
    public static String getRetainString() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return getPermissionStringV29(R.string.permission_request_retain_format_v29);
        }

        return getPermissionString(R.string.permission_request_retain_format);
    }


    /**
     * Fills format with two strings in order. The first is storage2 for oppo and xiaomi and
     * storage1 otherwise; the second is imei1 for oppo, vivo and meizu and imei3 otherwise. For
     * example xiaomi gives format(storage2, imei3) and an unlisted maker gives format(storage1,
     * imei3). String.format throws MissingFormatArgumentException if the format references more
     * than these two arguments.
     */
    public static String getPermissionString(int format) {
        String brand = Build.MANUFACTURER.toLowerCase();

        String noticeArgs;

        String notice = KGCommonApplication.getContext().getString(format);

        switch (brand) {
            case "oppo":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1));
                break;
            case "vivo":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1));
                break;
            case "huawei":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3));
                break;
            case "xiaomi":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3));
                break;
            case "meizu":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1));
                break;
            default:
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1),
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3));
                break;
        }
        return noticeArgs;
    }


    /**
     * One-argument variant for API 29 and later. It passes only the storage label, storage2 for
     * oppo and xiaomi and storage1 for all others, which is the same mapping as
     * getPermissionString without the imei label.
     */
    public static String getPermissionStringV29(int format) {
        String brand = Build.MANUFACTURER.toLowerCase();

        String noticeArgs;

        String notice = KGCommonApplication.getContext().getString(format);

        switch (brand) {
            case "oppo":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2));
                break;
            case "vivo":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1));
                break;
            case "huawei":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1));
                break;
            case "xiaomi":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2));
                break;
            case "meizu":
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1));
                break;
            default:
                noticeArgs = String.format(notice,
                        KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1));
                break;
        }

        return noticeArgs;
    }



    /**
     * Builds the denied-storage message using the same storage2/storage1 mapping as the notice
     * methods: storage2 only for oppo and xiaomi.
     */
    public static String getDeniedStorageRes() {
        String brand = Build.MANUFACTURER.toLowerCase();

        String deniedStr;
        String storageStr;
        String deniedFormat = KGCommonApplication.getContext().getString(R.string.permission_denied_write_external_storage_format);

        switch (brand) {
            case "oppo":
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2);
                break;
            case "vivo":
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1);
                break;
            case "huawei":
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1);
                break;
            case "xiaomi":
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage2);
                break;
            case "meizu":
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1);
                break;
            default:
                storageStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_storage1);
                break;
        }

        // The storage label is passed twice so the format can place it at two positions. For
        // example "%1$s ... %2$s" shows the same label in both places, and a format with one
        // placeholder simply ignores the extra argument.
        deniedStr = String.format(deniedFormat, storageStr,storageStr);

        return deniedStr;
    }


    /**
     * Builds the denied-phone-state message. imei1 is used for oppo, vivo and meizu, and imei3 for
     * huawei, xiaomi and any unlisted maker; the label is inserted as the single format argument.
     */
    public static String getDeniedIMEIRes(){
        String brand = Build.MANUFACTURER.toLowerCase();

        String deniedStr;
        String imeiStr;
        String deniedFormat = KGCommonApplication.getContext().getString(R.string.permission_denied_read_phone_state_format);

        switch (brand) {
            case "oppo":
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1);
                break;
            case "vivo":
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1);
                break;
            case "huawei":
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3);
                break;
            case "xiaomi":
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3);
                break;
            case "meizu":
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei1);
                break;
            default:
                imeiStr = KGCommonApplication.getContext().getString(R.string.permission_request_notice_imei3);
                break;
        }

        deniedStr  = String.format(deniedFormat, imeiStr);

        return deniedStr;
    }

}
