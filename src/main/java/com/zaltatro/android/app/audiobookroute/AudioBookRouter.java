/*
 * Static entry points that open audiobook pages. The home methods hand off to AudioBookNavigator
 * with no host fragment. The detail and category overloads fill in defaults (no source mark, null
 * bundle) and funnel into one method that reads fields from a JSON config item, writes them into a
 * Bundle and calls startFragment on the host fragment. The AI radio methods read an ID and name
 * and delegate to AiRadioNavigator. A null item or fragment turns every fragment-based method into
 * a silent no-op.
 */
package com.zaltatro.android.app.audiobookroute;

import android.os.Bundle;

import com.zaltatro.android.audiobook.AudioBookCategoryMainFragment;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

import org.json.JSONObject;

/**
 * 有声书路由器
 * 提供首页、分类、专辑详情及 AI 电台的打开方式
 */
public class AudioBookRouter {

    // ==================== 有声书首页 ====================

    /**
     * 打开有声书首页
     */
    public static void openAudioBookHome() {
        // The cast of null picks the DelegateFragment overload, so the navigator receives no host
        // fragment.
        AudioBookNavigator.openRadioMain((DelegateFragment) null);
    }

    /**
     * 打开有声书首页（带Bundle参数）
     */
    public static void openAudioBookHomeWithBundle(Bundle bundle) {
        AudioBookNavigator.openRadioMainWithBundle(null, bundle);
    }

    // ==================== 有声书详情页 ====================

    /**
     * 打开有声书详情页
     * @param fragment Fragment实例
     * @param item 详情项配置
     */
    public static void openRadioDetail(AbsFrameworkFragment fragment, JSONObject item) {
        openRadioDetailWithSource(fragment, item, false);
    }

    /**
     * 打开有声书详情页（带来源标记）
     * @param fragment Fragment实例
     * @param item 详情项配置
     * @param needMarkSource 是否需要标记来源
     */
    public static void openRadioDetailWithSource(AbsFrameworkFragment fragment, JSONObject item, boolean needMarkSource) {
        openRadioDetailWithSourceAndBundle(fragment, item, needMarkSource, null);
    }

    /**
     * 打开有声书详情页（带来源标记和额外参数）
     * @param fragment Fragment实例
     * @param item 详情项配置
     * @param needMarkSource 是否需要标记来源
     * @param bundle 额外参数Bundle
     */
    public static void openRadioDetailWithSourceAndBundle(AbsFrameworkFragment fragment, JSONObject item,
                                                          boolean needMarkSource, Bundle bundle) {
        // Either argument null returns without navigating and without reporting anything to the
        // caller.
        if (item == null || fragment == null) return;

        // optInt and optString return a default when the key is missing instead of throwing, so a
        // sparse item still opens the page with album and tag IDs of 0.
        int albumId = item.optInt("radioDetailID", 0);
        String title = item.optString("radioDetailName");
        int tagId = item.optInt("radioDetailTag", 0);

        // A caller-supplied bundle is reused and mutated, so any values it already held under
        // these keys are overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("albumid", albumId);
        bundle.putString("mTitle", title);
        bundle.putInt(AudioBookNavigator.tagIdKey, tagId);

        // 标记来源
        if (needMarkSource && fragment instanceof DelegateFragment) {
            String source = ((DelegateFragment) fragment).getSourcePath() + "/顶部banner";
            bundle.putBoolean("need_replaace_source", true);
            bundle.putString("p_replaace_source", source);
        }

        fragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    // ==================== 有声书分类页 ====================

    /**
     * 打开有声书分类页
     * @param fragment Fragment实例
     * @param item 分类配置
     */
    public static void openRadioCategory(AbsFrameworkFragment fragment, JSONObject item) {
        openRadioCategoryWithBundle(fragment, item, null);
    }

    /**
     * 打开有声书分类页（带额外参数）
     * @param fragment Fragment实例
     * @param item 分类配置
     * @param bundle 额外参数Bundle
     */
    public static void openRadioCategoryWithBundle(AbsFrameworkFragment fragment, JSONObject item, Bundle bundle) {
        if (item == null || fragment == null) return;

        int categoryId = item.optInt("radioCategoryID", 0);
        String categoryName = item.optString("radioCategory");

        if (bundle == null) {
            bundle = new Bundle();
        }
        // The same category name is written under two keys, the tag-name key and the
        // category-title key.
        bundle.putInt(AudioBookNavigator.tagIdKey, categoryId);
        bundle.putString(AudioBookNavigator.tagNameKey, categoryName);
        bundle.putString(AudioBookNavigator.categoryTitleKey, categoryName);

        fragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    // ==================== AI 电台 ====================

    /**
     * 打开 AI 电台详情
     */
    public static void openAiRadio(AbsFrameworkFragment fragment, JSONObject item, Bundle bundle) {
        if (item == null || fragment == null) return;
        // optString turns a numeric JSON value into its text form, so the ID reaches the navigator
        // as a String either way.
        String aiRadioId = item.optString("AIRadioID", "");
        String aiRadioName = item.optString("AIRadioName");
        // The bundle is passed through unchanged and may be null.
        AiRadioNavigator.startRadioDetailWithBundle(fragment, bundle, aiRadioId, aiRadioName);
    }

    /**
     * 打开 AI 电台详情（电台ID以字符串形式传递）
     */
    public static void openAiRadioWithStringId(AbsFrameworkFragment fragment, JSONObject item, Bundle bundle) {
        if (item == null || fragment == null) return;
        String aiRadioId = item.optString("AIRadioID", "");
        String aiRadioName = item.optString("AIRadioName");
        // aiRadioId is already a String, so String.valueOf yields the same text and this call
        // matches openAiRadio.
        AiRadioNavigator.startRadioDetailWithBundle(fragment, bundle, String.valueOf(aiRadioId), aiRadioName);
    }
}
