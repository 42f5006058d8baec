/*
 * Works out which user label ids apply to the current user from numbered fee-config parts.
 * loadLabelGroups parses each part into a group with an id and a list of bit-mask conditions.
 * getUserLabels then tests each group against integer labels read from UserLabelManager. It
 * returns, in part order, the ids of groups whose conditions all pass. ContentLabelManager uses
 * this list, and its order, to choose texts.
 */
package com.zaltatro.framework.musicfees.label;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKey;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLabelParser {
  private static final FeeConfigKey labelKey = new FeeConfigKey("multiplatform_vip_text_user_label_rulev3");

  private static final FeeConfigKey labelCountKey = new FeeConfigKey("multiplatform_vip_text_user_label_rulev3_num");

  public static ArrayList<String> getUserLabels() {
    ArrayList<String> userLabels = new ArrayList<String>();
    // Without a valid user the result is the single id "0", so rules keyed "0" serve signed-out
    // users.
    if (!UserPrefs.hasValidUser()) {
      userLabels.add("0");
      return userLabels;
    }

    List<LabelGroup> groups = loadLabelGroups();
    // null only when the configured count is 0 or less; the result is then empty.
    if (groups == null)
      return userLabels;

    for (LabelGroup group : groups) {
      List<LabelGroup.LabelCondition> configList = group.getConditions();
      // A group with no conditions applies to every signed-in user.
      if (configList == null || configList.isEmpty()) {
        userLabels.add(group.getId());
        continue;
      }

      boolean satisfied = true;
      for (LabelGroup.LabelCondition item : configList) {
        // Each condition reads the label "val" plus its index; -1 is treated as unknown.
        int labelValue = UserLabelManager.getInstance().getLabelInt("val" + item.getIndex());
        if (labelValue == -1) {
          satisfied = item.isNot();
        } else {
          // The value is a bit mask. A plain condition passes if any bit overlaps the label, a
          // negated one only if none does. Value 6 with label 4 shares bit 4, so plain passes and
          // negated fails; with label 1 it is the other way round. An unknown label passes only
          // negated conditions. The first failing condition ends the group.
          satisfied = item.isNot() ? ((item.getValue() & labelValue) == 0) : ((item.getValue() & labelValue) >= 1);
        }
        if (!satisfied)
          break;
      }

      if (satisfied) {
        String userLabel = group.getId();
        if (!TextUtils.isEmpty(userLabel))
          userLabels.add(userLabel);
      }
    }

    return userLabels;

  }

  /**
   * Parts are named labelKey's name plus "_0", "_1" and so on. Each is a JSON object with "id" and
   * an optional "data" array of {value, index, n}; n equal to 1 makes the condition negated, and
   * missing numbers read as 0. Parts with an empty id are skipped, and a JSONException drops that
   * part only.
   */
  private static List<LabelGroup> loadLabelGroups() {
    List<LabelGroup> groups = null;

    int labelCount = FeeConfigManager.getInstance().getIntValue(labelCountKey);
    if (labelCount <= 0) {
      return groups;
    }

    groups = new ArrayList<>();

    for (int i = 0; i < labelCount; i++) {
      FeeConfigKey key = new FeeConfigKey(labelKey.name + "_" + i);
      String label = FeeConfigManager.getInstance().getValue(key);

      try {
        JSONObject dataItem = new JSONObject(label);
        String id = dataItem.optString("id");
        if (TextUtils.isEmpty(id)) {
          continue;
        }

        LabelGroup group = new LabelGroup();
        group.setId(id);
        List<LabelGroup.LabelCondition> config = new ArrayList<>();

        JSONArray jsonArray = dataItem.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
          group.setConditions(config);
          groups.add(group);
          continue;
        }

        int the5 = 0;
        for (int j = 0, size = jsonArray.length(); j < size; j++) {
          LabelGroup.LabelCondition tmp = new LabelGroup.LabelCondition();
          JSONObject jo = jsonArray.getJSONObject(j);
          if (jo == null)
            continue;

          int value = jo.optInt("value");
          int index = jo.optInt("index");
          the5 = jo.optInt("n", 0);

          tmp.setValue(value);
          tmp.setIndex(index);
          tmp.setNot(the5 == 1);
          config.add(tmp);
        }
        group.setConditions(config);
        groups.add(group);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

    return groups;
  }

  private static class LabelGroup {
    private String id;
    private List<LabelCondition> conditions;

    List<LabelCondition> getConditions() {
      return conditions;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    void setConditions(List<LabelCondition> conditions) {
      this.conditions = conditions;
    }

    static class LabelCondition {
      private int index;
      private int value;
      private boolean isNot; // 是否非条件；当 true 的时候，条件为 unknown 的情况下，也能通过检测。

      public int getIndex() {
        return index;
      }

      public void setIndex(int index) {
        this.index = index;
      }

      public int getValue() {
        return value;
      }

      public void setValue(int value) {
        this.value = value;
      }

      public boolean isNot() {
        return isNot;
      }

      public void setNot(boolean not) {
        isNot = not;
      }

      @Override
      public String toString() {
        return "LabelConfig{" + "index=" + index + ", value=" + value + ", isNot=" + isNot + '}';
      }
    }
  }

}
