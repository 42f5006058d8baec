package com.zaltatro.android.common.gifcomment.search;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;

/**
 * Shows the gif of a comment large, with a button that takes the gif into one's own comment
 * (the action listener hears which).
 */
public class GifSearchDialog extends Dialog {

    /** The gif a user chose to comment with. */
    public interface ActionListener {
        void onImageSelected(CommentContentEntity.ImagesBean image);
    }

    private final GifCommenRoundImageView gifView;
    private final Button useButton;
    private ActionListener actionListener;
    private CommentContentEntity.ImagesBean image;

    public GifSearchDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        gifView = new GifCommenRoundImageView(context);
        gifView.setAdjustViewBounds(true);
        content.addView(gifView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        useButton = new Button(context);
        useButton.setText("用这个表情评论");
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null && image != null) {
                    actionListener.onImageSelected(image);
                }
            }
        });
        content.addView(useButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Shows the comment's gif (its moving picture) playing. */
    public void showGif(Context context, CommentContentEntity.ImagesBean image) {
        this.image = image;
        gifView.setFocusOn(true);
        GifLoader.load(context, gifView, image.getUrlDynamic());
        show();
    }
}
