package com.zaltatro.framework.netmusic.data.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ByteResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.entity.MessageGroup;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.entity.PageResponse;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Searches the users for the search words, one page at a time, from the address configured under
 * search_user_url (none by default, so the search fails until one is set). Runs on the calling
 * thread; a failed request gives a group whose isSuccess is false.
 */
public class MessageGroupRequest {

    public static final ConfigKey SEARCH_USER_URL = new ConfigKey("search_user_url");

    private final Context context;

    public MessageGroupRequest(Context context) {
        this.context = context;
    }

    public MessageGroup fetch(String keyword, int page, int pageSize) {
        UserRequest request = new UserRequest();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("keyword", keyword == null ? "" : keyword);
        params.put("page", page);
        params.put("pagesize", pageSize);
        request.setParams(params);
        UserHandler handler = new UserHandler();
        MessageGroup group = new MessageGroup();
        try {
            NetworkManager.getInstance().send(request, handler);
            handler.getResponseData(group);
        } catch (Exception e) {
            DebugLog.printException(e);
            group.setStatus(0);
        }
        return group;
    }

    private static class UserRequest extends AbstractNetRequest {
        @Override
        public String getRequestModuleName() {
            return "SearchUser";
        }

        @Override
        public ConfigKey getConfigKey() {
            return SEARCH_USER_URL;
        }
    }

    private static class UserHandler extends ByteResponseHandler {
        private String responseBody;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void setContext(byte[] content) {
            if (content != null) {
                responseBody = new String(content);
            }
        }

        @Override
        public void onContentException(int errorcode, String errorMessageInfo, int responseCode, byte[] content) {
        }

        @Override
        public void onHeaderException(int errorcode, String errorMessageInfo, int responseCode, Header[] headers) {
        }

        /** Fills the group from {status, data: {total, lists: [{userid, searchid, nickname, pic, opus: [...]}]}}. */
        @Override
        public void getResponseData(Object setObj) {
            MessageGroup group = (MessageGroup) setObj;
            if (responseBody == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                group.setStatus(json.optInt("status"));
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                group.setTotalCount(data.optInt("total"));
                ArrayList<MessageItem> messages = new ArrayList<>();
                JSONArray lists = data.optJSONArray("lists");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    JSONObject o = lists.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    MessageItem item = new MessageItem();
                    item.setId(o.optLong("userid"));
                    item.setMessageId(o.optString("searchid"));
                    item.setNickname(o.optString("nickname"));
                    item.setAvatar(o.optString("pic"));
                    ArrayList<PageResponse.FeedItem> works = new ArrayList<>();
                    JSONArray opus = o.optJSONArray("opus");
                    for (int j = 0; opus != null && j < opus.length(); j++) {
                        JSONObject w = opus.optJSONObject(j);
                        if (w == null) {
                            continue;
                        }
                        PageResponse.FeedItem work = new PageResponse.FeedItem();
                        work.opusId = w.optLong("opus_id");
                        work.opusName = w.optString("opus_name");
                        works.add(work);
                    }
                    item.setItems(works);
                    messages.add(item);
                }
                group.setMessages(messages);
                group.setCount(messages.size());
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
