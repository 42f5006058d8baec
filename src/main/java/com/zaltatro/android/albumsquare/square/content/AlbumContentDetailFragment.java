package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.presenter.AlbumContentDetailPresenter;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

/**
 * One page of the vertical music photo pager: the post that its arguments carry
 * ("album_comment_data"), its poster with a follow button, its text and likes. The pager reuses a
 * page once it waits for reuse (getState() 0) and gives it the next post's arguments.
 */
public class AlbumContentDetailFragment extends AlbumContentSptFragment {

    private AlbumContentDetailPresenter presenter;
    private AlbumContentEntity entity;
    private ImageView coverView;
    private TextView nicknameView;
    private TextView descView;
    private TextView likeView;
    private Button followButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AlbumContentDetailPresenter(this);
        presenter.initFollowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_content_detail_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverView = (ImageView) view.findViewById(R.id.album_content_detail_cover);
        nicknameView = (TextView) view.findViewById(R.id.album_content_detail_nickname);
        descView = (TextView) view.findViewById(R.id.album_content_detail_desc);
        likeView = (TextView) view.findViewById(R.id.album_content_detail_like);
        followButton = (Button) view.findViewById(R.id.album_content_detail_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    presenter.followUser(entity.getUserId());
                }
            }
        });
        bindEntity();
    }

    /** Shows the post of the current arguments; the pager replaces them when it reuses the page. */
    private void bindEntity() {
        Bundle args = getArguments();
        entity = args == null ? null : (AlbumContentEntity) args.getSerializable("album_comment_data");
        if (entity == null || coverView == null) {
            return;
        }
        String cover = !TextUtils.isEmpty(entity.getImg()) ? entity.getImg() : entity.getCover();
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).into(coverView);
        }
        nicknameView.setText(entity.getNickname());
        descView.setText(!TextUtils.isEmpty(entity.getDesc()) ? entity.getDesc() : entity.getTitle());
        likeView.setText(entity.getLikeNum() + " 赞");
        showFollowed(entity.getIsFollow() == 1);
    }

    private void showFollowed(boolean followed) {
        if (followButton != null) {
            followButton.setText(followed ? "已关注" : "关注");
        }
    }

    /** The follow state of a user changed: the button follows it when the user is this post's poster. */
    public void onFollowChanged(boolean followed, String userId) {
        if (entity != null && TextUtils.equals(userId, String.valueOf(entity.getUserId()))) {
            entity.is_follow = followed ? 1 : 0;
            showFollowed(followed);
        }
    }

    /** The answer to deleting this post: a deleted post closes its page, a failure is told. */
    public void onArticleDeleted(boolean success, String error) {
        if (success) {
            ToastUtils.show(getContext(), "删除成功");
            finish();
        } else {
            ToastUtils.show(getContext(), TextUtils.isEmpty(error) ? "删除失败" : error);
        }
    }

    /** The user moved on with the next button: the stay on this post is reported now, not again at pause. */
    public void onNextClick() {
        reportStayDuration();
        skipNextPauseReport = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    String getPageName() {
        return "音乐相册详情页";
    }

    @Override
    protected String getReportExtra() {
        return entity == null ? "" : String.valueOf(entity.article_id);
    }
}
