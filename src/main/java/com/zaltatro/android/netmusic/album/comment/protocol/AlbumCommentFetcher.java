package com.zaltatro.android.netmusic.album.comment.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialCommentProtocol;

import java.util.ArrayList;

/** The short comment list of an album, by its id, through the simple comment list request. */
public class AlbumCommentFetcher {

    /** Blocks on the network; null when the request fails or the answer holds no list. */
    public ArrayList<CommentEntity> fetchComments(String albumId) {
        CommentListResponse response = new SpecialCommentProtocol().requestComments(albumId);
        if (response == null || response.getResult() == null) {
            return null;
        }
        return response.getResult().list;
    }
}
