/*
 * Rewrites a message that ends in a newline plus a three-digit tag such as [601]. The tag is
 * removed, and depending on the type, the matching emoji content from the static configInfo is
 * placed before or after the remaining text. configInfo is assigned from outside and read through
 * getConfigInfo2, which only logs while it is null. The regex is compiled lazily on first use and
 * kept static.
 */
package com.zaltatro.ktv.android.common.helper;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.main.entity.KtvExpressionConfigInfo;
import com.zaltatro.ktv.android.main.entity.KtvExpressionInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类说明：ktv专属表情工具类
 */
public class KtvExpressionUtil {
    //不替换任何表情
    public static int TYPE_NONE = 0;
    //表情替换到前面
    public static int TYPE_PREFIX = 1;
    /**
     * Any type other than TYPE_NONE and TYPE_PREFIX is handled as a suffix.
     */
    public static int TYPE_SUFFIX = 2;


    /**
     * 描述：表情url
     */
    public static String expressionImageUrl = "http://img.example/v2/sing_img/20171215181421665637.jpg";
    /**
     * 描述：表情apk下载地址
     */
    public static String expressionApkUrl = "http://res.ktv.example/Assets/ktvgame/ktv_260/KtvBiaoqing.apk";
    public static String defaultConfigUrl = KtvConstants.DEFAULT_CONFIG_URL;

    public static KtvExpressionConfigInfo configInfo;

    public static KtvExpressionConfigInfo getConfigInfo2(){
        if(configInfo==null&& DebugLog.isLoggable()){
            DebugLog.debug("KtvExclusiveExpressionUtil", "getConfigInfo() is null");
        }
        return configInfo;
    }

    static Pattern pattern;
    /**
     * Group 1 takes everything before the tag, newlines included. Group 2 is a newline, '[', three
     * digits and one or more ']', and it must end the input.
     */
    static String emojiRegex = "([\\D\\d]*)(\n\\[\\d{3}\\]+)$";

    /**
     * 描述：替换字符串中的表情
     *
     * @param str  要替换的字符串
     * @param type 前缀替换 ,后缀替换 不替换
     */
    public static String replaceEmojiTag(String str, int type) {
        // Null and empty input both return "", never null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (pattern == null) {
            pattern = Pattern.compile(emojiRegex);
        }
        Matcher matcher = pattern.matcher(str);
        String result;
        if (matcher.find()) {
            result = str;
            String emojiTag = matcher.group(2);
            String contentStr = matcher.group(1);// 表情之前的内容
            // Without a config or emoji list, or with TYPE_NONE, the tag is only stripped.
            if (getConfigInfo2() == null || getConfigInfo2().getEmojiList() == null || type == TYPE_NONE) {// 配置文件不存在，或无表情。不进行表情编码替换
                result = contentStr;
            } else {
                if (!TextUtils.isEmpty(emojiTag) && emojiTag.length() >= 5) {
                    try {
                        // Tag characters 2..4 are the digits, offset by 600: "\n[601]" gives 601 -
                        // 600 = index 1.
                        int index = Integer.parseInt(emojiTag.substring(2, 5)) - 600;
                        if (index >= 0 && index < getConfigInfo2().getEmojiList().size()) {
                            KtvExpressionInfo info = getConfigInfo2().getEmojiList().get(index);
                            if (info != null) {
                                if (type == TYPE_PREFIX) {
                                    result = info.getEmojiContent() + contentStr;
                                } else {
                                    result = contentStr + info.getEmojiContent();
                                }
                            } else {
                                // A null entry at that index strips the tag, as does a parse
                                // failure below.
                                result = contentStr;
                            }
                        } else {// 本地配置表找不到对应的表情编码，则替换为[6xx]
                            // An out-of-range code keeps the tag without its newline: "hi\n[550]"
                            // gives index -50 and becomes "hi[550]".
                            result = contentStr + emojiTag.substring(1, 6);
                        }
                    } catch (Exception e) {
                        result = contentStr;
                    }
                } else {
                    result = contentStr;
                }
            }
        } else {
            result = str;
        }
        return result;
    }
}
