package pelmelix.common.gourd.utils;

import android.content.Context;

import java.io.File;

import pelmelix.common.gourd.GourdEnv;
import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Where a plug-in item lives: its key and private folder come from its id and both versions, under
 * the host's "gourd" folder. Without a host context there is no folder, and the paths are null.
 */
@SdkMark(code = 58)
public final class GourdUtils {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private GourdUtils() {
    }

    public static String primaryKey(int itemId, int gVersion, int sVersion) {
        return itemId + "_" + gVersion + "_" + sVersion;
    }

    public static String privDir(int itemId, int gVersion, int sVersion) {
        File base = baseDir();
        return base == null ? null : new File(base, primaryKey(itemId, gVersion, sVersion)).getAbsolutePath();
    }

    /** The folder for the plug-ins' optimised dex files. */
    public static String dexOutDir() {
        File base = baseDir();
        return base == null ? null : new File(base, "dex").getAbsolutePath();
    }

    private static File baseDir() {
        Context context = GourdEnv.getInstance().getHostContext();
        return context == null ? null : context.getDir("gourd", Context.MODE_PRIVATE);
    }
}
