/*
 * Turns server JSON and message-notification entries into circle feed beans. parseDynamicInfo
 * fills a DynamicInfoEntity in place from one response string. It reads the feed list, then
 * optional blocks such as banners, tab, menu, stats, recent feeds and circle data, and it ends
 * with parseCircleRelated, which uses parseTabTitles for the header tabs. An exception stops
 * parsing where it happens: fields set before it keep their new values and the rest keep their old
 * ones. fromMsgNotif builds one DynamicEntity through TopMsgParser or through a CommentRequester
 * call, and buildSignedParams makes an MD5 string for a dynamic id.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.request.CommentRequester;
import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.musiccircle.bean.CircleDetailBannerComb;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleBanner;
import com.zaltatro.android.musiccircle.bean.DynamicCircleRelated;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMenu;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.musiccircle.bean.DynamicNoticeEntity;
import com.zaltatro.android.musiccircle.bean.DynamicSharePermission;
import com.zaltatro.android.musiccircle.bean.DynamicStateEntity;
import com.zaltatro.android.musiccircle.bean.MZTabEntity;
import com.zaltatro.android.musiccircle.bean.MoreRecommendEntity;
import com.zaltatro.android.musiccircle.bean.TabTitle;
import com.zaltatro.android.musiccircle.bean.UserEntity;
import com.zaltatro.android.musiccircle.protocol2.TopMsgParser;
import com.zaltatro.android.musiccircle.widget.ActionItem2;
import com.zaltatro.android.musiccircle.widget.WellChosenUnit;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields.
 */
public class DynamicInfoParser {

    /**
     * Joins the client time, a config value, the platform code and the id with
     * DisplayUtils.joinParams, in that order, and hashes the result with Md5Utils.md5; since the
     * current client time is part of the input, the same id signed at different times gives
     * different strings.
     */
    public static String buildSignedParams(long dynamicId) {
        long time = DisplayUtils.getClientTime();
        String kgPackage = ConfigManager.getInstance().getConfigValue(AppConstants.SIGN_CONFIG_KEY);
        int deviceType = DisplayUtils.getPlatform(KGCommonApplication.getContext());
        return Md5Utils.md5(DisplayUtils.joinParams(Long
        			.valueOf(time), 
                        kgPackage, 
                        Integer.valueOf(deviceType), 
                        Long.valueOf(dynamicId)));
    }

    /**
     * Returns null when code is empty. The codes "circledycmt" and "circledylike" go through
     * TopMsgParser, and so does any other code whose tid parses below 1. Every remaining code asks
     * CommentRequester for the comment detail.
     */
    public static DynamicEntity fromMsgNotif(DynamicMsgNotifEntity param) {
        DynamicEntity temp = null;
        DynamicEntity result = null;
        // param itself must not be null, since its code field is read before anything else.
        if (TextUtils.isEmpty(param.code))
            return null;
        else if (("circledycmt".equals(param.code))
            || ("circledylike".equals(param.code) || NumberParser2
        				.parseLong(param.tid) < 1)) {
            TopMsgParser parser2 = new TopMsgParser();
            result = parser2
                .getDynamic(param.uid, param.hash, param.bid,
                 param.s, param.time, param.dt, param.fid);
            // A parsed entity is kept only when its chash is non-empty; when getDynamic returns
            // null the method falls through to the final return with result still null.
            if (result != null) {
                if (!TextUtils.isEmpty(result.chash)) {
                    return result;
                } else {
                    return null;
                }
            }
        } else {
            CommentRequester request = new CommentRequester(
                    param.code);
            // Detail is requested before the call; the response is used only when res.data is a
            // DynamicEntity.
            request.setNeedDetail(true);
            CommentResult res = request.request(
                            param.objectId, param.tid);
            if ((res != null) && (res.data != null)
                    && ((res.data instanceof DynamicEntity))) {
                temp = (DynamicEntity) res.data;

                // Missing fields fall back to the notification's fid and to source type "cmt";
                // these writes change the entity held by res.data.
                if (TextUtils.isEmpty(temp.fileid)) {
                    temp.fileid = param.fid;
                }
                if (TextUtils.isEmpty(temp.sourceType)) {
                    temp.sourceType = "cmt";
                }
            }
            // An entity without a contentId or without userInfo is dropped; when the request gave
            // nothing usable temp is null, and so is the result.
            if ((temp != null)
                    && (TextUtils.isEmpty(temp.contentId) || (temp.userInfo == null))) {
                result = null;
            } else {
                result = temp;
            }
        }
        return result;
    }

    /**
     * Does nothing when info is null or res is empty; needUpdatUserRela is copied into info
     * unchanged.
     */
    public static void parseDynamicInfo(DynamicInfoEntity info, String res,
            boolean needUpdatUserRela) {
        if ((info == null) || (TextUtils.isEmpty(res))) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(res);
            // getInt throws when "status" is missing or not a number, so such a response fills
            // nothing; the other keys use opt readers, which give 0 or an empty string when
            // absent.
            info.status = obj.getInt("status");
            info.err_code = obj
                            .optInt("error_code");
            info.count = obj.optInt("count", 0);

            info.message = obj.optString("message");
            info.current_page = obj
                            .optInt("current_page");
            // info.tag is replaced only when "tag" is an object; otherwise it keeps its earlier
            // value.
            JSONObject obj2 = obj.optJSONObject("tag");
            if (obj2 != null) {
                info.tag = new TopicTag(obj2
                                .optString("name"), obj2.optInt("visible"),
                                obj2.optString("url"));
            }
            info.dybi = obj.optString("dybi");

            JSONArray array2 = obj.optJSONArray("list");
            // populateEntity collects the parsed feeds into this list, which becomes info.list.
            // info.list is only replaced when "list" has entries.
            ArrayList<DynamicEntity> feedListRemove = new ArrayList<DynamicEntity>();
            // With a missing or empty "list", info.list and the first and last file ids keep their
            // old values, and the strange feed below is merged into that older list.
            if ((array2 != null) && (array2.length() > 0)) {
                 int length = array2.length();
                for (int i = 0; i < length; i++) {
                    DynamicEntity feedInfo = new DynamicEntity();
                    CommentDataHelper.populateEntity(feedInfo,
                            array2, feedListRemove, i);
                }
                info.list = feedListRemove;
                // The first non-null entry whose goodFeed is not 1 counts as the real first feed;
                // e.g. for goodFeed values [1, 1, 0] it is the third entry, and if every entry has
                // goodFeed 1 realFirstFileId is left unchanged.
                DynamicEntity realFirstFeed = null;
                for (int i=0;i<info.list.size();i++){
                	DynamicEntity item = info.list.get(i);
                	if (item!=null && item.goodFeed!=1){
                		realFirstFeed = item;
                		break;
                	}
                }
                if (realFirstFeed != null) {
                    // An empty fileid is stored as "0" so the field always holds some id once a
                    // first feed is found.
                    info.realFirstFileId = (TextUtils
                                    .isEmpty(realFirstFeed.fileid) ? "0" : realFirstFeed.fileid);
                }
                // The last entry is taken as it is, without the goodFeed filter used for the first
                // one, and its fileid is stored without the "0" substitution.
                DynamicEntity realLastFeed = feedListRemove
                                .get(feedListRemove
                                                .size() - 1);
                if (realLastFeed != null) {
                    info.realLastFileId = realLastFeed.fileid;
                }
            }
                if (obj.has("sections")) {
                    // Both this and circleDetailBanner further down parse the same "banner"
                    // object, into two different beans.
                    info.dynamicWellChosenUnitList = WellChosenUnit
                                    .parseWellChosenUnits(obj
                                                    .optJSONArray("sections"));
                }
                if (obj.has("banner")) {
                    info.dynamicCircleBanner = DynamicCircleBanner
                                    .parse(obj.optJSONObject("banner"));
                }
                info.showUserPersonasEntry = obj
                                .optInt("show_interest_custom");

                // optJSONObject gives null when "data" is absent or not an object, and that null
                // is what parseMusicSet receives.
                info.musicSetEntity = CommentDataHelper
                                .parseMusicSet(obj.optJSONObject("data"));

                if (obj.has("banner")) {
                    info.circleDetailBanner = CircleDetailBannerComb
                                    .parse(obj.optJSONObject("banner"));
                }
                info.mzTabEntity = CommentDataHelper
                        .parseMzTab(obj.optJSONObject("tab"));
                // Whenever parseMzTab returns null the default tab entity is used, so mzTabEntity
                // is non-null past this point.
                if (info.mzTabEntity == null) {
                    info.mzTabEntity = MZTabEntity
                        .createDefault();
                }
                info.needUpdatUserRela = needUpdatUserRela;
                // The strange feed is read from the top-level object into a fresh entity and
                // merged into info.list as it stands after the list step above.
                DynamicEntity strangeFeed = (DynamicEntity) CommentDataHelper
                        .parseStrangeFeed(obj, new DynamicEntity());
                
                
                CommentDataHelper.mergeStrangeFeed(
                                info.list, strangeFeed);

                info.desc = obj.optString("desc");
                info.descType = obj.optInt("desc_type");
                info.descCircle = obj.optString("desc_circle");
                info.descUrl = obj.optString("desc_url");
                info.ext = obj.optString("ext");

                info.isMore = obj.optInt("ismore");
                // The config bean takes eight values in this order: canUploadPic, showPicEntry,
                // showUgcEntry, txtLimit, url, toast, tipmusic, ugccontent; the ints default to 0
                // and the strings to empty.
                JSONObject dynamicConfig = obj
                                .optJSONObject("cnf");
                if (dynamicConfig != null) {
                    info.dynamicConfigInfo = new DynamicConfigInfo(dynamicConfig
                                        .optInt("canUploadPic"), dynamicConfig
                                                    .optInt("showPicEntry"), dynamicConfig
                                                                    .optInt("showUgcEntry"), dynamicConfig
                                                                                    .optInt("txtLimit"), dynamicConfig
                                                                                                    .optString("url"), dynamicConfig
                                                                                                                    .optString("toast"), dynamicConfig
                                                                                                                                    .optString("tipmusic"), dynamicConfig
                                                                                                                                                    .optString("ugccontent"));
                }
                // The menu bean is built even when "icons" is missing or empty; its item list is
                // then empty.
                JSONObject menu = obj.optJSONObject("menu");
                if (menu != null) {
                    DynamicMenu dynamicMenuEntity = new DynamicMenu();
                    dynamicMenuEntity.title = menu
                                    .optString("menuname");
                    dynamicMenuEntity.icon = menu
                                    .optString("menuurl");
                    JSONArray menuItems = menu
                                    .optJSONArray("icons");
                    ArrayList<ActionItem2> dynamicMenu = new ArrayList<ActionItem2>();

                    if (menuItems != null) {
                        int menuItemCount = menuItems
                                        .length();

                        if (menuItemCount > 0) {
                            for (int i = 0; i < menuItemCount; i++) {
                                JSONObject menuItem = menuItems
                                                .optJSONObject(i);
                                if (menuItem != null) {
                                    String iconUrl = menuItem
                                                    .optString("icon");
                                    String title = menuItem
                                                    .optString("name");
                                    int dynamicMenuType = menuItem
                                                    .optInt("type");
                                    String action = menuItem
                                                    .optString("url");

                                    // Entries without an icon or a name are skipped, so three
                                    // entries where one lacks a name give two items.
                                    if ((TextUtils
                                                    .isEmpty(iconUrl))
                                                    || (TextUtils
                                                                    .isEmpty(title))) {
                                        continue;
                                    }

                                    // Each item gets id 0 and the entry's name as title, with the
                                    // entry's type kept as its tag.
                                    ActionItem2 item = new ActionItem2(
                                                    0, title);
                                    item.setTag(dynamicMenuType);
                                    item.setIconUrl(action);
                                    item.setSubtitle(iconUrl);

                                    dynamicMenu.add(item);
                                }
                            }
                        }

                    }
                    dynamicMenuEntity.dynamicMenu = dynamicMenu;
                    info.menuOfDynamic = dynamicMenuEntity;
                }
                // The flag is true only when optInt reads the value as 1; a missing key reads as 0
                // and gives false.
                info.isRcmdListCanBeShown = obj
                                .optInt("display_recsquare") == 1;
                ArrayList<DynamicStateEntity> stateFeedListRemove = new ArrayList<DynamicStateEntity>();
                JSONArray stateItems = obj
                                .optJSONArray("selffeed_top_stat");
                // dynamicStateEntities is replaced whenever the array exists, even an empty one;
                // entries that are not objects are skipped.
                if (stateItems != null) {
                    int stateCount = stateItems
                                    .length();

                    for (int i = 0; i < stateCount; i++) {
                        JSONObject item = stateItems
                                        .optJSONObject(i);

                        if (item != null) {
                            stateFeedListRemove
                            .add(new DynamicStateEntity(
                                                            item.optString("name"), item.optString("piece"), item
                                                                            .optInt("value")));
                        }
                    }

                    info.dynamicStateEntities = stateFeedListRemove;
                }

                // selffeed_backimg is read twice: optString gives its text form whatever its JSON
                // type, while the array read below yields covers only when the value is a JSON
                // array.
                info.imageCoverOfList = obj
                                .optString("selffeed_backimg");

                info.titleOfHotDynamic = obj
                                .optString("hot_feed_name");

                JSONArray imageCoverOfUserDynamic = obj
                                .optJSONArray("selffeed_backimg");
                if (imageCoverOfUserDynamic != null) {
                    int count = imageCoverOfUserDynamic
                                    .length();

                    ArrayList<String> cover = new ArrayList<String>();
                    for (int i = 0; i < count; i++) {
                        String ic = imageCoverOfUserDynamic
                                        .optString(i);
                        if (!TextUtils.isEmpty(ic))
                            cover.add(ic);
                    }

                    // The covers are stored only when at least one non-empty string was found, so
                    // an array of empty strings keeps the earlier value.
                    if (!CollectionUtils
                                    .isEmpty(cover))
                        info.coversOfUserDynamic = cover;
                }

                // Recent feeds are parsed the same way as the main list, but into their own list.
                ArrayList<DynamicEntity> feedList = new ArrayList<DynamicEntity>();
                JSONArray feedInfos = obj
                                .optJSONArray("recently_feeds");
                if ((feedInfos != null)
                                && (feedInfos.length() > 0)) {
                    int length = feedInfos.length();
                    for (int i = 0; i < length; i++) {
                        DynamicEntity feedInfo = new DynamicEntity();
                        CommentDataHelper.populateEntity(feedInfo,
                                        feedInfos, feedList, i);
                    }
                }
                String dynamicNoticInfo = obj
                                .optString("recently_feeds_tip");
                // The notice entity, holding these feeds and the recently_feeds_tip text, is set
                // only when at least one feed was collected.
                if (feedList.size() > 0) {
                    info.dynamicNoticeEntity = new DynamicNoticeEntity(
                                    feedList, dynamicNoticInfo);
                }
                JSONObject dyRecJson = obj
                                .optJSONObject("morercmd");
                if (dyRecJson != null) {
                    MoreRecommendEntity mRecMusicBean = new MoreRecommendEntity();
                    // display defaults to 0 when the key is absent.
                    mRecMusicBean
                    .setDisplay(dyRecJson
                                                    .optInt(
                                                                    "display", 0));
                    info.moreRecommendEntity = mRecMusicBean;
                }
                info.incomingDytip = obj
                                .optString("incoming_dytip");
                info.itemHeaderOn = obj
                                .optInt("display_top_label");
                info.feedsnum = obj
                                .optLong("feedsnum");
                // fillCircle sets the base circle fields; then each follow_pic object becomes a
                // user with avatar and uid. Entries that are not objects are skipped, and an empty
                // array still sets an empty followed list.
                if (obj.has("circle")) {
                    JSONObject dynamicCircleRelatedObject = obj
                                    .optJSONObject("circle");
                    if (dynamicCircleRelatedObject != null) {
                        DynamicCircleRelated dynamicCircleRelated = new DynamicCircleRelated();
                        DynamicCircleRepository.fillCircle(
                                            dynamicCircleRelatedObject, dynamicCircleRelated);
                        JSONArray users = dynamicCircleRelatedObject
                                        .optJSONArray("follow_pic");
                        if (users != null) {
                            int length = users
                                            .length();
                            ArrayList<UserEntity> usersUsed = new ArrayList<UserEntity>();
                            for (int j = 0; j < length; j++) {
                                JSONObject user = users
                                                .optJSONObject(j);
                                if (user == null)
                                    continue;
                                UserEntity temp = new UserEntity();
                                temp.setAvatar(user
                                                .optString("pic"));
                                temp.setUserId(user
                                                .optLong("uid"));
                                usersUsed.add(temp);
                            }
                            dynamicCircleRelated
                            .setFollowed(usersUsed);
                        }
                        info.dynamicCircleRelated = dynamicCircleRelated;
                    }
                }
                // The share settings can only be attached to the circle bean built just above, so
                // this block must stay after the circle block; without a "circle" object they are
                // read but not stored.
                JSONObject dynamicSharePermission = obj
                                .optJSONObject("share");
                if (dynamicSharePermission != null) {
                    // display is true only when optInt reads 1.
                    boolean display = dynamicSharePermission
                                    .optInt("display") == 1;
                    String url = dynamicSharePermission
                                    .optString("url");
                    String title = dynamicSharePermission
                                    .optString("title");
                    String subTitle = dynamicSharePermission
                                    .optString("sub_title");
                    if (info.dynamicCircleRelated != null) {
                        info.dynamicCircleRelated
                        .setDynamicSharePermission(new DynamicSharePermission(
                                                        display, url, title, subTitle));
                    }
                }

                // Entries for which parseCircle returns null are dropped; the list is replaced
                // whenever circle_list is an array, even an empty one.
                if (obj.has("circle_list")) {
                    JSONArray visitedCircles = obj
                                    .optJSONArray("circle_list");
                    if (visitedCircles != null) {
                        ArrayList<DynamicCircle> visitedCirclesData = new ArrayList<DynamicCircle>();
                        int size = visitedCircles
                                        .length();
                        for (int i = 0; i < size; i++) {
                            DynamicCircle temp = DynamicCircleRepository
                            .parseCircle(visitedCircles
                                                            .optJSONObject(i));
                            if (temp != null) {
                                visitedCirclesData
                                .add(temp);
                            }
                        }
                        info.circlesVisittedRecently = visitedCirclesData;
                    }
                }

                JSONObject urlsObj = obj
                                .optJSONObject("create_tab");
                if (urlsObj != null) {
                    String createCirclePageUrl = urlsObj
                                    .optString("url");
                    // The creation URL is kept only when it is non-empty and display reads 1;
                    // otherwise urlForCreatingCircle keeps its earlier value.
                    if ((!TextUtils.isEmpty(createCirclePageUrl))
                                    && (urlsObj
                                                    .optInt("display") == 1)) {
                        info.urlForCreatingCircle = createCirclePageUrl;
                    }
                }
                // Runs last and gets the bean from the circle block, or null, so the header data
                // lands on the same object the share settings went to.
                parseCircleRelated(obj, info,
                        info.dynamicCircleRelated);
        } catch (Exception localException) {
            // JSON errors and runtime exceptions from the helpers are only logged here and never
            // reach the caller.
            DebugLog.e(localException);
        }
    }

    /** 
     * @Description: 解析圈子相关的头部信息
     */ 
    private static void parseCircleRelated(JSONObject source,
            DynamicInfoEntity info,
                                           DynamicCircleRelated dynamicCircleRelated) {
        // Returns at once when source or info is null. When no bean is passed a new one is made,
        // so header fields are stored even if the response had no "circle" object.
        if ((source == null) || (info == null))
            return;
        if (dynamicCircleRelated == null) {
            dynamicCircleRelated = new DynamicCircleRelated();
        }

        JSONObject circleCover = source
                        .optJSONObject("anchor_circle_cover");
        // Each anchor block is optional; when it is absent its setters are not called and the bean
        // keeps its values.
        if (circleCover != null) {
            dynamicCircleRelated.setUrlForCoverClicking(circleCover
            			.optString("jump_url"));
        }
        JSONObject circleAdministration = source
                        .optJSONObject("anchor_circle_adminpage");
        if (circleAdministration != null) {
            dynamicCircleRelated.setUrlForManagerClicking(circleAdministration
                            .optString("jump_url"));
        }
        JSONObject hot = source
                        .optJSONObject("anchor_circle_bigfans");
        if (hot != null) {
            JSONArray partOfAttenders = hot
                            .optJSONArray("avatars");
            if (partOfAttenders != null) {
                int length = partOfAttenders
                                .length();
                ArrayList<UserEntity> also = new ArrayList<UserEntity>();
                UserEntity temp = null;
                // Only non-empty avatar strings become users, each with just its avatar set; e.g.
                // ["a", "", "b"] gives two users.
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(partOfAttenders
                                    .optString(i))) {
                        temp = new UserEntity();
                        temp.setAvatar(partOfAttenders
                                        .optString(i));
                        also.add(temp);
                    }
                }
                dynamicCircleRelated
                .setAttendersHottest(also);
            }
            // This jump URL is set whenever the bigfans object exists, even without an avatars
            // array.
            dynamicCircleRelated.setUrlForHottestAttenders(hot
                            .optString("jump_url"));
        }
        JSONObject administration = source
                        .optJSONObject("anchor_circle_adminlist");
        if (administration != null) {
            JSONArray partOfManager = administration
                            .optJSONArray("avatars");
            if (partOfManager != null) {
                int length = partOfManager
                                .length();
                ArrayList<UserEntity> otherManager = new ArrayList<UserEntity>();
                UserEntity temp = null;
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(partOfManager
                                    .optString(i))) {
                        temp = new UserEntity();
                        temp.setAvatar(partOfManager
                                        .optString(i));
                        otherManager.add(temp);
                    }
                }
                dynamicCircleRelated
                .setPartOfManagers(otherManager);
            }
            // These values use opt readers, so missing keys give empty URLs and 0 for
            // display_apply, and applying is true only when apply_status reads 1.
            dynamicCircleRelated.setUrlForManagementPage(administration
                            .optString("jump_url_admins"));
            dynamicCircleRelated
            .setShowAdministrationApplyingButton(administration
                                            .optInt("display_apply"));
            dynamicCircleRelated.setUrlForApplyingAdministration(administration
                            .optString("jump_url_apply"));
            dynamicCircleRelated.setApplying(administration
                            .optInt("apply_status") == 1);
        }
        JSONArray tops = source
                        .optJSONArray("anchor_circle_pinned_dy");
        if (tops != null) {
            int length = tops.length();
            ArrayList<DynamicCircleRelated.TopMsg> topList = new ArrayList<DynamicCircleRelated.TopMsg>();
            DynamicCircleRelated.TopMsg topItem;
            // Pinned items are built through the bean's createTopMsg; entries that are not objects
            // are skipped, and tid defaults to 0.
            for (int i = 0; i < length; i++) {
                JSONObject item = tops
                                .optJSONObject(i);
                if (item != null) {
                    topItem = dynamicCircleRelated.createTopMsg(item.optString("pinned_content"),
                            item.optString("msginfo"), item.optInt("display_close"),
                            item.optString("uniq_key"), item.optString("code"),
                            item.optString("childrenid"), item.optLong("tid"));
                    topList.add(topItem);
                }
            }
            dynamicCircleRelated.setTopList(topList);
        }
        // setTabTitles may receive null, since parseTabTitles returns null in several cases;
        // default_select_index reads 0 when absent.
        dynamicCircleRelated
                .setTabTitles(parseTabTitles(source));
        dynamicCircleRelated.setIndexDefaultOfTabTitles(source.optInt("default_select_index"));
        // Storing the bean back matters when it was created above; after this line
        // info.dynamicCircleRelated is never null.
        info.dynamicCircleRelated = dynamicCircleRelated;
    }
    /** 
     * @Description: 解析列表头部tab
     */ 
    public static ArrayList<TabTitle> parseTabTitles(JSONObject object) {
        // Returns null when object is null, when "tab" is missing or not an array, or when the
        // array is empty.
        if (object == null)
            return null;
        JSONArray array = object.optJSONArray("tab");
        if (array == null)
            return null;
        int length = array.length();
        if (length < 1)
            return null;
        // result is created only at the first entry with a non-empty name, so an array with no
        // named entries also returns null rather than an empty list.
        ArrayList<TabTitle> result = null;
        TabTitle itemTabTitle = null;
        JSONObject item;
        String name, url;
        for (int i = 0; i < length; i++) {
            item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Entries that are not objects or have an empty name are skipped before any list is
            // made.
            name = item.optString("name");
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            url = item.optString("url");
            if (result == null) {
                result = new ArrayList<TabTitle>();
            }
            itemTabTitle = TabTitle
                            .createTabTitle(name, url, item.optInt("id"),item.optString("type"));
            // a type-0 tab is only kept when it has a url
            if(itemTabTitle.getType() == 0 && TextUtils.isEmpty(itemTabTitle.getUrl())){
                continue;
            }
            // The list already exists by the time the type test runs, so named entries that are
            // all dropped by it leave an empty list, not null; e.g. a lone entry whose tab comes
            // out as type 0 with no url returns an empty list.
            result.add(itemTabTitle);
        }
        return result;
    }
}
