/*
 * Reads and writes group rows (groupid, name, url) through the application ContentResolver at
 * KuqunInfoContract.contentUriDir, mapping them to and from KuqunInfo2. A lookup runs from
 * getGroupById into getGroupsByIds, which builds a bound IN clause, queries, and lets readGroups
 * map and close the cursor. A save runs from saveGroup into saveGroups, which converts each group
 * and sends all of them in one bulkInsert.
 */
package com.zaltatro.common.msgcenter.follow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.KuqunInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupInfoDao {

    /**
     * Ids of zero or below return null without querying. With a single id, every matching row
     * carries that groupid, and the first one read is returned.
     */
    public static KuqunInfo2 getGroupById(int groupId) {
        if (groupId <= 0) {
            return null;
        }
        Set<Integer> groupIds = new HashSet<>();
        groupIds.add(groupId);
        List<KuqunInfo2> groups = getGroupsByIds(groupIds);
        if (groups != null && groups.size() > 0) {
            return groups.get(0);
        }
        return null;
    }

    public static List<KuqunInfo2> getGroupsByIds(Set<Integer> groupIds) {
        // Returns null, not an empty list, for a null or empty set, and also when the resolver
        // returns a null cursor.
        if (groupIds == null || groupIds.size() == 0) {
            return null;
        }
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        // groupid in (?,?)
        Pair<String, List<String>> idsPair = buildInClause(groupIds);
        // For ids {5, 9} this yields "groupid in (?,?)" with arguments ["5", "9"]. The values are
        // bound as arguments, not spliced into the SQL.
        String selection = "groupid" + " in (" + idsPair.first + ")";
        List<String> idsList = idsPair.second;
        String[] selectionArgs = new String[idsList.size()];
        selectionArgs = idsList.toArray(selectionArgs);
        Cursor cursor = cr.query(KuqunInfoContract.contentUriDir, null, selection, selectionArgs, null);
        return readGroups(cursor);
    }

    private static List<KuqunInfo2> readGroups(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<KuqunInfo2> groups = new ArrayList<>();
        try {
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // is skipped and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                KuqunInfo2 g = new KuqunInfo2();
                g.kuqunId = cursor.getInt(cursor.getColumnIndexOrThrow("groupid"));
                g.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                g.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                groups.add(g);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A failure partway through is logged, and the rows mapped so far are still returned.
            DebugLog.e(e);
        } finally {
            cursor.close();
        }
        return groups;
    }

    /**
     * Emits one "?" per id and adds the matching string argument in the same iteration, so
     * placeholders and arguments stay aligned.
     */
    private static Pair<String, List<String>> buildInClause(Set<Integer> ids) {
        List<String> list = new ArrayList<>();
        String clause = "";
        for (Integer i : ids) {
            if (clause.length() != 0) {
                clause += ",";
            }
            clause += "?";
            list.add(String.valueOf(i));
        }
        return new Pair<>(clause, list);
    }

    public static void saveGroup(KuqunInfo2 group) {
        if (group == null) {
            return;
        }
        List<KuqunInfo2> groups = new ArrayList<>(1);
        groups.add(group);
        saveGroups(groups);
    }

    public static void saveGroups(List<KuqunInfo2> groups) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        // Null groups are skipped; if every entry was null, bulkInsert still runs with an empty
        // array.
        List<ContentValues> list = new ArrayList<>();
        for (KuqunInfo2 g : groups) {
            ContentValues cv = toContentValues(g);
            if (cv != null) {
                list.add(cv);
            }
        }
        ContentResolver cr = KGCommonApplication.getContext().getContentResolver();
        ContentValues[] cvs = new ContentValues[list.size()];
        cvs = list.toArray(cvs);
        cr.bulkInsert(KuqunInfoContract.contentUriDir, cvs);
    }

    private static ContentValues toContentValues(KuqunInfo2 group) {
        if (group == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("groupid", group.kuqunId);
        cv.put("name", group.name);
        cv.put("url", group.url);
        return cv;
    }
}
