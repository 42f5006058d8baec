package com.zaltatro.android.netmusic.discovery.flow.banner.helper;

import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** The authors of a song, as the authorid table resolves them for its hash, file name and mix id. */
public class AuthorFollowParser {

    /**
     * One entity per resolved author id, in the table's order; null without a song or ids. Unless
     * combined, an author named twice is kept once.
     */
    public static List<AuthorFollowEntity> parseAuthors(KGMusicWrapper wrapper, boolean combined) {
        if (wrapper == null) {
            return null;
        }
        List<Integer> ids = AvatarIdResolver.resolveIds(wrapper.getHash(), 0L, wrapper.getFileName(), wrapper.getMusicId());
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Iterable<Integer> authorIds = combined ? ids : new LinkedHashSet<>(ids);
        List<AuthorFollowEntity> list = new ArrayList<>();
        for (Integer id : authorIds) {
            if (id == null) {
                continue;
            }
            AuthorFollowEntity entity = new AuthorFollowEntity();
            entity.authorId = id;
            entity.singerId = id;
            list.add(entity);
        }
        return list;
    }
}
