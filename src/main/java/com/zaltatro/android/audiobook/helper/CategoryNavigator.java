/*
 * Builds argument Bundles and starts the audiobook category, album detail, search and VIP category
 * fragments, and also returns the UI to the main tab. Unqualified keys such as tagIdKey are
 * inherited from AudioBookNavigator. The tag, partition and by-id entry points all funnel through
 * startCategoryFragment, which picks the mixed layout when is_audio_novel is 1 and the single
 * layout otherwise. openAudioBookCategory and openVipCategory start their targets directly. A null
 * bean still starts the target, with a partial or empty Bundle. The identifier helpers write
 * "key_custom_identifier" into an existing fragment's arguments, not into the Bundle of the
 * fragment being started.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;
import android.os.Parcelable;

import com.zaltatro.android.app.tabting.recommend.TabSwitchEvent;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.android.audiobook.AudioBookCategoryMainFragment;
import com.zaltatro.android.audiobook.AudioVipCategoryMainFragment;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.categoryRec.entity.BookAlbumBean;
import com.zaltatro.android.audiobook.categoryRec.main.CategoryMainMixFragment;
import com.zaltatro.android.audiobook.categoryRec.main.CategoryMainSingleFragment;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类/专辑/搜索相关导航。
 */
public class CategoryNavigator extends AudioBookNavigator {

    // -------------------------------------------------------------------------
    // 自定义标识收口
    // -------------------------------------------------------------------------

    /**
     * 向 fragment 的 arguments 写入自定义标识（fragment 或 arguments 为空时不处理）。
     */
    public static void setCustomIdentifier(DelegateFragment fragment, String value) {
        // No Bundle is created here, so a fragment that has no arguments silently never receives
        // the identifier.
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putString("key_custom_identifier", value);
        }
    }

    // -------------------------------------------------------------------------
    // 内容分类页
    // -------------------------------------------------------------------------

    public static void openTagCategory(AbsFrameworkFragment fragment,
                                       ProgramTagsModel.TagsBean tagsBean) {
        // With a null tagsBean, an empty Bundle and isAudioNovel 0 route to the single layout.
        Bundle bundle = new Bundle();
        int isAudioNovel = 0;
        if (tagsBean != null) {
            // A non-numeric tag id such as "abc" falls back to 0 through the parse default.
            bundle.putInt(tagIdKey, StringUtils.parseInt(tagsBean.getTag_id(), 0));
            bundle.putString(tagNameKey, tagsBean.getTag_name());
            bundle.putString(categoryTitleKey, tagsBean.getTag_name());
            bundle.putInt(isShowVipKey, tagsBean.getShow_vip());
            bundle.putInt(isAudioNovelKey, tagsBean.getIs_audio_novel());
            // The cast requires getSon() to return an ArrayList of Parcelable elements; any other
            // List type throws ClassCastException at runtime.
            bundle.putParcelableArrayList(tagSubsKey, (ArrayList<? extends Parcelable>) tagsBean.getSon());
            isAudioNovel = tagsBean.getIs_audio_novel();
        }
        startCategoryFragment(fragment, bundle, isAudioNovel);
    }

    /**
     * Unlike openTagCategory, the tag id and subtags come from the partition's first tag group,
     * and the title comes from its type. getFirstTags() must be non-null whenever partitionsBean
     * is non-null, because it is dereferenced twice.
     */
    public static void openPartitionCategory(DelegateFragment fragment,
                                             ProgramPartitionsContentBean partitionsBean) {
        Bundle bundle = new Bundle();
        int isAudioNovel = 0;
        if (partitionsBean != null) {
            bundle.putInt(isShowVipKey, partitionsBean.getShow_vip());
            bundle.putInt(isAudioNovelKey, partitionsBean.getIs_audio_novel());
            bundle.putInt(tagIdKey, partitionsBean.getFirstTags().getTag_id());
            bundle.putString(tagNameKey, partitionsBean.getType());
            bundle.putString(categoryTitleKey, partitionsBean.getType());
            bundle.putParcelableArrayList(tagSubsKey,
                    (ArrayList<? extends Parcelable>) partitionsBean.getFirstTags().getSubs());
            isAudioNovel = partitionsBean.getIs_audio_novel();
        }
        startCategoryFragment(fragment, bundle, isAudioNovel);
    }

    /**
     * Only the id, name, title and novel flag are written; no VIP flag or subtag list is passed.
     */
    public static void openCategoryById(DelegateFragment fragment, int tagId, String tagName,
                                 int isAudioNovel) {
        Bundle bundle = new Bundle();
        bundle.putInt(tagIdKey, tagId);
        bundle.putString(tagNameKey, tagName);
        bundle.putString(categoryTitleKey, tagName);
        bundle.putInt(isAudioNovelKey, isAudioNovel);
        startCategoryFragment(fragment, bundle, isAudioNovel);
    }

    /**
     * tagIndex is stored under selectTagIdKey. The target is always AudioBookCategoryMainFragment,
     * whatever is_audio_novel holds.
     */
    public static void openAudioBookCategory(DelegateFragment fragment,
                                             ProgramTagsModel.TagsBean tagsBean,
                                             int tagIndex) {
        Bundle bundle = new Bundle();
        if (tagsBean != null) {
            bundle.putInt(tagIdKey, AudioBookFormatter.parseTagId(tagsBean.getTag_id()));
            bundle.putInt(selectTagIdKey, tagIndex);
            bundle.putInt(isShowVipKey, tagsBean.getShow_vip());
            bundle.putInt(isAudioNovelKey, tagsBean.getIs_audio_novel());
            bundle.putString(tagNameKey, tagsBean.getTag_name());
            bundle.putString(categoryTitleKey, tagsBean.getTag_name());
            bundle.putParcelableArrayList(tagSubsKey,
                    (ArrayList<? extends Parcelable>) tagsBean.getSon());
        }
        fragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    // -------------------------------------------------------------------------
    // 专辑详情 / 搜索
    // -------------------------------------------------------------------------

    public static void openLongAudioDetail(DelegateFragment fragment,
                                     BookAlbumBean bookAlbumBean,
                                     String newIdentify) {
        // Album fields go under literal string keys. The track total goes under
        // detailAlbumSongTotalKey.
        Bundle bundleForAlbum = new Bundle();
        if (bookAlbumBean != null) {
            bundleForAlbum.putInt("albumid", bookAlbumBean.getAlbum_id());
            bundleForAlbum.putString("mTitle", bookAlbumBean.getAlbum_name());
            bundleForAlbum.putString("imageurl", bookAlbumBean.getSizable_cover());
            bundleForAlbum.putInt(detailAlbumSongTotalKey, bookAlbumBean.getAudio_total());
        }
        // The from-album flag is set even when bookAlbumBean is null.
        bundleForAlbum.putBoolean(albumFromKey, true);

        DelegateFragment delegateFragment = null;
        DelegateFragment parentFragment = null;
        // The cast requires the parent to be a DelegateFragment; any other parent type throws
        // ClassCastException.
        if (fragment.getParentFragment() != null) {
            parentFragment = (DelegateFragment) fragment.getParentFragment();
        }
        if (parentFragment != null) {
            delegateFragment = parentFragment;
        }
        // The identifier is stored on the parent's arguments as the current identifier plus "/"
        // plus newIdentify; for example, "A/B" and "C" give "A/B/C". With no parent, or a parent
        // without arguments, nothing is recorded.
        if (delegateFragment != null && delegateFragment.getArguments() != null) {
            delegateFragment.getArguments().putString("key_custom_identifier",
                    fragment.getIdentifier() + "/" + newIdentify);
        }
        fragment.startFragment(LongAudioDetailFragment.class, bundleForAlbum);
    }

    /**
     * 向宿主 fragment 写入自定义标识，等同于 {@link #setCustomIdentifier}。
     *
     * @param hostFragment 宿主 fragment。
     * @param targetIdentifier 要写入的标识。
     */
    public static void applyCustomIdentifier(DelegateFragment hostFragment,
                                             String targetIdentifier) {
        setCustomIdentifier(hostFragment, targetIdentifier);
    }

    /**
     * 跳转到电台相关的搜索页（带 {@code isFromToProgram} 前置参数）。
     */
    public static void openProgramSearch(DelegateFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromToProgram", true);
        // The search entrance is a fixed path string, sent alongside the isFromToProgram flag.
        bundle.putString("search_entrance", "/发现/电台听书");
        fragment.startFragment(SearchMainFragment.class, bundle, true);
    }

    // -------------------------------------------------------------------------
    // VIP 精选
    // -------------------------------------------------------------------------

    public static void openVipCategory(DelegateFragment fragment,
                                        AudioVipTagsRecommendEntity.DataBean dataBean,
                                        List<AudioVipTagsRecommendEntity.DataBean> vipFilterTags) {
        // With a null dataBean, the Bundle stays empty and vipFilterTags is ignored.
        Bundle bundle = new Bundle();
        if (dataBean != null) {
            bundle.putInt(tagIdKey, dataBean.getTag_id());
            bundle.putString(tagNameKey, dataBean.getTag_name());
            bundle.putString(categoryTitleKey, dataBean.getTag_name());
            bundle.putParcelableArrayList(tagSubsKey,
                    (ArrayList<? extends Parcelable>) toProgramTags(vipFilterTags));
        }
        fragment.startFragment(AudioVipCategoryMainFragment.class, bundle);
    }

    private static List<ProgramPartitionsContentBean.ProgramTagsBean> toProgramTags(
            List<AudioVipTagsRecommendEntity.DataBean> vipFilterTags) {
        // The result is always a new ArrayList, empty for null or empty input, which keeps the
        // ArrayList cast in openVipCategory valid.
        List<ProgramPartitionsContentBean.ProgramTagsBean> _programTagsBeanList = new ArrayList<>();
        ProgramPartitionsContentBean.ProgramTagsBean _programTagsBean;
        if (CollectionUtils.isNotEmpty(vipFilterTags)) {
            for (AudioVipTagsRecommendEntity.DataBean temp : vipFilterTags) {
                // Each VIP tag keeps only its id, name and novel flag.
                _programTagsBean = new ProgramPartitionsContentBean.ProgramTagsBean(temp.getTag_id(), temp.getTag_name());
                _programTagsBean.setIs_audio_novel(temp.getIs_audio_novel());
                _programTagsBeanList.add(_programTagsBean);
            }
        }
        return _programTagsBeanList;
    }

    // -------------------------------------------------------------------------
    // 工具方法
    // -------------------------------------------------------------------------

    /**
     * 回到主页：先 showMainFragment、再按需 finish，然后派发主容器切换事件和听 tab 切换事件。
     *
     * @param fragment 当前所属 DelegateFragment
     * @param shouldFinish 是否同时 finish 当前 Fragment（false 时仅 showMainFragment + 派发事件）
     */
    public static void returnToMainTab(DelegateFragment fragment, boolean shouldFinish) {
        // A null fragment does nothing, and no events are posted.
        if (fragment == null) {
            return;
        }
        MainFragmentContainer container = fragment.getMainFragmentContainer();
        if (container != null) {
            // A missing container skips this step, but both events are still posted.
            container.showMainFragment(false);
        }
        if (shouldFinish) {
            // The finish happens before the events are posted.
            fragment.finish();
        }
        // The two events go to the default EventBus in a fixed order: the container event with
        // type 1 and index 0 first, then TabSwitchEvent(2).
        MainContainerEvent _a = new MainContainerEvent();
        _a.setType(1);
        _a.setIndex(0);
        EventBus.getDefault().post(_a);
        TabSwitchEvent evt = new TabSwitchEvent(2);
        EventBus.getDefault().post(evt);
    }

    public static void startCategoryFragment(AbsFrameworkFragment fragment, Bundle bundle, int isAudioNovel) {
        // Only exactly 1 selects the mixed layout; 0, 2 or any other value selects the single
        // layout.
        if (isAudioNovel == 1) {
            fragment.startFragment(CategoryMainMixFragment.class, bundle);
        } else {
            fragment.startFragment(CategoryMainSingleFragment.class, bundle);
        }
    }
}
