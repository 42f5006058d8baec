package com.zaltatro.framework.avatar.local.path;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The singer photos kept on the device, in the singer's folder under the singer picture folder. */
public final class AuthorPhotoPath {
    private AuthorPhotoPath() {
    }

    /** The photo files of the singer with this author id, in name order; empty when there are none. */
    public static List<String> getPaths(int authorId) {
        return listFiles(AvatarDirHelper.getAuthorDir(StoragePaths.singerResDir, authorId));
    }

    /** The photo files kept under the singer's name, in name order; empty when there are none. */
    public static List<String> getPaths(String authorName) {
        return listFiles(StoragePaths.singerResDir + AvatarDirHelper.encodeFileName(authorName) + File.separator);
    }

    private static List<String> listFiles(String dir) {
        List<String> paths = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
