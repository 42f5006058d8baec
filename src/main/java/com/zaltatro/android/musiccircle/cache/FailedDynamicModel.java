package com.zaltatro.android.musiccircle.cache;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicRetweetableEntity;

import java.util.List;

/**
 * What is kept of a dynamic whose upload failed, so it can be shown and retried after the app
 * restarts: the inputs of its publish task. toEntity builds the task again (in retry mode) and the
 * dynamic it shows, marked failed and carrying the task in its tag.
 */
public class FailedDynamicModel {
    private String content;
    private TopicRequest topic;
    private List<ChatImageItem> images;
    private DynamicCircle circle;
    private DynamicActivityEntity activity;
    private DynamicRetweetableEntity retweetable;
    private boolean isForward;
    private int sourceType;
    private String allow;

    public void setEntity(DynamicEntity entity) {
        if (entity == null || !(entity.tag instanceof DynamicUploadManager.PublishTask)) {
            return;
        }
        DynamicUploadManager.PublishTask task = (DynamicUploadManager.PublishTask) entity.tag;
        content = task.content;
        topic = task.topic;
        images = task.images;
        circle = task.circle;
        activity = task.activity;
        retweetable = task.retweetable;
        isForward = task.isForward;
        sourceType = task.sourceType;
        allow = task.getAllow();
    }

    /** The failed dynamic with its task; null when nothing of a task was kept. */
    public DynamicEntity toEntity() {
        if (content == null && (images == null || images.isEmpty())) {
            return null;
        }
        DynamicUploadManager.PublishTask task = DynamicUploadManager.getInstance().new PublishTask(null, content,
                topic, images, circle, activity, retweetable, isForward, sourceType)
                .setAllow(allow).setRetryMode(true);
        DynamicEntity entity = task.buildEntity();
        entity.isUploading = false;
        entity.isUploadingFailed = true;
        entity.uploadProgress = 0;
        task.setEntity(entity);
        entity.tag = task;
        return entity;
    }
}
