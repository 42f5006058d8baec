package talvarix.internal;

import android.content.Context;

import java.io.File;

import pelmelix.common.gourd.GourdEnv;
import sdk.SdkMark;

/** Opens a report layout in the app's "talvarix_report" folder. */
@SdkMark(code = 58)
public final class EntityBuilder {
    static final String FOLDER = "talvarix_report";

    /** Null when there is no context or the folder can't be made. */
    public final EntityLayout build() {
        Context context = GourdEnv.getInstance().getHostContext();
        if (context == null) {
            context = SdkEnv.getAppContext();
        }
        if (context == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new EntityLayout(folder);
    }
}
