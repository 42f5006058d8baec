package com.zaltatro.android.app.eq.comment.data;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentInfo;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;

import java.util.ArrayList;

/**
 * The comment counts of the sound-effect pages, read from the comment service (blocking: run it off
 * the main thread).
 */
public class CommentRepository {

    /** The counts of the items that keys names (comma separated); null when the request fails. */
    public ArrayList<CommentInfo> query(String keys) {
        ArrayList<CommentEntity> counts = new CommentCountApi().request(keys);
        if (counts == null) {
            return null;
        }
        ArrayList<CommentInfo> infos = new ArrayList<>();
        for (CommentEntity entity : counts) {
            CommentInfo info = new CommentInfo();
            info.key = entity.hash;
            info.partyNumber = entity.count;
            infos.add(info);
        }
        return infos;
    }
}
