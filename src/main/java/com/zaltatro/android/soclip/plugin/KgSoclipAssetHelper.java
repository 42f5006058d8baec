package com.zaltatro.android.soclip.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.android.soclip.SoclipSkinData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The files of the dynamic cover: the skin list the server hands out (kept in a file and in
 * memory) and the effect data of each song, under the app's files folder.
 */
public class KgSoclipAssetHelper {
    /** The address of the skin list; set through the online config. */
    private static final ConfigKey ASSET_URL = new ConfigKey("soclip_asset_url");
    private static final String SKIN_FILE = "soclip_skins.json";

    private static ArrayList<SoclipSkinData> skinList;

    public static String getDownloadPath() {
        return ConfigManager.getInstance().getString(ASSET_URL, "");
    }

    public static String getDataFilePath() {
        return new File(KGCommonApplication.getContext().getFilesDir(), "soclip").getAbsolutePath();
    }

    /** Makes the folder that the skin list and the effect data are kept in. */
    public static void initDemoFiles(Context context) {
        File dir = new File(context.getFilesDir(), "soclip");
        if (!dir.exists() && !dir.mkdirs()) {
            DebugLog.w("KgSoclipAssetHelper", "cannot make " + dir);
        }
    }

    public static String getSkinFilePath() {
        return getDataFilePath() + File.separator + SKIN_FILE;
    }

    public static boolean hasSkinFile() {
        return FileUtils2.fileExists(getSkinFilePath());
    }

    /** Takes the skin list from the server's answer: a JSON array, or an object holding it under "data". */
    public static synchronized void refreshSkinList(String json) {
        skinList = parse(json);
    }

    /** The skins, read from the skin file the first time or when reload is true. */
    public static synchronized ArrayList<SoclipSkinData> getSkinList(boolean reload) {
        if (skinList == null || reload) {
            skinList = parse(FileUtils2.readText(getSkinFilePath()));
        }
        return skinList;
    }

    public static SoclipSkinData getSoclipDataByIndex(int index) {
        ArrayList<SoclipSkinData> list = getSkinList(false);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The index of the skin with the id; the first skin when no skin has it. */
    public static int getIndexBySoclipDataId(int id) {
        ArrayList<SoclipSkinData> list = getSkinList(false);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                return i;
            }
        }
        return 0;
    }

    /** Keeps the effect data of the song, as the file that loading looks for; returns its path. */
    public static String saveToFile(String data, String hash) {
        String path = getDataFilePath() + File.separator + hash + "-4.scesf";
        FileUtils2.writeText(path, data);
        return path;
    }

    public static String read(String path) {
        if (path == null) {
            return null;
        }
        return FileUtils2.readText(path.startsWith("file://") ? path.substring("file://".length()) : path);
    }

    private static ArrayList<SoclipSkinData> parse(String json) {
        ArrayList<SoclipSkinData> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JsonElement root = new JsonParser().parse(json);
            if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                root = object.has("data") ? object.get("data") : null;
            }
            if (root != null && root.isJsonArray()) {
                list.addAll(Arrays.asList(new Gson().fromJson(root, SoclipSkinData[].class)));
            }
        } catch (RuntimeException e) {
            DebugLog.e(e);
        }
        return list;
    }
}
