/*
 * Offers stateless, synchronous lyric helpers: find the row covering a timestamp, render it to a
 * bitmap and upload it as a texture on the calling thread, then turn that row into render data
 * with layout, animation curves and timings. The two GetLyricPositionRowInfo overloads share one
 * binary search and differ only in drawing with a font name or a Paint. GetLyricRenderRowInfo
 * needs a row whose texture is already loaded, since its layout reads the texture width and
 * height. Nothing is cached, so each lookup creates a new texture.
 */
package com.zaltatro.shortvideo.media.effect.lyric.edit;

import android.graphics.Paint;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.lyric.CurveType;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricParamNode;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.effect.lyric.LyricPositionRowInfo;
import com.zaltatro.shortvideo.media.effect.lyric.LyricRenderRowInfo;
import com.zaltatro.shortvideo.media.effect.lyric.RowInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.List;

public class SynLyricLoad {

    /**
     * 定义log标签
     */
    public static final String TAG = SynLyricLoad.class.getSimpleName();

    /**
     * 二分法查找歌词
     *
     * @param pts      当前渲染时间戳
     * @param outIndex 传出参数，用于记录当前歌词行
     * @return 是否找到
     */
    private static boolean commonBinarySearch(long pts, int[] outIndex, List<DynamicLyricParamNode> list) {
        // Rows must be sorted and non-overlapping. Example with rows [0,500] and [600,900]: pts
        // 550 probes middle 0 (end 500 < 550, low=1), then middle 1 (start 600 > 550, high=0) and
        // returns false; pts 700 sets outIndex[0] to 1.
        int low = 0;
        int high = list.size() - 1;
        int middle = 0;
        while (low <= high) {
            middle = (low + high) / 2;
            DynamicLyricParamNode node = list.get(middle);
            if (node.startTime > pts) {
                high = middle - 1;
            } else if (node.endTime < pts) {
                low = middle + 1;
            } else {
                outIndex[0] = middle;
                return true;
            }
        }
        return false;
    }

    /**
     * 根据时间戳，查找对应歌词行信息。
     *
     * @param pts             时间戳
     * @param dynamicLyricParamNodeList 动态歌词树
     * @param fontName        歌词渲染字体
     * @return 歌词信息
     */
    public static LyricPositionRowInfo GetLyricPositionRowInfo(long pts, List<DynamicLyricParamNode> dynamicLyricParamNodeList,
                                                               String fontName) {
        LyricPositionRowInfo lyricPositionRowInfo = null;
        int[] currentIndex = new int[1];
        // Returns null when pts lies outside every row; otherwise a new texture is created on the
        // calling thread on every call.
        if (true == commonBinarySearch(pts, currentIndex, dynamicLyricParamNodeList)) { //找到
            DynamicLyricParamNode dynamicLyricParamNode = dynamicLyricParamNodeList.get(currentIndex[0]);
            lyricPositionRowInfo = DynamicLyricTools.getLyricPositionRowInfo(dynamicLyricParamNode, fontName, -1);
            lyricPositionRowInfo.mTextureInfo = new TextureInfo();
            // 对歌词图片进行Load
            OpenGlUtils.loadTexture(lyricPositionRowInfo.mBitmap, lyricPositionRowInfo.mTextureInfo);
            // The bitmap reference is dropped after upload, so the returned info holds only the
            // texture.
            lyricPositionRowInfo.mBitmap = null;
        }
        return lyricPositionRowInfo;
    }

    /**
     * 根据时间戳，查找对应歌词行信息。
     *
     * @param pts             时间戳
     * @param dynamicLyricParamNodeList 动态歌词树
     * @param paint           歌词渲染画笔
     * @return 歌词信息
     */
    public static LyricPositionRowInfo GetLyricPositionRowInfo(long pts, List<DynamicLyricParamNode> dynamicLyricParamNodeList,
                                                               Paint paint) {
        LyricPositionRowInfo lyricPositionRowInfo = null;
        int[] currentIndex = new int[1];
        if (true == commonBinarySearch(pts, currentIndex, dynamicLyricParamNodeList)) { //找到
            DynamicLyricParamNode dynamicLyricParamNode = dynamicLyricParamNodeList.get(currentIndex[0]);
            // Same steps as the font-name overload, but the row is drawn with the given Paint.
            lyricPositionRowInfo = DynamicLyricTools.getLyricPositionRowInfo(dynamicLyricParamNode, paint, -1);
            lyricPositionRowInfo.mTextureInfo = new TextureInfo();
            // 对歌词图片进行Load
            OpenGlUtils.loadTexture(lyricPositionRowInfo.mBitmap, lyricPositionRowInfo.mTextureInfo);
            lyricPositionRowInfo.mBitmap = null;
        }
        return lyricPositionRowInfo;
    }

    /**
     * 把歌词位置信息，处理成渲染缓存信息
     *
     * @param lyricPositionRowInfo LyricPositionRowInfo
     * @param renderRowInfo        输出参数
     * @param configIndex          类型
     * @param multiLineMode        多行显示方式
     * @param viewWidth            显示区域宽度
     * @param viewHeight           显示区域高度
     */
    public static void GetLyricRenderRowInfo(LyricPositionRowInfo lyricPositionRowInfo, LyricRenderRowInfo renderRowInfo,
                                             int configIndex, int multiLineMode, int viewWidth, int viewHeight) {

        // 获取坐标列表，并据此获取显示信息列表
        List<RowInfo> rowInfoList = DynamicLyricTools.getRowInfoList(DynamicLyricTools.getCoordInfoList(viewWidth, viewHeight,
                lyricPositionRowInfo.mTextureInfo.mTextureWidth, lyricPositionRowInfo.mTextureInfo.mTextureHeight,
                lyricPositionRowInfo.mLyricPositionRowInfoInternalList,
                DynamicLyricTools.LYRIC_CONFIG[configIndex].maxRowWordCount,
                DynamicLyricTools.LYRIC_CONFIG[configIndex].firstWordWidth),
                DynamicLyricTools.LYRIC_CONFIG[configIndex].leftDiff, DynamicLyricTools.LYRIC_CONFIG[configIndex].rightDiff,
                DynamicLyricTools.LYRIC_CONFIG[configIndex].topDiff);

        // 根据渲染模式，更新其中的横坐标
        DynamicLyricTools.adjustMultiLineMode(rowInfoList, multiLineMode);

        // 获取显示效果
        List<CurveType> curveModeList = DynamicLyricTools.getCurveTypeArray(lyricPositionRowInfo.mEndTime
                - lyricPositionRowInfo.mStartTime, configIndex, DynamicLyricTools.LYRIC_CONFIG[configIndex].effectRefSmallTime,
                DynamicLyricTools.LYRIC_CONFIG[configIndex].effectRefBigTime);

        // 根据先后显示间隔，计算每个歌词片段的开始时间和结束时间
        long interval = curveModeList == null ? 0 : DynamicLyricTools.LYRIC_CONFIG[configIndex].sumIntervalTime;
        // A null curve list means no animation, so a zero interval is passed; otherwise the
        // config's sumIntervalTime is used. configIndex must be a valid index into LYRIC_CONFIG
        // throughout this method.
        DynamicLyricTools.calcTakeEffectTimeRowInfoList(rowInfoList, lyricPositionRowInfo.mStartTime, lyricPositionRowInfo.mEndTime,
                interval, configIndex);

        renderRowInfo.rowInfoList = rowInfoList; // 歌词整体
        renderRowInfo.curveTypeList = curveModeList; // 动画效果
        renderRowInfo.startTime = lyricPositionRowInfo.mStartTime; // 开始
        renderRowInfo.endTime = lyricPositionRowInfo.mEndTime; // 结束
        // The texture object is shared by reference with lyricPositionRowInfo, so deleting it
        // through either one affects both.
        renderRowInfo.textureInfo = lyricPositionRowInfo.mTextureInfo;

    }
}
