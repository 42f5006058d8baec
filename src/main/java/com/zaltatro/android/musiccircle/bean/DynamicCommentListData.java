/*
 * Holds a short list of comments for a feed item and exposes the first two for display.
 * checkComment keeps the list in step with a comment event. It reacts only when commentEntity.b
 * equals the current user id as text. It then adds the comment at the front, or removes the entry
 * whose commentID matches commentEntity.a.
 */
package com.zaltatro.android.musiccircle.bean;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NumberParser2;

import java.util.ArrayList;

public class DynamicCommentListData {

    private ArrayList<DynamicCommentData> dynamicCommentData;

    public static  class DynamicCommentData{
        private long userid;
        private String userName;
        private String content;
        private String commentID;

        public String getCommentID() {
            return commentID;
        }

        public void setCommentID(String commentID) {
            this.commentID = commentID;
        }

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public ArrayList<DynamicCommentData> getDynamicCommentData() {
        return dynamicCommentData;
    }

    public void setDynamicCommentData(ArrayList<DynamicCommentData> dynamicCommentData) {
        this.dynamicCommentData = dynamicCommentData;
    }

    public DynamicCommentData getFristComment(){
        // Null when the list is null or empty.
        return isEmpty() ? null : dynamicCommentData.get(0);
    }

    public DynamicCommentData getSecondComment(){
        // Null unless at least two comments are present.
        return isEmpty() || dynamicCommentData.size() < 2 ? null : dynamicCommentData.get(1);
    }

    public boolean isEmpty(){
        return dynamicCommentData == null || dynamicCommentData.size() <= 0;
    }

    /**
     * Any op other than this value is treated as a removal.
     */
    private static final int ADD_COMMENT = 1;

    /**
     * Linear scan that returns the first entry with a matching commentID. TextUtils.equals treats
     * two nulls as equal.
     */
    private DynamicCommentData findCommentData(String commentID){
        if (isEmpty()) return null;
        for ( DynamicCommentData dynamicCommentData:dynamicCommentData){
            if (TextUtils.equals(dynamicCommentData.getCommentID(),commentID)){
                return  dynamicCommentData;
            }
        }
        return null;
    }

    public void checkComment(CommentEntity commentEntity,int op){
        // Compares text, so commentEntity.b must match String.valueOf of the current user id
        // exactly; otherwise the list is left unchanged.
        if (!TextUtils.equals(commentEntity.b,String.valueOf(UserPrefs.getValidUserId()))){//对方id和自己id不相同就不对自己的评论数据造成影响
            return;
        }
        // An empty commentEntity.a stops both adding and removing, because it is the key stored as
        // commentID and searched for on removal.
        if (TextUtils.isEmpty(commentEntity.a))return;
        if (op==ADD_COMMENT){
            // The list is created lazily, so the first added comment works even when no data was
            // set.
            if (dynamicCommentData==null){
                dynamicCommentData =new ArrayList<>();
            }
            // This local shadows the field of the same name, which is why the insert below reaches
            // the field through this.
            DynamicCommentData dynamicCommentData = new DynamicCommentData();
            dynamicCommentData.setUserid(NumberParser2.parseLong(commentEntity.b));
            dynamicCommentData.setUserName(commentEntity.c);
            dynamicCommentData.setContent(commentEntity.getContent().getContentFormatted());
            dynamicCommentData.setCommentID(commentEntity.a);
            // Inserting at index 0 makes the new comment the first comment and moves the previous
            // first one to second.
            this.dynamicCommentData.add(0,dynamicCommentData);
        }else {
            if (isEmpty()) return;
            DynamicCommentData temp = findCommentData(commentEntity.a);
            if (temp!=null){
                // Removes only the first entry with that id; any later duplicates stay.
                dynamicCommentData.remove(temp);
            }
        }
    }

}
