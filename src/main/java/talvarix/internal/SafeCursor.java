package talvarix.internal;

import android.database.Cursor;
import android.database.CursorWrapper;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SafeCursor extends CursorWrapper {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public final void close() {
        try {
            super.close();
        } catch (Throwable rt) {
        }
    }

    @Override
    public final int getCount() {
        try {
            return super.getCount();
        } catch (Throwable rt) {
        }
        return 0;
    }
}
