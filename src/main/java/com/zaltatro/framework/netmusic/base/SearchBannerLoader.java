/*
 * Fetches the search banners for a keyword and turns the JSON reply into a sorted list of
 * SongInfo3 items stored on a PlayStat. requestBanners fills the query parameters and sends a
 * BannerRequest through NetworkManager, with a BannerResponseParser as the handler. It then calls
 * parseBanners itself on the text the handler holds in downloadLayout. parseBanners reads the
 * outer keyword field, so requestBanners must set that field before parsing. Each info entry
 * becomes one banner whose type-specific data is chosen by a switch, and sortBanners orders the
 * finished list before it is stored with setEvents.
 */
package com.zaltatro.framework.netmusic.base;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.PlayStat;
import com.zaltatro.framework.netmusic.entity.ReportItem;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.entity.ValueSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBannerLoader {
    /**
     * Set by requestBanners and read by the inner parser, which copies it into the stat through
     * setMd5 before any correction tip can replace it.
     */
    private String keyword;

    /**
     * Builds the query, runs the request and parses whatever text arrived. If the request throws,
     * the stat is marked cached but parsing still runs. The returned stat carries the handler's
     * APM record and reports parseFailed through setFinished.
     */
    public PlayStat requestBanners(String key, int correct) {
        keyword = key;
        Hashtable<String, Object> paramHashtable = new Hashtable<String, Object>();
        // The keyword is encoded as UTF-8, while osversion below uses the single-argument encode
        // overload.
        paramHashtable.put("keyword", EncodeUtils.encode(key, "UTF-8"));
        paramHashtable.put("apiver", "13");
        paramHashtable.put("version", DisplayUtil.getVersionCode(KGApplication.getContext()));
        // The caller's correct value is sent unchanged under the name nocorrect.
        paramHashtable.put("nocorrect", correct);
        paramHashtable.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        paramHashtable.put("osversion", EncodeUtils.encode(DisplayUtils.getOsVersion()));
        BannerRequest request = new BannerRequest();
        BannerResponseParser responseParser = new BannerResponseParser();
        request.setParams(paramHashtable);

        NetworkManager networkManager = NetworkManager.getInstance();
        PlayStat playStat = new PlayStat();

        // Any exception from the request is absorbed so that parsing below still runs; the stat is
        // only flagged as cached, not as failed.
        try {
            networkManager.request(request, (ResponseHandler) responseParser);
        } catch (Exception e) {
            playStat.setCached(true);
        }
        // Parsing runs on the stat that is returned, whatever the handler received; with no body,
        // parseFailed becomes true and no events are set.
        responseParser.parseBanners(playStat);
        // The record gets result 1 whenever the handler was given one, whether or not parsing
        // succeeded.
        if (responseParser.apmRecord != null)
            responseParser.apmRecord.setResult(1);
        playStat.setInfo(responseParser.apmRecord);
        // setFinished receives parseFailed, so true means the body was empty or parsing threw; a
        // server status of 0 leaves it false.
        playStat.setFinished(responseParser.parseFailed);
        return playStat;
    }

    /**
     * 排序banner
     */
    private ArrayList<SongInfo3> sortBanners(ArrayList<SongInfo3> banners) {
        // Returns the input itself when it is null or empty, and otherwise a sorted copy, so the
        // list passed in is never reordered.
        if (banners == null || banners.size() == 0)
            return banners;

        ArrayList<SongInfo3> newBanners = new ArrayList<SongInfo3>();
        newBanners.addAll(banners);
        // Collections.sort is stable, so banners with equal resolveStatus keep the order in which
        // the server sent them; lower values come first.
        Collections.sort(newBanners, new Comparator<SongInfo3>() {
            @Override
            public int compare(SongInfo3 pre, SongInfo3 next) {
                return compareByBreak(pre, next);
            }

            public int compareByBreak(SongInfo3 pre, SongInfo3 next) {
                // Sorts ascending: for statuses 2 and 5 this returns -3, which puts the first
                // banner ahead of the second.
                return pre.resolveStatus() - next.resolveStatus();
            }
        });
        return newBanners;
    }

    /**
     * Describes the banner fetch to NetworkManager: a GET with no body, named SearchBanner and
     * tied to the SEARCH_BANNER config key.
     */
    class BannerRequest extends AbstractNetRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SearchBanner";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A GET carries no entity; everything sent is in the parameter table set by
            // requestBanners.
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SEARCH_BANNER;
        }
    }

    /**
     * Network handler that keeps the response text in the inherited downloadLayout field and the
     * APM record, both read by requestBanners after the request returns. It also turns that text
     * into banners.
     */
    class BannerResponseParser extends ApmResponseHandler {

        public ApmRecord apmRecord;
        /**
         * Set when the body is empty or parsing throws, and never cleared, so once true it stays
         * true for this instance.
         */
        public boolean parseFailed;

        public BannerResponseParser() {
        }

        /**
         * Header and content errors are not handled here; parseBanners works only from
         * downloadLayout.
         */
        @Override
        public void onHeaderException(int statusCode, String statusMessage, int type, Header[] headers) {
        }

        @Override
        public void onContentException(int statusCode, String statusMessage, int type, byte[] content) {
        }

        /**
         * Parses straight into the object it is handed, which must be a PlayStat or the cast
         * throws.
         */
        @Override
        public void getResponseData(Object obj) {
            parseBanners((PlayStat) obj);
        }

        public String getResponseContent() {
            return downloadLayout;
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        /**
         * Writes the keyword into md5 first, then lets the status choose between the error path
         * and building banners. Any exception below, including a required key missing for getInt
         * or getString, discards every banner and sets size to 0 and parseFailed.
         */
        public void parseBanners(PlayStat stat) {
            String json = downloadLayout;
            stat.setMd5(keyword);
            if (TextUtils.isEmpty(json)) {
                parseFailed = true;
                return;
            }
            try {
                JSONObject ob = new JSONObject(json);
                // The server status is kept in the size field, and 0 marks an error reply.
                stat.setSize(ob.getInt("status"));
                // On status 0 the error code and message go to duration and path, and parsing
                // stops without setting parseFailed or events.
                if (stat.getSize() == 0) {
                    stat.setDuration(ob.getInt("errcode"));
                    stat.setPath(ob.getString("error"));
                    return;
                }
                JSONObject dataOb = ob.getJSONObject("data");
                ArrayList<SongInfo3> banners = new ArrayList<SongInfo3>();
                JSONArray jsonArray = dataOb.optJSONArray("info");
                // With no info entries, events are never set at all, rather than being set to an
                // empty list.
                if (jsonArray == null || jsonArray.length() == 0)
                    return;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject extraOb = jsonArray.optJSONObject(i);
                    if (extraOb == null)
                        continue;
                    int type = extraOb.getInt("type");
                    // Only types 1 to 18 are built; 0, negative values and anything above 18 are
                    // skipped with no banner.
                    if (type > 18 || type <= 0)
                        continue;
                    SongInfo3 banner = new SongInfo3();
                    banner.setItemType(type);
                    banner.setImageUrl(extraOb.optString("imgurl"));
                    banner.setThumbUrl(extraOb.optString("imgurl"));
                    banner.setSubText(extraOb.optString("intro"));
                    banner.setTitle(extraOb.optString("title"));
                    // is_jump of 1 sets favorite; any other value, or a missing one, gives false.
                    banner.setFavorite(extraOb.optInt("is_jump") == 1);
                    // Pattern defaults to 1, and only pattern 2 also copies imgurl into the
                    // background URL.
                    banner.setPattern(extraOb.optInt("pattern", 1));
                    if (banner.getPattern() == 2)
                        banner.setBackgroundUrl(extraOb.optString("imgurl"));
                    if (extraOb.optJSONObject("pattern_extra") != null)
                        banner.setBannerType(extraOb.optJSONObject("pattern_extra").optInt("banner_type", 0));
                    // A tab array such as [3,5] gives flags 3 and 5, each element read with
                    // optInt.
                    JSONArray flagArray = extraOb.optJSONArray("tab");
                    if (flagArray != null && flagArray.length() > 0) {
                        for (int j = 0; j < flagArray.length(); j++) {
                            banner.getFlags().add(flagArray.optInt(j));
                        }
                    }
                    if (banner.getFlags().isEmpty()) {
                        banner.getFlags().add(1);// 默认是1,若空，则填补一个1
                    }
                    // Only the value 1 marks an album store URL; a missing key counts as 0.
                    banner.setAlbumStoreUrl(extraOb.optInt("extra_is_album_store_url", 0) == 1);

                    JSONObject albumDataOb = extraOb.optJSONObject("extra_album_store_data");
                    // When album store data is present, a users list is set even if user_list is
                    // missing, so the list is then empty rather than null.
                    if (albumDataOb != null) {
                        banner.setAlbumStoreTotal(albumDataOb.optInt("total"));
                        JSONArray array = albumDataOb.optJSONArray("user_list");
                        List<ReportItem> users = new ArrayList<ReportItem>();
                        banner.setAlbumStoreUsers(users);
                        if (array != null) {
                            for (int k = 0; k < array.length(); k++) {
                                JSONObject userOb = array.getJSONObject(k);
                                ReportItem user = new ReportItem();
                                users.add(user);
                                user.setTimestamp(userOb.optLong("userid"));
                                user.setTag(userOb.optString("nickname"));
                                user.setCount(userOb.optInt("num"));
                                user.setLevel(userOb.optInt("type"));
                                // avatar is read with getString, so a user entry without it fails
                                // the whole parse.
                                user.setContent(userOb.getString("avatar"));
                            }
                        }
                    }

                    // Adds the type-specific data from extra. A continue inside this switch skips
                    // banners.add and drops the entry, while a break keeps it.
                    switch (type) {
                        case 1:
                            // Type 1 keeps extra as raw text, and getString throws if it is
                            // missing, which fails the parse.
                            banner.setExtraJson(extraOb.getString("extra"));
                            break;
                        case 3: {
                            // extraOb is rebound to the nested extra object, so every read below
                            // comes from it and not from the entry.
                            extraOb = extraOb.getJSONObject("extra");
                            banner.setPosition(extraOb.optInt("id", 0));
                            banner.setName(extraOb.getString("name"));
                            banner.setSongTagId(extraOb.getInt("song_tag_id"));
                            banner.setSpecialId(extraOb.getInt("special_tag_id"));
                            banner.setAlbumTagId(extraOb.getInt("album_tag_id"));
                            banner.setBannerUrl(extraOb.getString("bannerurl"));
                            banner.setHasChild(extraOb.getInt("has_child"));
                            banner.setNewFlag(extraOb.getInt("is_new"));
                            banner.setHash(extraOb.optString("jump_url"));
                            // These fallbacks fill the title and image only when the value read
                            // back is still empty.
                            if (TextUtils.isEmpty(banner.getName())) {
                                banner.setTitle(banner.getLabel());
                            }
                            if (TextUtils.isEmpty(banner.getImageUrl())) {
                                banner.setImageUrl(banner.getCoverText());
                            }
                            break;
                        }
                        case 8: {
                            extraOb = extraOb.getJSONObject("extra");
                            if (extraOb == null)
                                continue;
                            MV mv = new MV("search");
                            int is = extraOb.optInt("is_short");
                            // is_short values 1, 2 and 4 mark the MV as downloaded; 0, 3 or any
                            // other value leave it false.
                            mv.setDownloaded(is == 1 || is == 2 || is == 4);
                            mv.setSingerName(extraOb.optString("mv_hash"));
                            mv.setLyricUrl(extraOb.optString("user_name"));
                            // With name A and subtitle B, the genre becomes "A - B"; with no
                            // subtitle it is just A.
                            if (TextUtils.isEmpty(banner.getSubtitle())) {
                                mv.setGenre(banner.getName());
                            } else {
                                mv.setGenre(banner.getName() + " - " + banner.getSubtitle());
                            }
                            banner.setMv(mv);
                            // A non-empty correctiontip replaces the keyword stored in md5. Types
                            // 4, 5, 8 and 17 do this, so the last such banner in the array decides
                            // the stored value.
                            String tip = extraOb.optString("correctiontip");
                            if (!TextUtils.isEmpty(tip)) {
                                stat.setMd5(tip);
                            }
                            break;
                        }
                        case 9: {
                            JSONObject imageObject = extraOb.optJSONObject("extra");
                            banner.setStatus(imageObject.optInt("height"));
                            banner.setFileName(imageObject.optString("url"));
                            // Kind stores the entry's index in the info array, counted before
                            // filtering: the third entry gets 2 even if earlier entries were
                            // skipped.
                            banner.setKind(i);
                            break;
                        }
                        case 12: {
                            JSONObject imageObject = extraOb.optJSONObject("extra");
                            ListResponse.PageItem item = new ListResponse.PageItem();
                            item.setRoomId(imageObject.optString("room_id"));
                            banner.setPageItem(item);
                            break;
                        }
                        case 13: {
                            JSONObject imageObject = extraOb.optJSONObject("extra");
                            banner.setPriority(imageObject.optInt("rank_id"));
                            break;
                        }
                        case 2: {
                            extraOb = extraOb.getJSONObject("extra");
                            // specialid, suid, intro and global_specialid are optional, while the
                            // other fields read with get are required.
                            banner.setSpecialId(extraOb.optInt("specialid", 0));
                            banner.setSpecialName(extraOb.getString("specialname"));
                            banner.setSingerName(extraOb.getString("singername"));
                            banner.setSingerUid(extraOb.optLong("suid"));
                            banner.setListId(extraOb.getInt("slid"));
                            banner.setRating(extraOb.getInt("collectcount"));
                            banner.setIntro(extraOb.optString("intro"));
                            banner.setCacheFlag(extraOb.getInt("songcount"));
                            banner.setCoverImage(extraOb.getString("imgurl"));
                            banner.setGlobalSpecialId(extraOb.optString("global_specialid"));
                            if (TextUtils.isEmpty(banner.getImageUrl()))
                                banner.setImageUrl(banner.getSpecialCover());
                            if (TextUtils.isEmpty(banner.getName()))
                                banner.setTitle(banner.getSpecialName());
                            if (TextUtils.isEmpty(banner.getSubtitle()))
                                banner.setSubText(banner.getSpecialSubText());
                            break;
                        }
                        case 7: {
                            JSONObject object = extraOb.optJSONObject("extra");
                            // A type 7 entry without extra is still kept, just without a song row.
                            if (object != null) {
                                SongDao.SongRow songRow = new SongDao.SongRow();
                                songRow.id = object.optString("id");
                                songRow.stopTime = object.optString("stoptime");
                                songRow.alwaysPopup = object.optInt("always_popup");
                                songRow.hasAudio = object.optInt("has_audio");
                                songRow.url = object.optString("url");
                                banner.setSongRow(songRow);
                            }
                            break;
                        }
                        case 15: {
                            banner.setImageUrl(extraOb.optString("avatar"));
                            banner.setTitle(extraOb.optString("nickname"));

                            SongInfo2 songInfo = new SongInfo2();
                            songInfo.setName(extraOb.optString("avatar"));
                            songInfo.setBitrate(extraOb.optInt("fans_total"));
                            songInfo.setArtist(extraOb.optString("nickname"));
                            songInfo.setAlbum(extraOb.optString("singer_id"));
                            // SongInfo2 keeps the duration as an int, so a user id above the int range is cut.
                            songInfo.setDuration((int) extraOb.optLong("user_id"));
                            songInfo.setQuality(extraOb.optInt("identity"));
                            banner.setAlbumInfo(songInfo);
                            break;
                        }
                        case 16: {
                            // Type 16 reads radios instead of extra, and getJSONObject throws if
                            // it is missing.
                            extraOb = extraOb.getJSONObject("radios");
                            ValueSet values = new ValueSet();
                            values.setCount(extraOb.optInt("total"));
                            banner.setValueSet(values);

                            JSONArray channels = extraOb.optJSONArray("list");
                            // An absent or empty list drops the banner; each element must come
                            // back as an Integer, or the cast throws and fails the parse.
                            if (channels != null && channels.length() != 0) {
                                int[] id = new int[channels.length()];
                                for (int j = 0; j < channels.length(); j++)
                                    id[j] = (Integer) channels.get(j);
                                values.setValues(id);
                            } else continue;
                            break;
                        }
                        case 14: {
                            JSONArray array = extraOb.optJSONArray("live");
                            // With no live entries the banner is dropped. Null elements are
                            // skipped, but the banner is kept even if none remain.
                            if (array == null || array.length() == 0)
                                continue;
                            ArrayList<ListResponse.PageItem> list = new ArrayList<ListResponse.PageItem>();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object = array.optJSONObject(j);
                                if (object == null)
                                    continue;
                                ListResponse.PageItem item = new ListResponse.PageItem();
                                item.setAnchorAvatar(object.optString("anchor_avatar"));
                                item.setAnchorName(object.optString("anchor_name"));
                                item.setStartTime(object.optLong("starttime"));
                                item.setStatus(object.optInt("status"));
                                item.setRoomId(object.optString("roomid"));
                                item.setUid(object.optLong("uid"));
                                // Each room gets the banner's index i in the info array, not its
                                // own position j.
                                item.setRoomIndex(i);
                                list.add(item);
                            }
                            banner.setPageItems(list);
                            break;
                        }
                        case 4: {
                            extraOb = extraOb.getJSONObject("extra");
                            banner.setSingerId(extraOb.optInt("singerid"));
                            // singerid is stored twice, as the singer id and as the position.
                            banner.setPosition(extraOb.optInt("singerid"));
                            banner.setSingerName(extraOb.optString("singername"));
                            banner.setImageUrl(extraOb.optString("imgurl"));
                            banner.setSongCount(extraOb.optInt("songcount"));
                            banner.setAlbumCount(extraOb.optInt("albumcount"));
                            banner.setMvCount(extraOb.optInt("mvcount"));
                            // singer_type and singer_energy_rank default to -1, so an absent key
                            // is kept apart from a real 0.
                            banner.setSortRank(extraOb.optInt("singer_type", -1));
                            // Singers use display type 1, while the album types 5 and 17 use 2.
                            banner.setDisplayType(1);
                            banner.setPlayCount(extraOb.optInt("live_status"));
                            banner.setSince(extraOb.optLong("live_start"));
                            banner.setLiveRoomId(extraOb.optString("live_roomid"));
                            banner.setUid(extraOb.optLong("uid"));
                            banner.setPinned(extraOb.optInt("is_anchor") == 1);
                            banner.setName(extraOb.optString("singername"));
                            banner.setSortIndex(extraOb.optInt("singer_energy_rank", -1));
                            banner.setLiveIsStar(extraOb.optInt("live_is_star"));
                            banner.setDiscussUrl(extraOb.optString("singer_discuss_url"));
                            banner.setDiscussStatus(extraOb.optInt("singer_discuss_display_status"));
                            banner.setDiscussTotal(extraOb.optInt("singer_discuss_total"));
                            banner.setFmEnable(extraOb.optInt("fm_enable"));
                            banner.setPictorial(extraOb.optInt("pictorial"));
                            banner.setShowMiniCover(extraOb.optInt("show_mini_cover"));
                            banner.setMiniCover(extraOb.optString("mini_cover"));
                            String tip = extraOb.optString("correctiontip");
                            if (!TextUtils.isEmpty(tip)) {
                                stat.setMd5(tip);
                            }
                            break;
                        }
                        case 5:
                        // Types 5 and 17 share one parse; category defaults to 1 when absent.
                        case 17: {
                            extraOb = extraOb.getJSONObject("extra");
                            banner.setDisplayType(2);
                            banner.setPriorType(extraOb.optInt("priortype"));
                            banner.setSingerName(extraOb.optString("singername"));
                            banner.setSongCount(extraOb.optInt("songcount"));
                            banner.setImageUrl(extraOb.optString("imgurl"));
                            banner.setAlbumName(extraOb.optString("albumname"));
                            if (TextUtils.isEmpty(banner.getName()))
                                banner.setTitle(banner.getAlbumName());
                            banner.setAlbumId(extraOb.optInt("albumid"));
                            banner.setCategory(extraOb.optInt("category", 1));
                            String tip = extraOb.optString("correctiontip");
                            if (!TextUtils.isEmpty(tip)) {
                                stat.setMd5(tip);
                            }
                            break;
                        }
                        case 6: {
                            extraOb = extraOb.getJSONObject("extra");
                            Channel channel = new Channel();
                            // fmid, fmtype and fmname are required, while online_user and imgurl
                            // are optional.
                            channel.setCategoryId(extraOb.getInt("fmid"));
                            channel.setSourceType(extraOb.getInt("fmtype"));
                            channel.setChannelName(extraOb.getString("fmname"));
                            channel.setKey(extraOb.optString("online_user"));
                            channel.setImageUrl(extraOb.optString("imgurl"));
                            if (TextUtils.isEmpty(banner.getName()))
                                banner.setTitle(channel.getChannelName());
                            if (TextUtils.isEmpty(banner.getImageUrl()))
                                banner.setImageUrl(channel.getImageUrl());
                            // The subtext is overwritten with the channel's play count as decimal
                            // text, replacing the intro set earlier.
                            banner.setSubText(String.valueOf(channel.getPlayCount()));
                            banner.setChannel(channel);
                            break;
                        }
                        case 18: {
                            // Type 18 keeps the raw extra object, which is null when extra is
                            // absent.
                            banner.setExtraObject(extraOb.optJSONObject("extra"));
                            break;
                        }
                        case 10: {
                            JSONObject object = extraOb.optJSONObject("extra");
                            banner.setExtraJson(object.optString("url"));
                            break;
                        }
                        case 11: {
                            // banner 只在 url 能解析出 tab 标题时保留
                            JSONObject object = extraOb.optJSONObject("extra");
                            // The full url goes into the hash, and the resolved tab title goes
                            // into the play URL below.
                            banner.setHash(object.optString("url"));
                            String url = object.optString("url");
                            String tabTitle = tabTitleFromUrl(url);
                            if (TextUtils.isEmpty(tabTitle)) {
                                continue;
                            }
                            banner.setPlayUrl(tabTitle);
                            break;
                        }
                        default:
                            break;
                    }
                    // Reached only through a break or a type without a case; each continue above
                    // bypasses it.
                    banners.add(banner);
                }
                // Events are stored only after every entry has been parsed, so an exception on any
                // entry leaves them unset.
                stat.setEvents(sortBanners(banners));
            } catch (Exception e) {
                parseFailed = true;
                // Size 0 replaces the status read earlier, so a parse failure reads like an error
                // reply.
                stat.setSize(0);
            }
        }

        @Override
        public void setApmRecord(ApmRecord record) {
            apmRecord = record;
        }

    }


    /**
     * 从 mixesurl://start.weixin 链接中解析 cmd 为 304 时对应的 tab 标题
     *
     * @param url 跳转链接
     * @return tabTitle，无法解析时为空串
     */
    private String tabTitleFromUrl(String url) {
        // Empty results come from a null or empty url, a different scheme, or the bare prefix with
        // nothing after it.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("mixesurl://start.weixin")) {
            return "";
        }
        if (url.equals("mixesurl://start.weixin")) {
            return "";
        }
        String json = url.substring(24);
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing cmd reads as 0, which never produces a title.
            int cmd = jsonObject.optInt("cmd");
            // jsonStr holds a second JSON document as a string and is parsed separately; when it
            // is absent or empty, the title stays empty.
            if (!TextUtils.isEmpty(jsonObject.optString("jsonStr"))) {
                String jsonStr = jsonObject.getString("jsonStr");
                JSONObject subJsonObject = new JSONObject(jsonStr);
                // Only cmd 304 gives a title, and then every tab has one, because unknown tabs
                // fall to the default. A banner whose url has cmd 304 and a jsonStr is therefore
                // always kept.
                if (cmd == 304) {
                    int tab = subJsonObject.optInt("tab");
                    switch (tab) {
                        case 40: {
                            title = "哼唱搜索";
                            break;
                        }
                        case 16: {
                            title = "听歌识曲";
                            break;
                        }
                        case 42: {
                            title = "跑步电台";
                            break;
                        }
                        case 33: {
                            title = "音效主页";
                            break;
                        }
                        case 44: {//电台听书
                            title = "电台听书";
                            break;
                        }
                        case 37: {//定时关闭
                            title = "定时关闭";
                            break;
                        }
                        case 35: {
                            title = "驾驶模式";
                            break;
                        }
                        case 30: {
                            title = "汽车音效tab";
                            break;
                        }
                        case 34: {
                            title = "明星音效tab";
                            break;
                        }
                        case 38: {
                            title = "恢复歌单";
                            break;
                        }
                        case 36: {
                            title = "私人云盘";
                            break;
                        }
                        default:
                            title = "其它";
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the empty title is returned, so the calling banner is
            // dropped.
            e.printStackTrace();
        }
        return title;
    }
}
