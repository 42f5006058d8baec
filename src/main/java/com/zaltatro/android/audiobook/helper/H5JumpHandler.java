/*
 * Carries out jumps requested from web pages. Each method takes a JSON string, calls
 * ensureMediaActivity on the given fragment, and uses its result in chooseFragment to pick the
 * fragment to navigate from. Category jumps split on a "type" field: VIP tags go to the VIP
 * category page, and everything else parsed as recommended goes through AudioBookNavigator. Parse
 * errors are printed and logged but not rethrown. openAlbumWithStatus also returns its outcome as
 * a JSON status string.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.flexowebview.MediaActivityUtils;
import com.zaltatro.android.audiobook.AudioVipCategoryMainFragment;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5JumpHandler {

    /**
     * An empty string returns before ensureMediaActivity runs. A Gson parse error is caught, so
     * nothing opens.
     */
    public static void openProgramTagsPage(String tagStr, DelegateFragment delegateFragment) {
        if (TextUtils.isEmpty(tagStr)) {
            return;
        }
        // The returned flag only steers chooseFragment below.
        boolean isWebActivity = MediaActivityUtils.ensureMediaActivity(delegateFragment);
        try {
            Gson gson = new Gson();
            ProgramTagsModel.TagsBean tagsBean = gson.fromJson(tagStr, ProgramTagsModel.TagsBean.class);
            if (tagsBean != null) {
                AudioBookNavigator.openCategoryFromTag(MediaActivityUtils.chooseFragment(isWebActivity, delegateFragment), tagsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(e);
        }
    }

    /**
     * Returns {"status":"1"} only when "id" was read and the navigation call returned without
     * throwing. Empty input, a missing or non-integer id, or a thrown exception gives
     * {"status":"0"}. Unlike the other methods, ensureMediaActivity runs even for empty input.
     */
    public static String openAlbumWithStatus(String tagStr, DelegateFragment delegateFragment) {
        boolean isWebActivity = MediaActivityUtils.ensureMediaActivity(delegateFragment);
        int status = 0;
        if (!TextUtils.isEmpty(tagStr)) {
            try {
                JSONObject jsonObject = new JSONObject(tagStr);
                // getInt throws when "id" is absent, which skips the navigation. A missing name
                // becomes "" and a missing source becomes null.
                int albumId = jsonObject.getInt("id");
                String albumName = jsonObject.optString("name");
                String source = jsonObject.optString("source", null);
                AudioBookNavigator.openAlbumDetailNewInstance(MediaActivityUtils.chooseFragment(isWebActivity, delegateFragment), albumId, albumName, source);
                status = 1;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(e);
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The status is stored as the string "0" or "1", not as a number.
            jsonObject.put("status", String.valueOf(status));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Starts the page through FragmentLauncher rather than delegateFragment. Only the VIP case
     * sets "current_id".
     */
    public static void openRadioMain(boolean isVip, DelegateFragment delegateFragment) {
        MediaActivityUtils.ensureMediaActivity(delegateFragment);
        Bundle bundle = new Bundle();
        if (isVip) {
            bundle.putString("current_id", "radio_main_vip");
        }
        FragmentLauncher.startFragment(DiscoveryRadioMainFragment.class, bundle);
    }

    /**
     * type stays 0 when the field is missing or the JSON is malformed, so bad input goes to the
     * recommended page. That page parses again, fails, and opens the fallback tag. A type other
     * than 0 or 1 opens nothing.
     */
    public static void openCategoryPage(DelegateFragment fragment, String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        boolean isWebActivity = MediaActivityUtils.ensureMediaActivity(fragment);
        int type = 0;
        try {
            JSONObject jsonObject = new JSONObject(param);
            type = jsonObject.optInt("type", 0);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.log("KGLBookH5JumpUtils", "startCategoryMainFragmentH5.error:" + e.toString());
            }
            e.printStackTrace();
        }
        if (type == 1) {
            //vip分类
            H5JumpHandler.openCategoryVipPage(MediaActivityUtils.chooseFragment(isWebActivity, fragment), param);
        } else if (type == 0) {
            //推荐分类
            H5JumpHandler.openCategoryRecPage(MediaActivityUtils.chooseFragment(isWebActivity, fragment), param);
        }
    }

    /**
     * Builds one TagsBean: the top-level tag_id and tag_name become its id and name, and the
     * "tag_list" entries become its children. Any non-empty param leads to a page being opened,
     * even when parsing fails.
     */
    public static void openCategoryRecPage(AbsFrameworkFragment fragment, String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        ProgramPartitionsContentBean.ProgramTagsBean firstTag = null;
        ProgramTagsModel.TagsBean secondTag = new ProgramTagsModel.TagsBean();
        List<ProgramPartitionsContentBean.ProgramTagsBean> tagList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(param);
            firstTag = parseProgramTag(jsonObject);
            JSONArray tagListJson = jsonObject.optJSONArray("tag_list");
            // setSon runs only after the whole loop finishes. If one entry throws partway, the
            // catch skips it, leaving no children while firstTag is already set.
            if (tagListJson != null && tagListJson.length() > 0) {
                for (int i = 0; i < tagListJson.length(); ++i) {
                    JSONObject tagObj = tagListJson.getJSONObject(i);
                    ProgramPartitionsContentBean.ProgramTagsBean tag = parseProgramTag(tagObj);
                    if (tag != null) {
                        tagList.add(tag);
                    }
                }
                secondTag.setSon(tagList);
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.log("KGLBookH5JumpUtils", "startCategoryRecMainFragmentH5.error:" + e.toString());
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("KGLBookH5JumpUtils", "startCategoryRecMainFragmentH5.error:" + e.toString());
            }
            e.printStackTrace();
        }
        if (firstTag == null) {
            // Fallback used when the top-level JSON failed to parse: tag id 0 with an empty name.
            firstTag = new ProgramPartitionsContentBean.ProgramTagsBean(0, "");
        }
        // The integer id is stored as a string, for example 25 becomes "25".
        secondTag.setTag_id(String.valueOf(firstTag.getTag_id()));
        secondTag.setTag_name(firstTag.getTag_name());
        AudioBookNavigator.openCategoryFromTag(fragment, secondTag);
    }

    /**
     * Missing tag_id and is_audio_novel read as 0 and a missing tag_name reads as "". Only a null
     * object gives null, so the callers' null checks matter only for that case.
     */
    private static ProgramPartitionsContentBean.ProgramTagsBean parseProgramTag(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        int tagId = jsonObject.optInt("tag_id");
        String tagName = jsonObject.optString("tag_name");
        int isAudioNovel = jsonObject.optInt("is_audio_novel", 0);
        ProgramPartitionsContentBean.ProgramTagsBean tag = new ProgramPartitionsContentBean.ProgramTagsBean(tagId, tagName);
        tag.setIs_audio_novel(isAudioNovel);
        return tag;
    }

    /**
     * Parses the same way as openCategoryRecPage but keeps the children as a flat list, then
     * starts AudioVipCategoryMainFragment through FragmentLauncher.
     */
    public static void openCategoryVipPage(AbsFrameworkFragment fragment, String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        ProgramPartitionsContentBean.ProgramTagsBean firstTag = null;
        List<ProgramPartitionsContentBean.ProgramTagsBean> tagList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(param);
            firstTag = parseProgramTag(jsonObject);
            JSONArray tagListJson = jsonObject.optJSONArray("tag_list");
            if (tagListJson != null && tagListJson.length() > 0) {
                for (int i = 0; i < tagListJson.length(); ++i) {
                    JSONObject tagObj = tagListJson.getJSONObject(i);
                    ProgramPartitionsContentBean.ProgramTagsBean tag = parseProgramTag(tagObj);
                    if (tag != null) {
                        tagList.add(tag);
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.log("KGLBookH5JumpUtils", "startCategoryVipMainFragmentH5.error:" + e.toString());
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("KGLBookH5JumpUtils", "startCategoryVipMainFragmentH5.error:" + e.toString());
            }
            e.printStackTrace();
        }
        if (firstTag == null) {
            firstTag = new ProgramPartitionsContentBean.ProgramTagsBean(0, "");
        }

        // With no child tags, the top tag becomes the only entry. For example,
        // {"tag_id":5,"tag_name":"x"} gives a list holding just tag 5 "x", so the list is never
        // empty.
        if (!CollectionUtils.isNotEmpty(tagList)) {
            tagList.add(firstTag);
        }

        //打开tag数据
        Bundle bundle = new Bundle();
        bundle.putInt(AudioBookNavigator.tagIdKey, firstTag.getTag_id());
        bundle.putString(AudioBookNavigator.tagNameKey, firstTag.getTag_name());
        // tagList was created as an ArrayList, so the cast to ArrayList holds.
        bundle.putParcelableArrayList(AudioBookNavigator.tagSubsKey, (ArrayList) tagList);
        FragmentLauncher.startFragment(AudioVipCategoryMainFragment.class, bundle);
    }
}
