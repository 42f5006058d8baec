package talvarix.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class ContentQueryHelper {
    private static final String TAG;

    private final Context context;

    private final ContentResolver contentResolver;

    static {
        SdkLoadIndicator_58.trigger();
        TAG = ContentQueryHelper.class.getName();
    }

    public ContentQueryHelper(Context context) {
        this.context = context;
        if (this.context == null) {
            throw new IllegalArgumentException();
        }
        contentResolver = this.context.getContentResolver();
    }

    public final SafeCursor queryCursor(Uri uri, String[] projection, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            return cursor != null ? new SafeCursor(cursor) : null;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
