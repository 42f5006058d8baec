/*
 * Hosts the album comment list as a child fragment inside a container that slides in from the
 * bottom, and closes the page without animation when the surrounding content view is tapped.
 * startAlbumComment packs the album id, name, count, source and video entity into arguments and
 * opens this page, and those arguments are given to the child AlbumCommentsListFragment. Once the
 * view exists, the child is looked up or created and then added through a transaction kept in a
 * field. Visibility, pause, resume and key events are forwarded to the child while it exists and
 * is alive.
 */
package com.zaltatro.android.albumsquare.square.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

@FragmentId(id = 139093153)
public class AlbumCommentMainFragment extends DelegateFragment {
    private FrameLayout container;
    private FragmentManager childFragmentManager;
    /**
     * Child list page. It is restored or created in initChildFragment and stays null if that step
     * throws.
     */
    private DelegateFragment commentFragment;
    /**
     * Transaction that added the child. It is kept so onKeyDown can reuse it.
     */
    private FragmentTransaction fragmentTransaction;
    private View contentView;

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasFinishAnim() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("", "AlbumCommentMainFragment onCreateView");
        }
        return inflater.inflate(R.layout.a3k, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initChildFragment must set childFragmentManager and commentFragment
        // before setupContent uses both to add the child.
        applyStatusBarPadding();
        // A non-null saved state means the system may have restored the child, so it is looked up
        // before a new one is built.
        initChildFragment(savedInstanceState != null);
        setupContent();
    }

    private void setupContent() {
        this.contentView = findViewById(com.zaltatro.common.R.id.contentview);
        this.contentView.setBackgroundColor(Color.parseColor(""));
        this.contentView.setOnClickListener(new View.OnClickListener() {
            public void onContentClick(View v) {
                AlbumCommentMainFragment.this.finishWithoutAnimation();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                onContentClick(view);
            }
        });
        this.container = (FrameLayout) findViewById(R.id.giw);
        // The child enters with fm_push_bottom_in and leaves with fm_push_bottom_out. The zero
        // arguments leave the other two animation slots unset.
        this.fragmentTransaction = this.childFragmentManager.beginTransaction();
        this.fragmentTransaction.setTransition(4097).setCustomAnimations(com.zaltatro.common.R.anim.fm_push_bottom_in, 0, 0, com.zaltatro.common.R.anim.fm_push_bottom_out);
        this.fragmentTransaction.add(R.id.giw, this.commentFragment, null);
        // Committing while allowing state loss lets this run even if the host state is already
        // saved, at the cost of the add not being recorded in that state.
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.commentFragment != null) {
            this.commentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void applyStatusBarPadding() {
        View tobHeaderView = findViewById(R.id.ezw);
        if (tobHeaderView != null) {
            DisplayUtils.setStatusBarPadding(tobHeaderView, getContext());
        }
    }

    /**
     * Any exception here is only logged, which leaves commentFragment as it was, possibly null.
     */
    private void initChildFragment(boolean processRestoreFragment) {
        this.childFragmentManager = getChildFragmentManager();
        try {
            if (processRestoreFragment) {
                this.commentFragment = (DelegateFragment) this.childFragmentManager.findFragmentByTag("comment");
            }
            if (this.commentFragment == null) {
                this.commentFragment = createCommentsFragment();
            }
        } catch (Exception e) {
            DebugLog.logError("", (Throwable) e);
        }
    }

    /**
     * The child receives this page's own arguments bundle, so the keys written by
     * startAlbumComment are what AlbumCommentsListFragment reads. An empty bundle is used when
     * there are no arguments.
     */
    private DelegateFragment createCommentsFragment() {
        Bundle bundle = new Bundle();
        this.commentFragment = new AlbumCommentsListFragment();
        if (getArguments() != null) {
            this.commentFragment.setArguments(getArguments());
        } else {
            this.commentFragment.setArguments(bundle);
        }
        // The activity is set and first-start is run by hand, because the child is built here
        // before the transaction in setupContent attaches it.
        this.commentFragment.setActivity((AbsFrameworkActivity) getActivity());
        this.commentFragment.onFragmentFirstStart();
        return this.commentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key
        if (keyCode == 4) {
            this.fragmentTransaction.hide(this.commentFragment);
        }
        // If the child is missing or no longer alive, the key goes to this page's own handling;
        // otherwise the child's return value decides whether the key was consumed.
        if (this.commentFragment == null || !this.commentFragment.isAlive()) {
            return super.onKeyDown(keyCode, event);
        }
        return this.commentFragment.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (this.commentFragment != null && this.commentFragment.isAlive()) {
            this.commentFragment.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.commentFragment != null && this.commentFragment.isAlive()) {
            this.commentFragment.onFragmentResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the shared static AlbumSquareUtil.canRefresh flag back to true each time this
        // page's view is torn down.
        AlbumSquareUtil.canRefresh = true;
    }

    /**
     * Writes into the caller's bundle when one is given, so its existing keys travel along.
     * album_comment_count, album_comment_from and album_comment_data are read back in
     * AlbumCommentsListFragment.onViewCreated.
     */
    public static void startAlbumComment(String codeGenerator, AbsFrameworkFragment fragment, String requestChildrenId, String albumName, int commentCount, int source, AlbumVideoEntity albumVideo, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("request_children_id", requestChildrenId);
        bundle.putString("request_children_name", albumName);
        bundle.putString("cmt_code_generator", codeGenerator);
        bundle.putString("key_resume_page_custom_identifier", "");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        bundle.putInt("album_comment_count", commentCount);
        bundle.putInt("album_comment_from", source);
        bundle.putSerializable("album_comment_data", albumVideo);
        fragment.startFragment(AlbumCommentMainFragment.class, bundle, false);
    }
}
