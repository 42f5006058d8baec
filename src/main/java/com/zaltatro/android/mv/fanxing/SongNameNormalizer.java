/*
 * Reduces a raw song name to a short key for matching. It cuts at a dash or opening bracket that
 * is not at the start, removes every 伴奏 and then strips spaces.
 */
package com.zaltatro.android.mv.fanxing;

public class SongNameNormalizer {
    /**
     * 传入的原始歌曲名称归一化
     * @param name 传入的原始歌曲名称
     * @return 归一化后的结果
     */
    public static String normalize(String name) {
        // 如果name为null或长度为0，直接返回空字符串
        if (name == null || name.length() == 0) {
            return "";
        }
        String result = name;
        // 从分隔符（破折号-，括号()[]）处截去后面的信息，并剔除所有的"伴奏"字样，
        // 如：“刀剑如梦 (伴奏) - 2018《天之痕》片头#224249#59000433#480#325770#.LRC”，匹配到的歌曲名称是《刀剑如梦》
        String[] splits = new String[]{"-", "—", "(", "（",
                "[", "【"};
        // Each separator truncates at its first occurrence only when that occurrence is past index
        // 0, so "-abc(d" becomes "-abc".
        for (String split : splits) {
            if (result.contains(split)) {
                int startIndex = result.indexOf(split);
                if (startIndex > 0) {
                    result = result.substring(0, startIndex);
                }
            }
        }
        // A name made only of 伴奏 becomes the empty string.
        if (result.contains("伴奏")) {
            result = result.replaceAll("伴奏", "");
        }
        // 去除空格，例如：“知否 - 微照 ”这样的信息，自动进行识别为“知否”
        // 如果歌名是全英文的，只去掉前后空格
        if (result.replaceAll(" ", "").matches("[A-Za-z]+")) {
            result = result.trim();
        } else {
            result = result.replaceAll(" ", "");
        }
        return result;
    }
}
