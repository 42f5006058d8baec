/*
 * Builds a follow-entrance title of "直播" plus a name and hands it to the Fanxing target wrapper
 * once FanxingModule delivers its manager asynchronously. setFollowEntranceForFragment resolves
 * the name first from the static simple-name map, then from the fragment's runtime type. It builds
 * the title before subscribing, and the callback only writes it. setFollowEntranceTitle takes a
 * ready name, rejects empty input and the bare "特色", and prefixes it inside the callback. In both
 * paths, errors from the subscription go to EmptyErrorAction1, and a null manager means nothing is
 * set.
 */
package com.zaltatro.android.app.fanxing.bi;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.KanMineContainerFragment;
import com.zaltatro.android.app.fanxing.KanRecommendFragment;
import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.classify.fragment.FeatureFragment;
import com.zaltatro.android.app.fanxing.classify.fragment.LocationFragment;
import com.zaltatro.android.app.fanxing.classify.fragment.NewClassifyDetailFragment;
import com.zaltatro.android.app.fanxing.live.KanFollowFragment;
import com.zaltatro.android.app.fanxing.live.KanLiveFragment;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.fanxing.delegate.EmptyErrorAction1;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.HashMap;

import rx.functions.Action1;

/**
 * BI 关注入口标签配置
 * <p>
 * 根据 Fragment 类型和业务数据（分类名称）生成"直播+名称"格式的标签，
 * 并通过 {@code FanxingTargetWrapper.setFollowFirstEntrance} 设置。
 * </p>
 * <p>
 * <b>标签生成规则（优先级从高到低）：</b>
 * <ol>
 *   <li>{@link #fragmentTitleMap} 中有固定映射 → 直接使用</li>
 *   <li>{@link FeatureFragment} → "特色" + 子类型名称</li>
 *   <li>{@link NewClassifyDetailFragment} → extraTitle</li>
 *   <li>{@link HomeListFragment} → parentCategory名称 + currentCategory名称</li>
 *   <li>兜底 → 类名简写</li>
 * </ol>
 * 最终标签均以"直播"为前缀。
 * </p>
 */
public class FollowEntranceHelper {

    /**
     * Fragment 类名 → BI 标签映射（固定标签，不需要动态拼接子分类名）。
     * 适用于入口固定的 Fragment，如推荐、关注、附近等。
     */
    private static HashMap<String, String> fragmentTitleMap = new HashMap<>();

    static {
        // Keys are simple class names, so lookup matches only these exact classes and not their
        // subclasses; a subclass reaches the instanceof branches below instead.
        fragmentTitleMap.put(KanFollowFragment.class.getSimpleName(), "关注");
        fragmentTitleMap.put(KanRecommendFragment.class.getSimpleName(), "推荐");
        fragmentTitleMap.put(LocationFragment.class.getSimpleName(), "附近");
        fragmentTitleMap.put(KanMineContainerFragment.class.getSimpleName(), "我的");
        fragmentTitleMap.put(KanLiveFragment.class.getSimpleName(), "全部");
        // "特色"类型的标签在 setFollowEntranceForFragment() 中动态计算
    }

    /**
     * 为指定 Fragment 设置 BI 关注入口标签。
     * <p>
     * 标签格式："直播" + 分类/分区名称。
     * </p>
     *
     * @param fragment 用于推断标签的 Fragment
     */
    public static void setFollowEntranceForFragment(AbsBaseFragment fragment) {
        // The map is checked before any instanceof test, so a mapped class never falls into the
        // dynamic branches.
        String name = fragmentTitleMap.get(fragment.getClass().getSimpleName());
        // A non-empty map hit is kept as is, so this branch is intentionally empty and name flows
        // straight to the title.
        if (!TextUtils.isEmpty(name)) {
            // 1. 固定标签（推荐/关注/附近/我的/全部）
        } else if (fragment instanceof FeatureFragment) {
            // 2. 特色页："特色" + 子类型名称
            FeatureFragment fragment1 = (FeatureFragment) fragment;
            // The subtype name is appended directly; with subtype "X" the final title becomes
            // "直播特色X".
            name = "特色" + fragment1.getSubTypeName();
        } else if (fragment instanceof NewClassifyDetailFragment) {
            // 3. 新分类详情页：使用 extraTitle
            NewClassifyDetailFragment fragment2 = (NewClassifyDetailFragment) fragment;
            // Used unchanged, so an empty extra title yields just "直播".
            name = fragment2.getExtraTitle();
        } else if (fragment instanceof HomeListFragment) {
            // 4. 分区列表页：parentCategory名 + currentCategory名
            HomeListFragment fragment1 = (HomeListFragment) fragment;
            // Missing parent or current category is skipped rather than failing; parent "A" and
            // current "B" give "AB", only current "B" gives "B", and both null give an empty name
            // and a title of "直播".
            StringBuilder buffer = new StringBuilder();
            ClassifyMore parent = fragment1.getParentCategory();
            if (parent != null) {
                buffer.append(parent.getcName());
            }
            ClassifyMore current = fragment1.getCurrentCategory();
            if (current != null) {
                buffer.append(current.getcName());
            }
            name = buffer.toString();
        } else {
            // 5. 兜底：类名简写
            name = fragment.getClass().getSimpleName();
        }

        // The title is computed on the calling thread and captured as final, so the asynchronous
        // callback uses the fragment's state as it was at call time.
        final String title = "直播" + name;
        // The wrapper is updated only when the module instance is delivered; failures are
        // swallowed by EmptyErrorAction1, leaving the previous entrance unchanged.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                IFanxingTargetWrapperManager wrapperManager = (IFanxingTargetWrapperManager) o;
                applyEntrance(wrapperManager);
            }

            public void applyEntrance(IFanxingTargetWrapperManager wrapperManager) {
                // A null manager from the module leaves the entrance untouched instead of
                // throwing.
                if (wrapperManager == null) {
                    return;
                }
                wrapperManager.getFanxingTargetWrapper().setFollowFirstEntrance(title);
            }
        }, new EmptyErrorAction1());
    }

    /**
     * 以 "直播" + 指定字符串作为关注入口标签。
     * <p>
     * 跳过空字符串和"特色"。
     * </p>
     *
     * @param title 标签名称
     */
    public static void setFollowEntranceTitle(String title) {
        // The exact string "特色" has no subtype name to go with it, so it is rejected here, as is
        // null or "". Strings such as "特色X" still pass.
        if (TextUtils.isEmpty(title) || title.equals("特色")) {
            return;
        }
        // Same asynchronous hand-off as in setFollowEntranceForFragment, with errors swallowed by
        // EmptyErrorAction1.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                IFanxingTargetWrapperManager wrapperManager = (IFanxingTargetWrapperManager) o;
                applyEntrance(wrapperManager);
            }

            public void applyEntrance(IFanxingTargetWrapperManager wrapperManager) {
                if (wrapperManager == null) {
                    return;
                }
                // The prefix is added inside the callback, so input "推荐" is applied as "直播推荐".
                String title1 = "直播" + title;
                wrapperManager.getFanxingTargetWrapper().setFollowFirstEntrance(title1);
            }
        }, new EmptyErrorAction1());
    }
}
