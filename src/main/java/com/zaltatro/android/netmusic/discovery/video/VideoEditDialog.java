package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.dialog8.choice.BottomListDialog;

/**
 * The actions on one of the user's own videos in a list: delete it, and publish it again when its
 * upload failed. The list page hears the chosen action with the video's position.
 */
public class VideoEditDialog extends BottomListDialog {
    private static final String ACTION_REPUBLISH = "重新发布";
    private static final String ACTION_DELETE = "删除";

    /** What a video list page does with the action chosen for the video at a position. */
    public interface VideoEditListener {
        void onDelete(int position);

        /** Upload the video again after its upload failed. */
        default void onRetry(int position) {
        }

        /** Publish the video again after its upload failed; a page that only retries hears onRetry. */
        default void onRepublish(int position) {
            onRetry(position);
        }
    }

    private final VideoEditListener listener;
    private int position = -1;

    public VideoEditDialog(Context context, VideoBean video, VideoEditListener listener) {
        this(context, actionsFor(video), listener);
    }

    private VideoEditDialog(Context context, final CharSequence[] actions, VideoEditListener editListener) {
        super(context, actions, actions, -1);
        this.listener = editListener;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                dismiss();
                if (listener == null || position < 0) {
                    return;
                }
                if (ACTION_REPUBLISH.equals(actions[which])) {
                    listener.onRepublish(position);
                } else {
                    listener.onDelete(position);
                }
            }
        });
    }

    /** The position of the video in the list page's adapter. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** A local upload that failed (state 3) can be published again; any video can be deleted. */
    private static CharSequence[] actionsFor(VideoBean video) {
        if (video != null && !video.isNetBean && (video.uploadStatus == 3 || video.uploadState == 3)) {
            return new CharSequence[]{ACTION_REPUBLISH, ACTION_DELETE};
        }
        return new CharSequence[]{ACTION_DELETE};
    }
}
