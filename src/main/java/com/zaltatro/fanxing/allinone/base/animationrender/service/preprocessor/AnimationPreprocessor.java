package com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGABaseItem;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads an unpacked effect (a file, or the folder it was unzipped to) into the config model its
 * player takes. The type goes by the files: an .svga file is an SVGA animation (1), an .mp4 file an
 * MP4 animation (2), a .json file the config of an interactive frame animation (3); 0 is none.
 */
public class AnimationPreprocessor {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SVGA = 1;
    public static final int TYPE_MP4 = 2;
    public static final int TYPE_INTERACT = 3;

    private static final AnimationPreprocessor INSTANCE = new AnimationPreprocessor();

    public static AnimationPreprocessor getInstance() {
        return INSTANCE;
    }

    private AnimationPreprocessor() {
    }

    public int getAnimationType(String path) {
        return typeOf(findEffectFile(path));
    }

    /** The config model of the effect at dir, or null when there is none; preprocessor, when given, goes first. */
    public Object process(Context context, String dir, Preprocessor preprocessor) {
        if (preprocessor != null) {
            Object config = preprocessor.process(context, dir);
            if (config != null) {
                return config;
            }
        }
        File file = findEffectFile(dir);
        switch (typeOf(file)) {
            case TYPE_SVGA: {
                SVGAConfigModel model = new SVGAConfigModel();
                model.dirPath = file.getParent();
                model.data = new SVGABaseItem();
                model.data.svgaFilePath = file.getAbsolutePath();
                return model;
            }
            case TYPE_MP4: {
                MP4ConfigModel model = new MP4ConfigModel();
                model.path = file.getAbsolutePath();
                return model;
            }
            case TYPE_INTERACT:
                return readInteractConfig(file);
            default:
                return null;
        }
    }

    /** The effect at source read as the given model type; null when it is none or another type. */
    public <T> T parse(String source, Class<T> type) {
        Object config = process(null, source, null);
        return type.isInstance(config) ? type.cast(config) : null;
    }

    private static InteractConfigModel readInteractConfig(File json) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(json), "UTF-8");
            InteractConfigModel model = new Gson().fromJson(reader, InteractConfigModel.class);
            if (model != null && TextUtils.isEmpty(model.dirPath)) {
                model.dirPath = json.getParent();
            }
            return model;
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The file itself, or in a folder its first .svga, .mp4 or .json file, in that order; null when none. */
    private static File findEffectFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.isFile()) {
            return file;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return null;
        }
        for (String ext : new String[]{".svga", ".mp4", ".json"}) {
            for (File child : children) {
                if (child.isFile() && child.getName().toLowerCase().endsWith(ext)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static int typeOf(File file) {
        if (file == null) {
            return TYPE_NONE;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".svga")) {
            return TYPE_SVGA;
        }
        if (name.endsWith(".mp4")) {
            return TYPE_MP4;
        }
        if (name.endsWith(".json")) {
            return TYPE_INTERACT;
        }
        return TYPE_NONE;
    }
}
