/*
 * Replaces runs of text with dictionary values by greedy matching. On first use, the singleton
 * seeds a DAO table from PinyinData when it holds too few rows, and marks each entry whose key is
 * also counted as a prefix of another key. convert walks the text one character at a time. It asks
 * isPrefix whether to keep extending the current run and hasReplacement whether the run maps to a
 * value. Both lookups query the DAO and cache only positive hits in memory, so misses hit the DAO
 * again on every call.
 */
package com.zaltatro.android.mymusic.localmusic.pinyin;

import android.text.TextUtils;

import com.zaltatro.framework.database.zhconvert.ZhConvertDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按词条替换文本的转换工具
 */
public class PinyinConverter {
    /**
     * Key-to-value cache filled lazily by hasReplacement from DAO lookups. The loaded PinyinData
     * entries are not put here directly.
     */
    private Map<String, String> replacements;
    /**
     * Keys already confirmed by isPrefix as polyphonic.
     */
    private Set<String> prefixes;

    /**
     * The holder class is initialised on the first getInstance call, so the constructor and its
     * database work run once, on whichever thread calls first.
     */
    private static class InstanceHolder {
        public static PinyinConverter instance = new PinyinConverter();
    }

    /**
     * 获取单例
     */
    public static PinyinConverter getInstance() {
        return PinyinConverter.InstanceHolder.instance;
    }

    private PinyinConverter() {
        this.replacements = new HashMap();
        this.prefixes = new HashSet();
        this.loadDictionary();
    }

    private void loadDictionary() {
        // Seeding happens only when the table has fewer than 5383 rows.
        if (ZhConvertDao.getCount() < 5383) {
            this.loadMappings();
        }
    }

    private void loadMappings() {
        PinyinData pinyinData = new PinyinData();
        List<PinyinEntry> pinyinEntryList = new ArrayList();
        String[] originEntries = pinyinData.getEntries();
        Map<String, Integer> polyphonicMap = new HashMap();

        for (String entry : originEntries) {
            PinyinEntry pinyinEntry = this.parseEntry(entry);
            pinyinEntryList.add(pinyinEntry);
            String key = pinyinEntry.getKey();
            // Counts every prefix of each key, the full key included. For example, keys "AB" and
            // "ABC" give A→2, AB→2, ABC→1.
            if (!TextUtils.isEmpty(key) && key.length() >= 1) {
                for (int i = 0; i < key.length(); ++i) {
                    String sub = key.substring(0, i + 1);
                    if (polyphonicMap.containsKey(sub)) {
                        polyphonicMap.put(sub, polyphonicMap.get(sub) + 1);
                    } else {
                        polyphonicMap.put(sub, 1);
                    }
                }
            }
        }
        markPolyphonic(pinyinEntryList, polyphonicMap);
        int retryCount = 0;
        // bulkInsert is attempted at most three times. After the third failure the method returns
        // without reporting anything.
        while (!ZhConvertDao.bulkInsert(pinyinEntryList)) {
            if (++retryCount >= 3) {
                return;
            }
        }
    }

    private void markPolyphonic(List<PinyinEntry> polyphonicEntries, Map<String, Integer> polyphonicMap) {
        for (PinyinEntry entry : polyphonicEntries) {
            int value = polyphonicMap.get(entry.getKey());
            // An entry is polyphonic when the count for its own full key exceeds 1, meaning
            // another key starts with it or the key is duplicated. In the example above, AB is
            // polyphonic and ABC is not.
            entry.setPolyphonic(value > 1);
        }
    }

    private PinyinEntry parseEntry(String entry) {
        PinyinEntry result = new PinyinEntry();
        if (!TextUtils.isEmpty(entry)) {
            // Only text that splits into exactly two parts on "=" gets a key and value. Any other
            // entry keeps null fields.
            String[] parts = entry.split("=");
            if (parts.length == 2) {
                result.setKey(parts[0]);
                result.setValue(parts[1]);
            }
        }
        return result;
    }

    /**
     * 按词条替换文本
     */
    public String convert(String originText) {
        StringBuilder result = new StringBuilder();
        StringBuilder curChars = new StringBuilder();

        for (int i = 0; i < originText.length(); ++i) {
            String current = "" + originText.charAt(i);
            curChars.append(current);
            // The run keeps growing only while it is itself a polyphonic key. A run that is merely
            // the start of a key but not a key of its own ends here.
            if (!isPrefix(curChars.toString())) {
                if (hasReplacement(curChars.toString())) {
                    result.append(replacements.get(curChars.toString()));
                    curChars.setLength(0);
                } else {
                    // 当前串不再是词条前缀且无替换：输出前面的字符，最后一个字符留着继续匹配
                    CharSequence sequence = curChars.subSequence(0, curChars.length() - 1);
                    curChars.delete(0, curChars.length() - 1);
                    flushRemaining(result, new StringBuilder(sequence));
                }
            }
        }
        // Emits what is left after the last character, whether or not it formed a key.
        flushRemaining(result, curChars);
        return result.toString();
    }

    /**
     * 输出剩余字符
     */
    private void flushRemaining(StringBuilder result, StringBuilder curChars) {
        // Tries the whole remainder first. If it is not a key, one character is emitted and the
        // shorter rest is tried again, so "XAB" yields X followed by AB's value.
        while (curChars.length() > 0) {
            if (hasReplacement(curChars.toString())) {
                result.append(replacements.get(curChars.toString()));
                curChars.setLength(0);
            } else {
                result.append("" + curChars.charAt(0));
                curChars.delete(0, 1);
            }
        }
    }

    /**
     * 是否有可替换的词条
     */
    private boolean hasReplacement(String key) {
        if (replacements.containsKey(key)) {
            return true;
        }
        // On a cache miss the DAO is queried, and a hit is cached under the entry's own key.
        PinyinEntry entry = ZhConvertDao.queryByTraditional(key);
        if (entry != null && !TextUtils.isEmpty(entry.getValue()) &&
                !TextUtils.isEmpty(entry.getKey())) {
            replacements.put(entry.getKey(), entry.getValue());
            return true;
        }
        return false;
    }

    private boolean isPrefix(String key) {
        if (prefixes.contains(key)) {
            return true;
        }
        PinyinEntry entry = ZhConvertDao.queryByTraditional(key);
        if (entry != null && entry.isPolyphonic()) {
            // Only positive answers are cached, so non-prefixes are queried from the DAO each
            // time.
            prefixes.add(key);
            return true;
        }
        return false;
    }
}
