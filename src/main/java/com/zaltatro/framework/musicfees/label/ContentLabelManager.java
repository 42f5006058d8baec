/*
 * Picks a display text for a numeric key from the labels the current user holds. Rules come from
 * numbered fee-config parts and are parsed into a map from label id to items keyed by text key.
 * The label ids come from UserLabelParser, in its order. The rules and the ids are cached together
 * and rebuilt only when the valid user id changes, inside resolveContent under the instance lock.
 * Among the items that match across all labels, the highest priority wins: getContent returns its
 * text, and matchesContent counts the text "1" as a yes.
 */
package com.zaltatro.framework.musicfees.label;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKey;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentLabelManager {

  private static volatile ContentLabelManager instance;

  private static final FeeConfigKey contentKey = new FeeConfigKey("multiplatform_vip_text_user_label_contentv2");

  private static final FeeConfigKey contentCountKey = new FeeConfigKey("multiplatform_vip_text_user_label_contentv2_num");

  /**
   * Starts at Integer.MAX_VALUE so the first lookup reloads, unless the valid user id happens to
   * equal that value.
   */
  private long lastVersion = Integer.MAX_VALUE; // 上次加载规则时的用户 id

  /**
   * Replaced as a whole on each reload; its order decides which of several equal-priority items
   * wins.
   */
  private ArrayList<String> ruleIds; // 用户标签 id

  private HashMap<String, ContentRule> rulesById; // 文案规则，key 是用户标签 id

  public static ContentLabelManager getInstance() {
    if (instance == null) {
      synchronized (ContentLabelManager.class) {
        if (instance == null) {
          instance = new ContentLabelManager();
        }
      }
    }

    return instance;
  }

  public ContentLabelManager() {
    this.ruleIds = new ArrayList<String>();
    this.rulesById = new HashMap<String, ContentRule>();
  }

  /**
   * 查找文案，找不到返回 null
   */
  public String getContent(int key) {
    return getContent(key, null);
  }

  /**
   * 查找文案
   *
   * @param defValue 默认值
   * @return 返回文案，找不到时返回 defValue
   */
  public String getContent(int key, String defValue) {
    return resolveContent(key, "", defValue);
  }

  /**
   * 是否满足文案条件
   */
  public boolean matchesContent(int key) {
    // With an empty proof only items of match type 0 can match.
    return matchesContent(key, "");
  }

  /**
   * 是否满足文案条件
   */
  public boolean matchesContent(int key, String proof) {
    // The default "0" makes no match count as false; a matching item whose text is anything other
    // than "1" also gives false.
    String result = resolveContent(key, proof, "0");
    return "1".equals(result); // 1 表示满足
  }

  private String resolveContent(int key, String proof, String defValue) {

    // Reload and lookup share one lock, so a lookup never pairs label ids of one user with rules
    // loaded for another.
    synchronized (this) {

      long newVersion = UserPrefs.getValidUserId();
      if (lastVersion != newVersion) {
        lastVersion = newVersion;
        ruleIds = UserLabelParser.getUserLabels();
        rulesById = loadRules();
      }

      // Items are keyed by their "k" string, so the int key is looked up as its decimal text, e.g.
      // 12 becomes "12".
      String tmpKey = String.valueOf(key);
      List<ContentRule.ContentRuleItem> items = new ArrayList<>();

      // Labels with no rule, or whose rule has no item for this key, are skipped, so each label
      // adds at most one candidate.
      for (String ruleId: ruleIds) {
        ContentRule rule = rulesById.get(ruleId);
        if (rule == null) {
          continue;
        }

        ContentRule.ContentRuleItem ruleItem = rule.getItems().get(tmpKey);
        if (ruleItem == null) {
          continue;
        }

        if (ruleItem.matches(proof)) {
          items.add(ruleItem);
        }
      }

      if (!items.isEmpty()) {
        if (items.size() > 1) {
          // 进行递减排序
          Collections.sort(items, new Comparator<ContentRule.ContentRuleItem>() {
            @Override
            public int compare(ContentRule.ContentRuleItem contentRuleItem, ContentRule.ContentRuleItem t1) {
              if (contentRuleItem.getPriority() == t1.getPriority()) {
                return 0;
              }
              return contentRuleItem.getPriority() < t1.getPriority() ? 1: -1;
            }
          });

        }
        return items.get(0).getContent();
      }

    }

    // Also reached when labels exist but no item matched the key and proof.
    return defValue;
  }

  /**
   * Reads a count, then that many parts named contentKey's name plus "_0", "_1" and so on. Each
   * part is a JSON object mapping a label id to an array of items with key "k", text "v", optional
   * priority "s" and match type "m" (0 when absent), and optional "b" and "w" string arrays. A
   * count of 0 or less gives an empty map.
   */
  private static HashMap<String, ContentRule> loadRules() {
    HashMap<String, ContentRule> rules = new HashMap<>();

    int ruleCount = FeeConfigManager.getInstance().getIntValue(contentCountKey);
    if (ruleCount <= 0) {
      return rules;
    }

    for (int i = 0; i < ruleCount; i++) {
      FeeConfigKey key = new FeeConfigKey(contentKey.name + "_" + i);
      String label = FeeConfigManager.getInstance().getValue(key);

      try {
        JSONObject part = new JSONObject(label);
        Iterator<String> it = part.keys();

        while (it.hasNext()) {
          String ruleId = it.next();

          ContentRule rule = new ContentRule();
          HashMap<String, ContentRule.ContentRuleItem> ruleMap = new HashMap<>();

          JSONArray contentArray = part.getJSONArray(ruleId);
          for (int j = 0, size = contentArray.length(); j < size; j++) {
            JSONObject item = contentArray.getJSONObject(j);
            ContentRule.ContentRuleItem ruleItem = new ContentRule.ContentRuleItem();
            ruleItem.setContent(item.getString("v"));
            ruleItem.setKey(item.getString("k"));
            ruleItem.setPriority(item.optInt("s"));
            ruleItem.setMatchType(item.optInt("m"));

            HashSet<String> excludeSets = new HashSet<>();
            JSONArray excludeArray = item.optJSONArray("b");
            if (excludeArray != null) {
              for (int i1 = 0, excludeLength = excludeArray.length(); i1 < excludeLength; i1++) {
                excludeSets.add(excludeArray.getString(i1));
              }
            }
            ruleItem.setExcludeSet(excludeSets);

            HashSet<String> includeSet = new HashSet<>();
            JSONArray includeArray = item.optJSONArray("w");
            if (includeArray != null) {
              for (int i1 = 0, includeLength = includeArray.length(); i1 < includeLength; i1++) {
                includeSet.add(includeArray.getString(i1));
              }
            }
            ruleItem.setIncludeSet(includeSet);

            // Within one array a repeated "k" keeps the last item.
            ruleMap.put(ruleItem.getKey(), ruleItem);
          }
          rule.setItems(ruleMap);

          // When several parts define the same label id, their items are combined; putAll copies
          // the earlier part's items over the new ones, so for a key found in both, the earlier
          // part's item is kept.
          ContentRule prev = rules.get(ruleId);
          if (prev != null) {
            rule.mergeFrom(prev);
          }
          rules.put(ruleId, rule);
        }

      } catch (Exception e) {
        // A part that fails to parse, or an item without "k" or "v", abandons the rest of that
        // part; label ids from it that were already put stay in the map.
        continue;
      }
    }

    return rules;
  }

  private static class ContentRule {
    private HashMap<String, ContentRuleItem> items;

    public HashMap<String, ContentRuleItem> getItems() {
      return items;
    }

    public void setItems(HashMap<String, ContentRuleItem> items) {
      this.items = items;
    }

    public void mergeFrom(ContentRule other) {
      items.putAll(other.getItems());
    }

    static class ContentRuleItem {
      private String key;
      private String content;
      private int priority; // 优先级，数字越大，优先级越高。
      private int matchType; // 0无条件限制, 1黑名单, 2白名单, 其他为黑白名单
      private HashSet<String> includeSet;
      private HashSet<String> excludeSet;

      public String getKey() {
        return key;
      }

      public void setKey(String key) {
        this.key = key;
      }

      public void setPriority(int priority) {
        this.priority = priority;
      }

      public void setMatchType(int matchType) {
        this.matchType = matchType;
      }

      public String getContent() {
        return content;
      }

      public void setContent(String content) {
        this.content = content;
      }

      public int getPriority() {
        return priority;
      }

      public void setIncludeSet(HashSet<String> includeSet) {
        this.includeSet = includeSet;
      }

      public void setExcludeSet(HashSet<String> excludeSet) {
        this.excludeSet = excludeSet;
      }

      /**
       * The proof is a list of tags joined by "、". Type 0 matches anything, including an empty
       * proof; any other type fails on an empty proof. Type 1 fails if any tag is excluded. Type 2
       * passes if any tag is included. Other types fail on any excluded tag and otherwise pass
       * only if some tag is included. Example: proof "a、b" with exclude {b} and include {a} gives
       * false for type 1, true for type 2 and false for type 3.
       */
      public boolean matches(String proof) {
        if (matchType == 0) {
          return true;
        }

        if (TextUtils.isEmpty(proof)) {
          return false;
        }

        String[] bps = proof.split("、");
        if (bps.length > 0) {

          if (matchType == 1) { // 黑名单
            for (String item: bps) {
              boolean exclude = excludeSet.contains(item);
              if (exclude) {
                return false;
              }
            }
            return true;
          }

          if (matchType == 2) { // 白名单
            for (String item: bps) {
              boolean include = includeSet.contains(item);
              if (include) {
                return true;
              }
            }
            return false;
          }

          // 黑白条件

          for (String item: bps) {
            boolean exclude = excludeSet.contains(item);
            if (exclude) {
              return false;
            }
          }

          for (String item: bps) {
            boolean include = includeSet.contains(item);
            if (include) {
              return true;
            }
          }

        }

        return false;
      }
    }

  }

}
