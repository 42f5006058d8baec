package com.zaltatro.android.denpant.cache;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The avatar pendants of users as last fetched, one JSON file a user in the app's files, so that
 * heads show their pendant before the server answers. Runs off the main thread.
 */
public class PendantCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    static File fileOf(long userId) {
        File dir = new File(KGCommonApplication.getContext().getFilesDir(), "pendant");
        return new File(dir, userId + ".json");
    }

    /** Keeps the pendant of the model's user; a model of no user is not kept. */
    public static synchronized void saveCache(AvatorPendantModel model) {
        if (model == null || model.getUser_id() <= 0) {
            return;
        }
        File file = fileOf(model.getUser_id());
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF_8)) {
            new Gson().toJson(model, writer);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** The pendant kept for {@code userId}, or null. */
    public static synchronized AvatorPendantModel loadCache(long userId) {
        File file = fileOf(userId);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8)) {
            return new Gson().fromJson(reader, AvatorPendantModel.class);
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    public static AvatorPendantModel queryCachedPendant(long userId) {
        return loadCache(userId);
    }
}
