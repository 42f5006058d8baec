package com.zaltatro.android.sharelyric;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The singer pictures the lyric share page offers as posters: the picture the page shows first
 * (preload), then the full-screen pictures kept on the device for each of the song's authors (or,
 * without authors, for the singer's name). Lists are kept by folder and singer until release, or
 * read again when asked to refresh.
 */
public class MvPageLoader {
    private static final MvPageLoader INSTANCE = new MvPageLoader();

    private final HashMap<String, ArrayList<String>> cache = new HashMap<>();
    private String shownPicture;

    public static MvPageLoader getInstance() {
        return INSTANCE;
    }

    /** Puts the picture the page shows at the head of the poster lists to come. */
    public synchronized void preload(String picturePath) {
        shownPicture = picturePath;
    }

    /** The posters from the full-screen singer picture folder. */
    public ArrayList<String> loadPosterList(String singerName, List<AuthorBaseInfo> authors, boolean refresh) {
        return loadPosterListBySource(singerName, authors, StoragePaths.fsSingerResDir, refresh);
    }

    /** The posters under the given picture folder; refresh reads the folder again. */
    public synchronized ArrayList<String> loadPosterListBySource(String singerName, List<AuthorBaseInfo> authors,
                                                                 String root, boolean refresh) {
        if (TextUtils.isEmpty(root)) {
            root = StoragePaths.fsSingerResDir;
        }
        StringBuilder keyBuilder = new StringBuilder(root).append('|').append(singerName)
                .append('|').append(authors == null ? 0 : authors.size());
        if (authors != null) {
            for (AuthorBaseInfo author : authors) {
                if (author != null) {
                    keyBuilder.append('|').append(author.authorId);
                }
            }
        }
        String key = keyBuilder.toString();
        ArrayList<String> paths = refresh ? null : cache.get(key);
        if (paths == null) {
            paths = new ArrayList<>();
            if (authors != null && !authors.isEmpty()) {
                for (AuthorBaseInfo author : authors) {
                    if (author != null) {
                        addPictures(paths, AvatarDirHelper.getAuthorDir(root, author.authorId));
                    }
                }
            } else if (!TextUtils.isEmpty(singerName)) {
                addPictures(paths, root + singerName + File.separator);
            }
            cache.put(key, paths);
        }
        ArrayList<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(shownPicture) && new File(shownPicture).isFile()) {
            result.add(shownPicture);
        }
        for (String path : paths) {
            if (!result.contains(path)) {
                result.add(path);
            }
        }
        return result;
    }

    private static void addPictures(ArrayList<String> paths, String dir) {
        File[] files = FileUtils2.listFiles(dir);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0 && !paths.contains(file.getPath())) {
                paths.add(file.getPath());
            }
        }
    }

    /** Forgets the lists and the shown picture when the share page closes. */
    public synchronized void release() {
        cache.clear();
        shownPicture = null;
    }
}
