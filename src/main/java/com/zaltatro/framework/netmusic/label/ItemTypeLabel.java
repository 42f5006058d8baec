/*
 * Builds a short Chinese display label for a SongInfo3 by joining an optional prefix, chosen from
 * its ready and retryable flags, with a word chosen from its link type code. Unknown codes add
 * nothing, so the result can be only the prefix or an empty string.
 */
package com.zaltatro.framework.netmusic.label;

import com.zaltatro.framework.netmusic.entity.SongInfo3;

/**
 * @ClassName: ItemTypeLabel
 * @Description: 根据类型对应生成一个文字描述
 */
public class ItemTypeLabel {

    /**
     * 获取描述
     *
     * @param songInfo 歌信息
     * @return 文字描述
     */
    public static String describe(SongInfo3 songInfo) {
        StringBuffer buf = new StringBuffer();
        // isReady wins when both flags are true, so only one prefix is ever added. When neither
        // flag is set, no prefix is added.
        if (songInfo.isReady()) {
            buf.append("全图:");
        } else if (songInfo.isRetryable()) {
            buf.append("沉浸式:");
        }
        switch (songInfo.getLinkType()) {
            case 1: {
                buf.append("H5");
                break;
            }
            case 2: {
                buf.append("歌单");
                break;
            }
            case 3: {
                buf.append("分类");
                break;
            }
            case 4: {
                buf.append("歌手");
                break;
            }
            case 5: {
                buf.append("专辑");
                break;
            }
            case 6: {
                buf.append("电台");
                break;
            }
            case 8: {
                // Code 8 is the only case that reads the nested Mv object; its UGC flag picks the
                // label, so a UGC Mv gives "UGC视频" and any other gives "MV".
                if (songInfo.getMv().isUgc()) {
                    buf.append("UGC视频");
                } else {
                    buf.append("MV");
                }
                break;
            }
            case 9: {
                buf.append("展示H5内容");
                break;
            }
            case 10: {
                buf.append("会员中心");
                break;
            }
            case 11: {
                buf.append("功能");
                break;
            }
            case 12: {
                buf.append("直播");
                break;
            }
            case 13: {
                buf.append("榜单");
                break;
            }
            case 14: {
                buf.append("主播");
                break;
            }
            case 15: {
                buf.append("超人");
                break;
            }
            case 16: {
                buf.append("电台列表");
                break;
            }
            case 17: {
                buf.append("有声电台");
                break;
            }
            //相关小程序
            case 18: {
                buf.append("小程序");
                break;
            }
            // Codes with no case, such as 7 or 19, leave the buffer unchanged. For example, a
            // ready item with code 7 returns just "全图:".
            default: {
                break;
            }
        }
        return buf.toString();
    }
}
