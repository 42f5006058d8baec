/*
 * Stores album-post drafts as one JSON file per draft under a per-user folder and keeps a
 * newest-first in-memory list of them. saveDraft writes a draft through prepareDraftFile and
 * toJson3, with Uri values written as strings. getDrafts scans the user's folder and parses each
 * subfolder's first .draft file through getSingleDraft, and deleteDraft removes the draft's root
 * folder. The static drafts list and the inited flag are shared by these three synchronized
 * methods: once getDrafts has loaded the list, saves and deletes swap in an edited copy instead of
 * rereading disk. The *Async methods run the same work on the Rx io scheduler and report on the
 * main thread through a DraftCallback.
 */
package com.zaltatro.android.albumsquare.square.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDraftFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.inter.DraftCallback;
import com.zaltatro.android.albumsquare.square.content.inter.IDraftContentEntity;
import com.zaltatro.android.albumsquare.square.content.inter.OnCountLoadListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumDraftHelper {

    private static final String TAG = "AlbumDraftHelper";

    private static AlbumDraftHelper instance = null;
    /**
     * Cached drafts of the current user, newest first; null when the last scan found no draft
     * file. Read and replaced only while inited is true.
     */
    private static List<AlbumContentDraft> drafts = new ArrayList<>();
    /**
     * Set by getDrafts after its first disk scan; until then saveDraft and deleteDraft leave the
     * cache alone. As an instance field it starts false again on the object created after
     * resetInstance, which forces a rescan.
     */
    private volatile boolean inited = false;

    public static AlbumDraftHelper getInstance() {
        if (instance == null)
            instance = new AlbumDraftHelper();

        return instance;
    }

    /**
     * 保存草稿
     */
    public synchronized boolean saveDraft(AlbumContentDraft draft) {
        DebugLog.debug(TAG, "saving draft");
        if (draft == null || !UserPrefs.hasValidUser()) {
            if (draft == null)
                DebugLog.debug(TAG, "videodraft null");
            DebugLog.debug(TAG, "user not login");
            return false;
        }

        if(draft.getContentEntity() == null) {
            return false;
        }

        // The user id and time are set on the caller's object before the file is prepared, so they
        // stay changed even when the save then fails.
        draft.setUserId(UserPrefs.getValidUserId());
        draft.getContentEntity().setCreateTime(System.currentTimeMillis());
        // prepareDraftFile deletes any file already at the draft's path, so the old content is
        // gone before the new JSON is written.
        File draftPath = prepareDraftFile(draft);
        // A failed createNewFile is only logged inside prepareDraftFile; this exists check is
        // where that failure becomes a false result.
        if (draftPath == null || !draftPath.exists()) {
            return false;
        }

        // Uri values go out as their string form through UriSerializer; getSingleDraft reads them
        // back with UriDeserializer.
        String jsonstr = toJson3(draft, getSerializer());
        DebugLog.debug(TAG, "jsonstr : " + jsonstr);

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter writer = null;
        try {
            fos = new FileOutputStream(draftPath);
            osw = new OutputStreamWriter(fos, "UTF-8");
            writer = new BufferedWriter(osw);
            writer.write(jsonstr);
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "io exception");
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // update in memory cache
        if (inited) {
            // The cache is only kept in step once it has been loaded; before that, the next
            // getDrafts reads from disk. contains/indexOf use equals, and an existing entry is
            // moved to index 0 to keep the newest-first order.
            // A list already handed out by getDrafts may be iterated on another thread, so the
            // cache is changed through a fresh copy.
            drafts = drafts == null ? null : new ArrayList<AlbumContentDraft>(drafts);
            if (drafts != null && drafts.contains(draft)) {
                int pos = drafts.indexOf(draft);
                drafts.remove(pos);
                drafts.add(0, draft);

            } else {
                // A null cache, left by a scan that found no drafts, gets a new list here so the
                // draft can be added.
                if (drafts == null || drafts.isEmpty())
                    drafts = new ArrayList<AlbumContentDraft>();

                drafts.add(0, draft);
            }
            DebugLog.debug(TAG, "mDrafts : " + drafts.size());
        }
        return true;
    }

    /**
     * Runs saveDraft on the io scheduler and reports on the main thread; callback may be null. A
     * false result toasts failure only when toast is true, while an exception always toasts
     * failure and the callback is not called.
     */
    public void saveDraftAsync(final AlbumContentDraft draft, final boolean toast,
            final DraftCallback callback) {

        Observable.just(draft).map(new Func1<AlbumContentDraft, Boolean>() {

            @Override
            public Boolean call(AlbumContentDraft draft) {
                return saveDraft(draft);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean result) {
                if(callback != null) {
                    callback.onSaved(result, draft);
                }
                if (toast) {
                    if (result) {
                        ToastUtils.show("保存成功");
                    } else {
                        ToastUtils.show("保存失败");
                    }
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.show("保存失败");
            }
        });
    }

    /**
     * @Title :删除草稿
     * @Return :boolean
     */
    private synchronized boolean deleteDraft(AlbumContentDraft draft) {
        DebugLog.debug(TAG, "deleting draft");
        if (draft == null || draft.getContentEntity() == null
                || !UserPrefs.hasValidUser()) {
            return false;
        }

        if (UserPrefs.getValidUserId() != draft.getUserId())
            return false;

        if (inited && drafts != null) {
            drafts = new ArrayList<AlbumContentDraft>(drafts);
            drafts.remove(draft);
            DebugLog.debug(TAG, "mDrafts : " + drafts.size());
        }

        String path = draft.getContentEntity().getRootFolder();
        if (draft.isUpdateStatus()) {
            // the concatenated path is not used; the root folder is deleted
            path.concat(draft.getContentEntity().getAlbumContentId()).concat(".draft");
        }
        // Deletes the content entity's root folder and returns FileUtils2's result; the second
        // argument is passed through unchanged.
        return FileUtils2.deleteFile(path, 1);

    }

    /**
     * 异步删除草稿
     */
    public void deleteDraftAsync(final AlbumContentDraft draft,
            final DraftCallback callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteDraft(draft));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean res) {
                        DebugLog.debug(TAG, "delete event posted");
                        if(callback != null) {
                            callback.onDeleted(res, draft);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Picks the file a draft is written to. An unset path becomes
     * rootFolder/<albumContentId>.draft, and missing folders are created. The path is stored on
     * the draft so later saves reuse it. Example: root folder /x/post7 and content id 42 give
     * /x/post7/42.draft. Any existing file is deleted and an empty one created; a creation failure
     * is only logged and the File is returned either way, so callers must check exists().
     */
    private File prepareDraftFile(AlbumContentDraft draft) {

        File savePath;

        if (TextUtils.isEmpty(draft.getPath())) {
            IDraftContentEntity contentEntity = draft.getContentEntity();
            File post = new File(contentEntity.getRootFolder());
            if (!post.exists()) {
                post.mkdirs();
            }
            String filename = contentEntity.getAlbumContentId() + ".draft";
            savePath = new File(post, filename);
            draft.setPath(savePath.getAbsolutePath());

        } else {
            savePath = new File(draft.getPath());
        }

        if (savePath.exists()) {
            savePath.delete();
        }

        try {
            savePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "fail create file");
        }

        return savePath;
    }

    /**
     * Any exception from FileUtils2 becomes null; gson.fromJson then returns null for it, so
     * getSingleDraft yields no draft and the file is skipped.
     */
    private String readFile(String path, String charSet) {
        try {
            return FileUtils2.getTextFromFile(path, charSet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Created lazily by getSerializer and getDeserializer and then reused; both adapters hold no
     * state.
     */
    private static UriSerializer uriSerializer;
    private static UriDeserializer uriDeserializer;

    /**
     * Writes a Uri as a JSON string holding Uri.toString(), the text UriDeserializer later passes
     * to Uri.parse.
     */
    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc,
                JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            Uri uri = Uri.parse(json.getAsString());
            return uri;
        }
    }

    /**
     * Builds a new Gson on each call with the given serializer registered for Uri, then serializes
     * obj by its runtime class. Being static synchronized, calls run one at a time on the class
     * lock.
     */
    @SuppressWarnings("rawtypes")
    public synchronized static String toJson3(Object obj, JsonSerializer serializer) {

        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, serializer)
                .create();

        return gson.toJson(obj);
    }

    public static JsonSerializer getSerializer() {
        if (uriSerializer == null)
            uriSerializer = new UriSerializer();

        return uriSerializer;
    }

    public static JsonDeserializer getDeserializer() {
        if (uriDeserializer == null)
            uriDeserializer = new UriDeserializer();

        return uriDeserializer;
    }

    /**
     * Returns null when no user is logged in or no draft file was found. Otherwise it returns the
     * cached list itself; a save or delete replaces the cache with a changed copy.
     */
    public synchronized List<AlbumContentDraft> getDrafts() {
        DebugLog.debug(TAG, "getting drafts");

        if (!UserPrefs.hasValidUser()) {
            return null;
        }

        // if already inited, return cache instantly
        if (inited && drafts != null) {
            DebugLog.debug(TAG, "inited");
            for (AlbumContentDraft draft : drafts) {
                IDraftContentEntity entity = draft.getContentEntity();
            }
            return drafts;
        }
        List<AlbumContentDraft> tmplist = null;
        // getDraftDir returns null only when no user is logged in, which the check above has
        // already ruled out.
        File draftsDir = getDraftDir();
        // listFiles gives null when a folder cannot be listed; the loop condition treats that as
        // no drafts. A plain file among the entries also lists as null and is skipped by the
        // draftFiles check.
        File[] subDirs = draftsDir.listFiles();
        for (int i = 0; subDirs != null && i < subDirs.length; i++) {
            File sdir = subDirs[i];
            // 获取每个草稿目中的.draft文件
            File[] draftFiles = sdir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".draft")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            if (draftFiles != null && draftFiles.length > 0) {
                // Only the first match is used, so if a folder holds several .draft files, the one
                // chosen depends on listing order.
                File df = draftFiles[0];
                AlbumContentDraft draft = null;
                if (df.exists() && df.isFile()) {
                    draft = getSingleDraft(df);
                }

                if (draft != null) {
                    @SuppressWarnings("unused")
                    IDraftContentEntity entity = draft.getContentEntity();
                    if (tmplist == null)
                        tmplist = new ArrayList<AlbumContentDraft>();

                    tmplist.add(draft);
                }

            }
        }

        if (tmplist != null) {
            // Equal times compare as 0, and Collections.sort is stable, so drafts with the same
            // time keep their scan order.
            Collections.sort(tmplist, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    // 倒序排列，大在最前

                    AlbumContentDraft lv = (AlbumContentDraft) lhs;
                    AlbumContentDraft rv = (AlbumContentDraft) rhs;

                    if (lv.getCreateTime() < rv.getCreateTime()) {
                        return 1;
                    } else if (lv.getCreateTime() == rv.getCreateTime()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
            DebugLog.debug(TAG, "get draft count: " + tmplist.size());
        }

        // A scan that finds nothing stores null but still marks the cache loaded. Later calls then
        // rescan until a draft exists, and saveDraft seeds the list meanwhile.
        drafts = tmplist;
        inited = true;

        return tmplist;
    }

    /**
     * 获取所有草稿变量（异步）
     *
     * @param callback
     *            回调方法（包含保存、获取和删除回调的通用方法）
     */
    public void loadDraftsAsync(final DraftCallback callback) {
        Observable.create(new Observable.OnSubscribe<List<AlbumContentDraft>>() {

            @Override
            public void call(Subscriber<? super List<AlbumContentDraft>> subscriber) {
                subscriber.onNext(getDrafts());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AlbumContentDraft>>() {

                    @Override
                    public void call(List<AlbumContentDraft> drafts) {
                        if(callback != null) {
                            callback.onLoaded(drafts);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.error(TAG, "get drafts error ");
                    }
                });
    }

    /**
     * Parses a .draft file as an AlbumContentDraft whose content entity is an
     * AlbumContentPicTextEntity, reading Uri values with UriDeserializer. Returns null for other
     * file names, for unreadable files and for any parse exception.
     */
    private AlbumContentDraft getSingleDraft(File df) {
        AlbumContentDraft draft = null;
        try {
            // read file
            String filename = df.getPath();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, getDeserializer()).create();
            Type draftType = null;
            if (filename.endsWith(".draft")) {
                draftType = new TypeToken<AlbumContentDraft<AlbumContentPicTextEntity>>() {
                }.getType();
                // 读取草稿文件
                String jsonstr = readFile(filename, "UTF-8");

                draft = gson.fromJson(jsonstr, draftType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draft;
    }

    /**
     * 结合服务端数据，获取草稿数量
     */
    public void countDrafts(final OnCountLoadListener listener) {
        loadDraftsAsync(new DraftCallback() {

            @Override
            public void onLoaded(List<AlbumContentDraft> drafts) {
                countDraftsMatchingContent(drafts, listener);
            }

            @Override
            public void onSaved(boolean res, AlbumContentDraft draft) {

            }

            @Override
            public void onDeleted(boolean res, AlbumContentDraft draft) {

            }
        });
    }

    /**
     * Fetches the server's content status. A draft is added once if it has an empty article id,
     * and once more for each server entry that isSameArticle pairs with it. The listener gets the
     * total on the main thread, so a draft matching two entries counts 2. Any error reports 0.
     */
    public void countDraftsMatchingContent(final List<AlbumContentDraft> drafts,
            final OnCountLoadListener listener) {
        AlbumContentApi.getOpusStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumContentResponse>() {

                    @Override
                    public void call(AlbumContentResponse response) {
                        ArrayList<AlbumContentEntity> data = response.data;
                        ArrayList<AlbumContentDraft> tmplist = new ArrayList<>();
                        for (AlbumContentDraft d : drafts) {
                            if (AlbumContentDraftFragment.hasEmptyArticleId(d)) {
                                tmplist.add(d);
                            }
                            for (AlbumContentEntity entity : data) {
                                if (AlbumContentDraftFragment.isSameArticle(entity, d)) {
                                    tmplist.add(d);
                                }
                            }
                        }

                        if (tmplist.size() > 0) {
                            listener.onCountLoaded(tmplist.size());
                        } else {
                            listener.onCountLoaded(0);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        listener.onCountLoaded(0);
                        DebugLog.logException(throwable);
                    }
                });
    }

    /**
     * Returns the logged-in user's draft folder, the albumSquareDraftsDir path with the user id
     * appended, or null when no user is logged in. A plain file at that path is deleted and the
     * folder created; a mkdirs failure is not reported.
     */
    public static File getDraftDir() {
        File draftDir = null;
        if (UserPrefs.hasValidUser()) {
            long userId = UserPrefs.getValidUserId();
            draftDir = new File(StoragePaths.albumSquareDraftsDir + userId);
            if (draftDir.exists() && !draftDir.isDirectory()) {
                draftDir.delete();
            }

            if (!draftDir.exists()) {
                draftDir.mkdirs();
            }
        }

        return draftDir;
    }

    /**
     * The next getInstance builds a fresh object whose inited is false, so its first getDrafts
     * rescans disk; the static drafts list stays as it is until then.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
