/*
 * Reads and rewrites the zh_convert table through the app's ContentResolver at ZH_CONVERT_URI.
 * Each row maps to a PinyinEntry whose key is the traditional column, whose value is the simple
 * column, and whose polyphonic flag is the polysemous column. bulkInsert replaces the whole table:
 * it clears it, then inserts the entries in chunks of at most MAX_CONTENTVALUE_NUM, calling
 * getCount around those steps only for logging. Errors are logged and turned into null, 0, an
 * empty or partial list, or false.
 */
package com.zaltatro.framework.database.zhconvert;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.mymusic.localmusic.pinyin.PinyinEntry;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.query.CursorQueryHelper;

import java.util.ArrayList;
import java.util.List;

public class ZhConvertDao {
   /**
    * Sets the number of rows sent in each ContentResolver.bulkInsert call.
    */
   private static final int MAX_CONTENTVALUE_NUM = 2000;

   /**
    * Returns the row with the lowest _id whose traditional column equals the argument, or null
    * when nothing matches or the query fails.
    */
   public static PinyinEntry queryByTraditional(String tranditional) {
      PinyinEntry pinyinEntry = null;
      Cursor cursor = null;

      try {
         cursor = KGCommonApplication.getContext().getContentResolver().query(ZhConvertContract.ZH_CONVERT_URI, (String[])null, "column_zh_traditional =?", new String[]{tranditional}, "_id");
         List list = readAll(cursor);
         if(list != null && !list.isEmpty()) {
            pinyinEntry = (PinyinEntry)list.get(0);
         }
      } catch (Exception e) {
         DebugLog.logException(e);
         return pinyinEntry;
      } finally {
         CursorUtils.close(cursor);
      }

      return pinyinEntry;
   }

   /**
    * Runs a count(*) query; a null cursor or any exception gives 0.
    */
   public static int getCount() {
      int count = 0;
      String[] proj = new String[]{"count(*)"};
      Cursor cursor = null;

      try {
         cursor = CursorQueryHelper.query(KGCommonApplication.getContext(), ZhConvertContract.ZH_CONVERT_URI, proj, (String)null, (String[])null, (String)null);
         if(cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
         }
      } catch (Exception e) {
         DebugLog.logException(e);
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return count;
   }

   public static boolean bulkInsert(List<PinyinEntry> values) {
      if(values != null && !values.isEmpty()) {
         DebugLog.logInfo("ZhConvertDao", "ZhConvert===bulkInsertConvertData size:" + getCount());
         // The table is emptied before inserting, so the result replaces the earlier contents
         // rather than adding to them; clear reports true even when its delete failed.
         boolean clearBoolean = clear();
         DebugLog.logInfo("ZhConvertDao", "ZhConvert===clearData:" + clearBoolean + "|size:" + getCount());
         int length = values.size();
         // Splits the list into full chunks plus a remainder. Example: 4500 entries give
         // insertCount 3 and lastCount 500, so the chunks hold 2000, 2000 and 500; 4000 entries
         // give three passes, the last sending an empty array.
         int insertCount = length / MAX_CONTENTVALUE_NUM + 1;
         int lastCount = length % MAX_CONTENTVALUE_NUM;
         DebugLog.logInfo("ZhConvertDao", "ZhConvert===length:" + length + "|insertCount:" + insertCount + "|lastCount:" + lastCount);

         try {
            for(int i = 0; i < insertCount; ++i) {
               // The last pass takes the remainder; the index i * 2000 + j walks the list without
               // overlap.
               int cnt = i == insertCount - 1 ? lastCount : MAX_CONTENTVALUE_NUM;
               ContentValues[] valueArray = new ContentValues[cnt];

               for(int j = 0; j < cnt; ++j) {
                  valueArray[j] = toContentValues(values.get(i * MAX_CONTENTVALUE_NUM + j));
               }

               KGCommonApplication.getContext().getContentResolver().bulkInsert(ZhConvertContract.ZH_CONVERT_URI, valueArray);
            }

            DebugLog.logInfo("ZhConvertDao", "ZhConvert===end bulkInsert true size:" + getCount());
            return true;
         } catch (Exception e) {
            DebugLog.logDebug("devuser", "exception:" + e.getMessage());
            DebugLog.logException(e);
            DebugLog.logInfo("ZhConvertDao", "ZhConvert===end bulkInsert false size:" + getCount());
            return false;
         }
      } else {
         return false;
      }
   }

   private static PinyinEntry fromCursor(Cursor cursor) {
      PinyinEntry pinyinEntry = new PinyinEntry();
      pinyinEntry.setValue(cursor.getString(cursor.getColumnIndexOrThrow("column_zh_simple")));
      pinyinEntry.setKey(cursor.getString(cursor.getColumnIndexOrThrow("column_zh_traditional")));
      // Any stored value other than 1 counts as not polyphonic.
      pinyinEntry.setPolyphonic(cursor.getInt(cursor.getColumnIndexOrThrow("column_is_polysemous")) == 1);
      return pinyinEntry;
   }

   /**
    * Walks from the first row to the end and never returns null. An exception stops the walk and
    * returns the entries read so far; a null cursor gives an empty list.
    */
   private static List<PinyinEntry> readAll(Cursor cursor) {
      ArrayList list = new ArrayList();
      if(cursor != null) {
         try {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
               PinyinEntry entry = fromCursor(cursor);
               list.add(entry);
               cursor.moveToNext();
            }
         } catch (Exception e) {
            DebugLog.logException(e);
         }
      }

      return list;
   }

   /**
    * Empty strings are left out, so those columns are not set in the insert; the polysemous column
    * is always written as 1 or 0.
    */
   private static ContentValues toContentValues(PinyinEntry p) {
      ContentValues cv = new ContentValues();
      if(!TextUtils.isEmpty(p.getValue())) {
         cv.put("column_zh_simple", p.getValue());
      }

      if(!TextUtils.isEmpty(p.getKey())) {
         cv.put("column_zh_traditional", p.getKey());
      }

      cv.put("column_is_polysemous", Integer.valueOf(p.isPolyphonic()?1:0));
      return cv;
   }

   /**
    * Deletes every row; exceptions are swallowed and the result is always true.
    */
   public static boolean clear() {
      try {
         KGCommonApplication.getContext().getContentResolver().delete(ZhConvertContract.ZH_CONVERT_URI, (String)null, (String[])null);
      } catch (Exception e) {
      }

      return true;
   }

}
