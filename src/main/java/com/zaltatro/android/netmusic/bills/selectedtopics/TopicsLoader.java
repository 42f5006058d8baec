/*
 * Fetches one page of topics over the network and turns the JSON reply into a TopicsResult.
 * requestTopics packs the page, page size, version and platform into the request and hands the
 * request and a fresh parser to NetworkManager. It then asks the parser to fill a new result from
 * the bytes stored through setContext. It returns null only when the request throws; a reply that
 * fails to parse still yields a result, with success false or left unset.
 */
package com.zaltatro.android.netmusic.bills.selectedtopics;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsLoader {

    /**
     * 精选专辑分页
     */
    public TopicsResult requestTopics(int page, int pagesize) {
        // Hashtable accepts no null values, so each of the four arguments must be non-null.
        Hashtable<String, Object> requestArgs = new Hashtable<String, Object>();
        TopicsRequest request = new TopicsRequest();
        TopicsParser parser = new TopicsParser();
        // 页标
        requestArgs.put("page", page);
        // 每页返回结果数
        requestArgs.put("pagesize", pagesize);
        // 版本
        requestArgs.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        // 平台标识
        requestArgs.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));

        request.setParams(requestArgs);
        TopicsResult result = new TopicsResult();
        try {
            NetworkManager.getInstance().request(request, parser);
        } catch (Exception e) {
            // The fragment's loadPage treats this null as a failed page.
            return null;
        }
        // Parsing runs on whatever bytes setContext gave the parser, and having none leaves the
        // result untouched.
        parser.getResponseData(result);
        return result;
    }

    /**
     * Describes a GET with no body whose URL comes from the selected-topics config key.
     */
    public class TopicsRequest extends AbstractNetRequest {

        @Override
        public String getRequestModuleName() {
            return "SelectedTopics";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SELECTED_TOPICS_URL;
        }
    }

    public class TopicsParser extends BaseHttpCallback {

        /**
         * Null until setContext runs, and parsed only when getResponseData is called.
         */
        private byte[] data;

        @Override
        public void getResponseData(Object result) {
            parseTopics((TopicsResult) result);
        }

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        public void parseTopics(TopicsResult result) {
            parseJson(result, data);
        }

        private boolean parseJson(TopicsResult result, byte[] data) {
            // Missing or empty data returns before the success flag is touched.
            if (data == null || data.length == 0) {
                return false;
            }
            String jsonString = "";
            // 采用UTF-8方式解码
            try {
                jsonString = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return false;
            }

            if (result == null || TextUtils.isEmpty(jsonString)) {
                return false;
            }

            ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
            // 第一层解析
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(jsonString);
                if (jobj.getString("status") == null) {
                    return false;
                }
                // Only status "1" counts as success; any other value marks the result failed and
                // stops before total or topics are set.
                if (!"1".equalsIgnoreCase((jobj.getString("status")))) {
                    result.setSuccess(false);
                    return false;
                } else {
                    result.setSuccess(true);
                }
                JSONObject dataJobj = jobj.getJSONObject("data");
                JSONArray jsonArray = dataJobj.getJSONArray("info");
                // total is stored before the items are read, so a failing item still leaves total
                // set while topics stays unset. For example, a page of 10 whose seventh element
                // lacks "url" ends with total set, success false and no topics.
                result.setTotal(dataJobj.getInt("total"));
                if (jsonArray == null) {
                    return false;
                }
                int length = jsonArray.length();
                // 解析每一个分类
                for (int i = 0; i < length; i++) {
                    // Each element must carry type, id, url, imgurl and title; a missing one
                    // throws and drops the whole page, while global_collection_id is optional.
                    TopicItem item = new TopicItem();
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int type = jo.getInt("type");
                    int id = jo.getInt("id");
                    String url = jo.getString("url");
                    String imgurl = jo.getString("imgurl");
                    String title = jo.getString("title");
                    String globalCollectionId = jo.optString("global_collection_id");
                    item.setId(id);
                    item.setGlobalCollectionId(globalCollectionId);
                    item.setType(type);
                    item.setUrl(url);
                    item.setImgUrl(imgurl);
                    item.setTitle(title);
                    // An absent or JSON-null extra skips all seven extra fields, which keep their
                    // defaults; an extra that is present must hold every one of them.
                    if (!jo.isNull("extra")) {
                        JSONObject extra = jo.getJSONObject("extra");
                        String name = extra.getString("name");
                        String singer = extra.getString("singername");
                        int singerid = extra.getInt("singerid");
                        String intro = extra.getString("intro");
                        String publishTime = extra.getString("publishtime");
                        long userId = extra.getLong("suid");
                        int listId = extra.getInt("slid");
                        item.setName(name);
                        item.setSinger(singer);
                        item.setSingerId(singerid);
                        item.setIntro(intro);
                        item.setPublishTime(publishTime);
                        item.setUserId(userId);
                        item.setListId(listId);
                    }
                    topics.add(item);
                }
                // Topics are stored only once every element has parsed.
                result.setTopics(topics);
            } catch (Exception e) {
                // Any JSON or type error marks the result failed.
                result.setSuccess(false);
                return false;
            }

            return true;
        }
    }

}
