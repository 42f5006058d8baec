/*
 * Writes and looks up text records in the paste-record table through the app's ContentResolver at
 * PlayerStateCallback.CONTENT_URI. Both methods pass the text through EncodeUtils.encode, so a
 * lookup matches only values stored by insertRecord. Errors are logged and swallowed.
 */
package com.zaltatro.framework.database.pasterecord;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

public class FlowZoneUtils
{
  public static void insertRecord(String record)
  {
    ContentValues values = new ContentValues();
    // The encoded form is what gets stored and what hasRecord compares against.
    values.put("record", EncodeUtils.encode(record));
    Context context;
    try {
      context = KGCommonApplication.getContext();
      context.getContentResolver().insert(PlayerStateCallback.CONTENT_URI, values);
    }
    catch (Exception e)
    {
      // The caller gets no signal that the insert failed.
      DebugLog.e(e);
    }
  }

  public static boolean hasRecord(String record)
  {
    String encodeStr = EncodeUtils.encode(record);
    String[] selectArgs = { encodeStr };
    String sortOrder = BaseColumns._ID;
    Cursor cursor = null;
    Context context;
    try {
      context = KGCommonApplication.getContext();
      ContentResolver resolver = context.getContentResolver();
      cursor = resolver.query(PlayerStateCallback.CONTENT_URI, null, "record = ?", selectArgs, sortOrder);
      // moveToFirst is false on an empty cursor, so this returns true only when at least one row
      // equals the encoded text.
      if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0))
        return true;
    }
    catch (Exception e)
    {
      DebugLog.e(e);
    }
    finally
    {
      CursorUtils.close(cursor);
    }
    // Reached on no match, on a null cursor, or after a logged exception.
    return false;
  }
}
