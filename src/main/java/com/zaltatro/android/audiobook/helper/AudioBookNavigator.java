/*
 * Static helpers that build Android argument Bundles and open audiobook screens: the radio main
 * page, category pages, album detail, singer pages, the user's book shelf, local programs,
 * history, AI radio lists and a few web pages. Some routes start the new page through the global
 * FragmentLauncher, and others through the caller fragment's own startFragment. The public key
 * strings declared at the top are the shared vocabulary between these launchers and the pages that
 * read the bundles. Other inputs come from ConfigManager values and the static free-tab title kept
 * by DiscoveryRadioMainFragment. Two text helpers pull a compact title out of multi-line content.
 * subscribe and unsubscribe change the favourite state and then answer a calling web page through
 * a JavaScript callback.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.AIRadioCategoryMainFragment;
import com.zaltatro.android.audiobook.AudioBookCategoryMainFragment;
import com.zaltatro.android.audiobook.AudioFreeCategoryMainFragment;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.aireadradio.AIReadRadioCollectUserListFragment;
import com.zaltatro.android.audiobook.aireadradio.AIReadRadioUserListFragment;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.entity.ListenbookJumpEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.audiobook.minebook.MineBookFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.HistoryProgramFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.feeswitch.RadioAlbumTag;
import com.zaltatro.framework.database.program.ProgramTagDao;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.audio.entity.SearchItems;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioBookNavigator {

    /**
     * Bundle keys written by the launchers below; a page reading these arguments must use the same
     * string, so changing a value here changes what every receiver finds.
     */
    static public String tagIdKey = "key_tag_id";

    static public String categoryTitleKey = "key_category_title";

    static public String tagNameKey = "key_tag_name";

    static public String tagSubsKey = "key_tag_subs";

    static public String detailAlbumPlayCountKey = "key_detail_album_playcount";

    static public String detailAlbumPlanCountKey = "key_detail_album_plan_count";

    static public String detailAlbumSongTotalKey = "key_detail_album_song_total";

    static public String selectTagIdKey = "key_select_tag_id";

    static public String categoryIdKey = "key_category_id";

    /**
     * Reuses the purchase module's key string rather than defining a new one, so both modules
     * agree on the same bundle entry.
     */
    static public String musicFeesSourceKey = PurchaseUtils.BUY_DETAIL_KEY;

    static public String albumFromKey = "key_album_from";

    static public String detailTitleNameKey = "key_detail_title_name";

    static public String userIdKey = "user_id";

    static public String userDeleteKey = "user_delete";

    static public String isAudioNovelKey = "key_is_audio_novel";

    static public String isShowVipKey = "key_is_show_vip";


    /**
     * Ignores delegateFragment and launches globally in single mode without a start tab, unlike
     * openRadioMainWithBundle, which also selects tab 1; openTagFromJson falls back to this route.
     */
    public static void openRadioMain(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleMode", true);
        FragmentLauncher.startFragment(DiscoveryRadioMainFragment.class, bundle);
    }

    /**
     * 打开电台主页，toVip为true时定位到VIP标签
     */
    public static void openRadioMainVip(boolean toVip) {
        // The selection key is added only when toVip is true; otherwise the bundle is empty and
        // the page picks its own tab.
        Bundle bundle = new Bundle();
        if (toVip) {
            bundle.putString("current_id", "radio_main_vip");
        }
        FragmentLauncher.startFragment(DiscoveryRadioMainFragment.class, bundle);
    }

    /**
     * Routes a server jump payload: with no "taginfo" it opens the radio main via
     * openCategoryByIdentifier, a valid tag (tag_id > 0) opens its category page, and anything
     * else falls back to openRadioMain; a null json does nothing.
     */
    public static void openTagFromJson(DelegateFragment delegateFragment, JSONObject json, Bundle bundle) {
        if (json == null) {
            return;
        }

        // The identifier comes from the caller's "listen_book_fo" entry and is "" when the bundle
        // is null or lacks it; it is forwarded on both category routes but not to the
        // openRadioMain fallback.
        String identifier = "";
        if (bundle != null) {
            identifier = bundle.getString("listen_book_fo", "");
        }

        // 如果不包含taginfo
        if (!json.has("taginfo")) {
            openCategoryByIdentifier(delegateFragment, identifier);
            return;
        }

        // A JSONException leaves entity null, which sends control to the openRadioMain branch
        // below.
        ListenbookJumpEntity entity = null;
        try {
            JSONObject jsonObject = json.getJSONObject("taginfo");
            entity = new Gson().fromJson(jsonObject.toString(), ListenbookJumpEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (entity != null && entity.getTag_id() > 0) {
            if (CollectionUtils.isNotEmpty(entity.getSon())) {
                // Sorts the sub-tag list in place, so the same list object later placed in the
                // bundle reaches the category page already ordered.
                Collections.sort(entity.getSon(), new Comparator<ProgramPartitionsContentBean.ProgramTagsBean>() {
                    @Override
                    public int compare(ProgramPartitionsContentBean.ProgramTagsBean lhs, ProgramPartitionsContentBean.ProgramTagsBean rhs) {
                        // Nulls order before every real tag, then tags ascend by getSort(); for
                        // example sorts 3, null, 1 end up as null, 1, 3.
                        if (lhs == rhs) {
                            return 0;
                        } else if (lhs == null) {
                            return -1;
                        } else if (rhs == null) {
                            return 1;
                        }
                        return lhs.getSort() - rhs.getSort();
                    }
                });
            }

            openCategoryFromEntity(entity, identifier);
        } else {
            openRadioMain(delegateFragment);
        }
    }

    /**
     * The identifier is added only when non-empty, and openRadioMainWithBundle then forces single
     * mode and start tab 1.
     */
    public static void openCategoryByIdentifier(DelegateFragment delegateFragment, String identifier) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(identifier)) {
            bundle.putString("key_identifier", identifier);
        }

        openRadioMainWithBundle(delegateFragment, bundle);
    }

    /**
     * A null entity still launches the category page, but with an empty bundle.
     */
    public static void openCategoryFromEntity(ListenbookJumpEntity entity, String identifier) {
        Bundle bundle = new Bundle();

        if (entity != null) {
            int default_tag_id = entity.getDefault_tag_id();
            bundle.putInt(tagIdKey, entity.getTag_id());
            // The preselected sub-tag is passed only for a positive default id, so 0 or a negative
            // value leaves the page's own default selection.
            if (default_tag_id > 0) {
                bundle.putInt(selectTagIdKey, default_tag_id);
            }
            // The tag name serves as both the tag name and the page title.
            bundle.putString(tagNameKey, entity.getTag_name());
            bundle.putString(categoryTitleKey, entity.getTag_name());
            bundle.putParcelableArrayList(tagSubsKey, (ArrayList<ProgramPartitionsContentBean.ProgramTagsBean>) entity.getSon());

            if (!TextUtils.isEmpty(identifier)) {
                bundle.putString("key_identifier", identifier);
            }

        }
        FragmentLauncher.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    /**
     * Writes into the caller's bundle rather than a copy, overriding any isSingleMode or start-tab
     * value it already held; a null bundle is replaced by a new one.
     */
    public static void openRadioMainWithBundle(DelegateFragment delegateFragment, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("isSingleMode", true);
        bundle.putInt("key_radio_main_start_tab", 1);
        FragmentLauncher.startFragment(DiscoveryRadioMainFragment.class, bundle);
    }

    public static void openActivityWeb(DelegateFragment delegateFragment) {
        // The switch defaults to 1, so a missing config entry selects the first page; only 0 or a
        // negative value selects the second.
        if (ConfigManager.getInstance().getInt(AppConstants.LISTEN_ACTIVITY_SWITCH, 1) > 0) {
            KugouWebUtils.openWebFragment("", "https://activity.example/vo-activity/29b4e190-2792-11ea-8b2a-c3556712becb/index.html");
        } else {
            KugouWebUtils.openWebFragment("", "https://mtpls.example/topic/5d11f7c5dea80b24141e24e8.html");
        }
    }

    public static void openTopicWeb(DelegateFragment delegateFragment) {
        KugouWebUtils.openWebFragment("", "https://mtpls.example/topic/5d7774b3dea80bc3ff1e24ea.html");
    }

    /**
     * An empty or null configured value counts as unset and yields the built-in fallback address.
     */
    private static String getTalkingBookTagUrl() {
        String url = ConfigManager.getInstance().getString(AppConstants.AUDIO_BOOK_TAG_URL);
        if (TextUtils.isEmpty(url)) {
            return "http://m.example/talkingBook/tag.html";
        }

        return url;
    }

    public static void openTalkingBookTag(DelegateFragment delegateFragment) {
        KugouWebUtils.openWebFragment(AudioBookTabNames.allCategories, getTalkingBookTagUrl());
    }

    /**
     * getTag_id() is text parsed with Integer.parseInt, so it must hold a decimal integer or a
     * NumberFormatException is thrown before any page opens; a null tagsBean opens the category
     * with an empty bundle.
     */
    public static void openCategoryFromTag(AbsFrameworkFragment delegateFragment, ProgramTagsModel.TagsBean tagsBean) {
        Bundle bundle = new Bundle();

        if (tagsBean != null) {
            bundle.putInt(tagIdKey, Integer.parseInt(tagsBean.getTag_id()));
            bundle.putString(tagNameKey, tagsBean.getTag_name());
            bundle.putString(categoryTitleKey, tagsBean.getTag_name());
            bundle.putInt(isAudioNovelKey, tagsBean.getIs_audio_novel());
            bundle.putInt(isShowVipKey, tagsBean.getShow_vip());

            bundle.putParcelableArrayList(tagSubsKey, (ArrayList<ProgramPartitionsContentBean.ProgramTagsBean>) tagsBean.getSon());
        }
        delegateFragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    /**
     * Delegates wholly to CategoryNavigator, passing the chosen entry together with its sibling
     * list.
     */
    public static void openVipTagRecommend(DelegateFragment delegateFragment, AudioVipTagsRecommendEntity.DataBean entity, List<AudioVipTagsRecommendEntity.DataBean> dataBeanList) {
        CategoryNavigator.openVipCategory(delegateFragment, entity, dataBeanList);
    }

    public static void openFreeCategory(DelegateFragment delegateFragment, int tagId) {
        Bundle bundle = new Bundle();
        bundle.putInt(tagIdKey, tagId);

        // Reads the title DiscoveryRadioMainFragment last stored in its static field; a null or
        // empty value falls back to the built-in title.
        String lastTabTitle = DiscoveryRadioMainFragment.sFreeTabTitle;

        if (!TextUtils.isEmpty(lastTabTitle)) {
            bundle.putString(categoryTitleKey, lastTabTitle);
        } else {
            bundle.putString(categoryTitleKey, "限时免费");
        }

        delegateFragment.startFragment(AudioFreeCategoryMainFragment.class, bundle);
    }

    /**
     * Opens a category with one sub-tag preselected. If bean is null the page opens with an empty
     * bundle, even when a sub-tag is given, and a null programTagsBean just skips the
     * preselection.
     */
    public static void openCategoryWithSubTag(DelegateFragment delegateFragment, ProgramTagsModel.TagsBean bean, ProgramPartitionsContentBean.ProgramTagsBean programTagsBean) {
        Bundle bundle = new Bundle();

        if (bean != null) {
            bundle.putInt(tagIdKey, Integer.parseInt(bean.getTag_id()));
            if(programTagsBean != null){
                bundle.putInt(selectTagIdKey, programTagsBean.getTag_id());
            }
            bundle.putInt(isShowVipKey, bean.getShow_vip());
            bundle.putInt(isAudioNovelKey, bean.getIs_audio_novel());

            bundle.putString(tagNameKey, bean.getTag_name());
            bundle.putString(categoryTitleKey, bean.getTag_name());
            bundle.putParcelableArrayList(tagSubsKey, (ArrayList<ProgramPartitionsContentBean.ProgramTagsBean>) bean.getSon());
        }
        delegateFragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    /**
     * Same as openAlbumDetailWithSource with albumFrom set to true.
     */
    public static void openAlbumDetail(DelegateFragment delegateFragment, int id) {
        openAlbumDetailWithSource(delegateFragment, id, true);
    }

    public static void openAlbumDetailWithSource(AbsFrameworkFragment delegateFragment, int id, boolean albumFrom){
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putBoolean(albumFromKey, albumFrom);
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Unlike openAlbumDetail, this leaves albumFromKey out of the bundle entirely.
     */
    public static void openAlbumDetailById(DelegateFragment delegateFragment, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    public static void openAlbumDetailNewInstance(AbsFrameworkFragment delegateFragment, int albumId, String title, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putString("mTitle", title);
        bundle.putString("mTitleClass", title);
        bundle.putString("p_source", fromSource);
        bundle.putBoolean("flag_new_instance", true);
        // Starts from the framework's current page, not from the passed delegateFragment, so the
        // detail page is pushed regardless of which fragment calls.
        FragmentLauncher.getCurrentFragment().startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * The replacement flag and source are added only for a non-empty replaceSource; otherwise the
     * bundle matches openAlbumDetail.
     */
    public static void openAlbumDetailWithReplaceSource(DelegateFragment delegateFragment, int id, String replaceSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putBoolean(albumFromKey, true);

        if (!TextUtils.isEmpty(replaceSource)) {
            bundle.putBoolean("need_replaace_source", true);
            bundle.putString("p_replaace_source", replaceSource);
        }

        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Builds the same bundle as openAlbumDetailWithReplaceSource and also adds the
     * "update_mine_program" flag taken from isUpdate.
     */
    public static void openAlbumDetailUpdateMine(DelegateFragment delegateFragment, int id, String replaceSource, boolean isUpdate) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putBoolean(albumFromKey, true);
        bundle.putBoolean(albumFromKey, true);
        bundle.putBoolean("update_mine_program", isUpdate);

        if (!TextUtils.isEmpty(replaceSource)) {
            bundle.putBoolean("need_replaace_source", true);
            bundle.putString("p_replaace_source", replaceSource);
        }

        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Has no caller fragment and starts the page through FragmentLauncher. The new-instance flag
     * and the identifier are added only when requested or non-empty.
     */
    public static void startAlbumDetailWithIdentifier(int id, String title, String fromSource, boolean newInstance, String identifier) {

        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putString("mTitle", title);
        bundle.putString("p_source", fromSource);

        if (newInstance) {
            bundle.putBoolean("flag_new_instance", true);
        }

        if (!TextUtils.isEmpty(identifier)) {
            bundle.putString("key_identifier", identifier);
        }

        FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
    }


    public static void startAlbumDetail(int id, String title, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putString("mTitle", title);
        bundle.putString("p_source", fromSource);
        FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * fromSource fills both the source and the replacement source, and the replacement flag is
     * always set.
     */
    public static void startAlbumDetailReplaceSource(int id, String title, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putString("mTitle", title);
        bundle.putString("p_source", fromSource);
        bundle.putBoolean("need_replaace_source", true);
        bundle.putString("p_replaace_source", fromSource);
        FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Besides the album fields, passes the title of the current page as detailTitleNameKey, so the
     * detail page knows where it was opened from.
     */
    public static void openCmmAlbumDetail(DelegateFragment delegateFragment, CmmBookAlbum album) {
        Bundle bundle = new Bundle();

        if (album != null) {
            bundle.putInt("albumid", album.getAlbum_id());
            bundle.putString("mTitle", album.getAlbum_name());
            bundle.putString("imageurl", album.getSizable_cover());
            bundle.putInt(detailAlbumSongTotalKey, album.getAudio_total());
        }

        bundle.putBoolean(albumFromKey, true);
        bundle.putString(detailTitleNameKey, getFragmentTitle(delegateFragment));

        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Returns the title text of the caller's current fragment; "" when there is no current
     * fragment, it is not a DelegateFragment, or it has no title delegate.
     */
    public static String getFragmentTitle(DelegateFragment delegateFragment) {
        AbsFrameworkFragment fragment = delegateFragment.getCurrentFragment();

        if (fragment == null || !(fragment instanceof DelegateFragment)) {
            return "";
        }

        if (((DelegateFragment) fragment).getTitleDelegate() != null) {
            return ((DelegateFragment) fragment).getTitleDelegate().getTitleText();
        }

        return "";
    }

    /**
     * Passes the identifier unchecked, so it may be null or empty, together with
     * "key_use_identifier_source" set to false; the long ids are narrowed to int for the int keys.
     */
    public static void openSearchAlbum(DelegateFragment delegateFragment, SearchItems.SearchAlbumItem album, String identifier) {
        Bundle bundle = new Bundle();

        if (album != null) {
            bundle.putInt("albumid", (int) album.getAlbumId());
            bundle.putString("mTitle", album.getAlbumName());
            bundle.putString("key_identifier", identifier);
            bundle.putBoolean("key_use_identifier_source", false);
            bundle.putInt(tagIdKey, (int) album.getTagId());
        }
        bundle.putBoolean(albumFromKey, true);
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Category counterpart of openSearchAlbum: the tag name is used as both name and title, and
     * nothing but the launch happens when item is null.
     */
    public static void openSearchCategory(DelegateFragment delegateFragment, SearchItems.SearchCategoryItem item, String identifier) {
        Bundle bundle = new Bundle();

        if (item != null) {
            bundle.putInt(tagIdKey, (int) item.getTagId());
            bundle.putString(tagNameKey, item.getTagName());
            bundle.putString(categoryTitleKey, item.getTagName());
            bundle.putString("key_identifier", identifier);
            bundle.putBoolean("key_use_identifier_source", false);
        }
        delegateFragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }

    public static void openSingerAlbum(DelegateFragment delegateFragment, SingerAlbum album, boolean albumFrom) {
        // Uses fromSource 0.
        openSingerAlbumFromSource(delegateFragment, album, albumFrom, 0);
    }

    public static void openSingerAlbumFromSource(DelegateFragment delegateFragment, SingerAlbum album, boolean albumFrom, int fromSource) {
        // The related-album click is traced before the bundle is built, so it is reported even
        // when album is null.
        EasyTraceEvent event = EasyTraceEvent.CLICK_RELATED_ALBUM;
        event.setSource("相关专辑");
        BackgroundServiceUtil.trace(new EasyTraceTask(event));
        Bundle bundle = new Bundle();

        if (album != null) {
            bundle.putInt("albumid", (int) album.getAlbumId());
            bundle.putString("mTitle", album.getAlbumName());
            bundle.putString("imageurl", album.getImgUrl());
            bundle.putInt(detailAlbumSongTotalKey, album.getSongCount());
            bundle.putBoolean("flag_new_instance", true);
        }

        bundle.putInt("p_form_source", fromSource);
        bundle.putBoolean(albumFromKey, albumFrom);
        // Tags the detail page with the caller's source path.
        bundle.putString("key_custom_identifier", delegateFragment.getSourcePath());
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * Unlike openAlbumDetailWithReplaceSource, the replacement flag is set unconditionally, even
     * when replaceSource is empty or null.
     */
    public static void openSingerAlbumReplaceSource(DelegateFragment delegateFragment, SingerAlbum album, int fromSource, String replaceSource) {
        Bundle bundle = new Bundle();

        if (album != null) {
            bundle.putInt("albumid", (int) album.getAlbumId());
            bundle.putString("mTitle", album.getAlbumName());
            bundle.putString("imageurl", album.getImgUrl());
            bundle.putInt(detailAlbumSongTotalKey, album.getSongCount());
            bundle.putBoolean("flag_new_instance", true);
        }

        bundle.putInt("p_form_source", fromSource);
        bundle.putBoolean(albumFromKey, true);
        bundle.putBoolean("need_replaace_source", true);
        bundle.putString("p_replaace_source", replaceSource);
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    public static void openAudioBookAlbum(DelegateFragment delegateFragment, AudioBookAlbumBean album) {
        Bundle bundle = new Bundle();

        if (album != null) {
            // H5 albums open their redirect address in a web page and return before any detail
            // page is started.
            if (album.isH5()) {
                KugouWebUtils.openWebFragment(album.getAlbum_name(), album.getRedirect_url());
                return;
            }

            bundle.putInt("albumid", album.getAlbum_id());
            bundle.putString("mTitle", album.getAlbum_name());
            bundle.putString("imageurl", album.getSizable_cover());
            bundle.putInt(detailAlbumSongTotalKey, album.getAudio_total());
            bundle.putInt(tagIdKey, album.getTagId());
        }

        bundle.putBoolean(albumFromKey, true);

        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }

    /**
     * The identifier is written into the caller's own arguments, not the new bundle, so
     * delegateFragment must already have arguments or getArguments() returns null here;
     * "jump_to_tab" selects tab 2 on the singer page.
     */
    public static void openSingerDetail(DelegateFragment delegateFragment, String singer, int singerId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singer);
        bundle.putInt("singer_id_search", singerId);
        bundle.putInt("jump_to_tab", 2);
        delegateFragment.getArguments().putString("key_custom_identifier", "歌手");
        delegateFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * Same as openSingerDetail, with the caller choosing the identifier written into its own
     * arguments.
     */
    public static void openSingerDetailWithSource(DelegateFragment delegateFragment, String singer, int singerId, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singer);
        bundle.putInt("singer_id_search", singerId);
        bundle.putInt("jump_to_tab", 2);
        delegateFragment.getArguments().putString("key_custom_identifier", source);
        delegateFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static void openMineBook(DelegateFragment fragment, String source, int fromSource) {
        Bundle bundle = new Bundle();
        // fromSource is widened to long and stored under "key_singer_id".
        bundle.putLong("key_singer_id", fromSource);
        fragment.startFragment(MineBookFragment.class, bundle);
    }


    /**
     * Returns the text before the first '\n' with every whitespace character removed, or "" for
     * null; for example " Hello  World\r\nNext" gives "HelloWorld".
     */
    public static String extractFirstLine(String content) {
        String title = "";

        if (content != null) {
            int position = content.indexOf("\n");
            String temp = content;

            if (position > -1) {
                temp = content.substring(0, position);
            }

            // "\\s*" already matches tabs and carriage returns, so the pattern deletes all
            // whitespace, including spaces inside the line.
            title = Pattern.compile("\\s*|\t|\r").matcher(temp).replaceAll("");
        }
        return title;
    }



    /**
     * Returns the first line that still has characters after whitespace is stripped (same pattern
     * as extractFirstLine), or "" for null or all-blank content.
     */
    public static String extractFirstNonEmptyLine(String content) {
        String title = "";
        if (content != null) {
            try {

                int startIndex = 0;
                int position = content.indexOf("\n", startIndex);
                String temp = content;

                // Each pass strips the segment from startIndex up to the next newline, or to the
                // end when none is left, and stops at the first non-empty result.
                while (true) {
                    if (position > -1) {
                        temp = content.substring(startIndex, position);
                    } else {
                        temp = content.substring(startIndex, content.length());
                    }

                    temp = Pattern.compile("\\s*|\t|\r").matcher(temp).replaceAll("");
                    title = temp;                                        //首行不为空跳出循环；

                    if (TextUtils.isEmpty(temp)) {

                        startIndex = position + 1;                        //偏移指针

                        // When no newline remains, the loop stops without stripping the final
                        // segment; that segment is handled by the fallback below.
                        if (content.indexOf("\n", startIndex) > -1) {
                            position = content.indexOf("\n", startIndex);
                        } else {
                            break;
                        }

                        continue;
                    }
                    break;
                }

                //各行都过滤为空时，取最后一个换行之后的内容
                if (TextUtils.isEmpty(title)) {
                    // Example: "\n x" fails the empty first line, finds no further newline and
                    // breaks, so this fallback strips " x" to "x"; for "\n \nAbc\n" the loop
                    // itself returns "Abc".
                    content = content.substring(startIndex, content.length());
                    content = Pattern.compile("\\s*|\t|\r").matcher(content).replaceAll("");
                    title = content;
                }

            } catch (Exception e) {

            }
        }
        return title;
    }

    /**
     * A null program returns false without a toast; a disabled one shows the unpublished toast
     * naming the program and returns false.
     */
    public static boolean isProgramPublished(DelegateFragment delegateFragment, com.zaltatro.android.mymusic.program.entity.LocalProgram localProgram) {
        if (localProgram != null) {
            if (!localProgram.isEnabled()) {
                ToastUtils.showToast(delegateFragment.getContext(), delegateFragment.getString(R.string.kg_longaudio_book_subscribe_unpublish_format, localProgram.getProgramTitle()));
                return false;
            }
            return true;
        }
        return false;
    }

    public static void openLocalProgram(DelegateFragment delegateFragment, LocalProgram localProgram) {

        // Past this check localProgram is non-null, which the later getAlbumId() call relies on.
        if (!isProgramPublished(delegateFragment, localProgram)) {
            return;
        }

        Bundle bundle = new Bundle();

        if (localProgram != null) {
            bundle.putInt("albumid", (int) localProgram.getAlbumId());
            bundle.putString("mTitle", localProgram.getAlbumName());
            bundle.putString("imageurl", localProgram.getImgUrl());
            bundle.putBoolean("flag_new_instance", true);
        }

        // The tag id is looked up in the local program-tag table by album id, and 0 is used when
        // no row is found.
        RadioAlbumTag albumTag = ProgramTagDao.queryByAlbumId(localProgram.getAlbumId());
        bundle.putInt(tagIdKey, albumTag == null ? 0 : albumTag.getTagId());
        bundle.putString("key_custom_identifier", delegateFragment.getSourcePath());
        delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
    }


    public static void openHistoryProgram(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleMode", true);
        delegateFragment.startFragment(HistoryProgramFragment.class, bundle);
    }

    public static void openAiRadioCategory(DelegateFragment delegateFragment) {
        // Starts the page with no arguments.
        delegateFragment.startFragment(AIRadioCategoryMainFragment.class, null);
    }

    /**
     * Passes the caller's bundle through unchanged.
     */
    public static void openAiReadUserList(DelegateFragment delegateFragment, Bundle bundle) {
        delegateFragment.startFragment(AIReadRadioUserListFragment.class, bundle);
    }

    public static void openAiReadCollectUserList(DelegateFragment delegateFragment, Bundle bundle) {
        delegateFragment.startFragment(AIReadRadioCollectUserListFragment.class, bundle);
    }



    /** A web page subscribes the audiobook album id; the page's callback hears {"status":1,"id":id}. */
    public static void subscribe(DelegateFragment delegateFragment, String callback, int id) {
        // A new LocalProgram carrying only the album id is handed to the favourite syncer, and the
        // page is answered right after favProgram returns.
        LocalProgram program = new LocalProgram();
        program.setAlbumId(id);
        com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer.getInstance().favProgram(program);
        answerPage(delegateFragment, callback, id);
    }

    /** A web page unsubscribes the audiobook album id; the page's callback hears {"status":1,"id":id}. */
    public static void unsubscribe(DelegateFragment delegateFragment, String callback, int id) {
        LocalProgram program = new LocalProgram();
        program.setAlbumId(id);
        com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer.getInstance().unfavProgram(program);
        answerPage(delegateFragment, callback, id);
    }

    /**
     * Answers only when a callback name is given and the caller is a web logic fragment; for
     * example callback "onSub" and id 42 load "javascript:onSub({\"status\":1,\"id\":42})".
     */
    private static void answerPage(DelegateFragment delegateFragment, String callback, int id) {
        if (TextUtils.isEmpty(callback)
                || !(delegateFragment instanceof com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment)) {
            return;
        }
        ((com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment) delegateFragment)
                .loadUrl("javascript:" + callback + "({\"status\":1,\"id\":" + id + "})");
    }
}
