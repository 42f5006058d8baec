package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.adapter.NewestFriendAdapter;
import com.zaltatro.android.userCenter.newest.entity.ZoneListState;
import com.zaltatro.android.userCenter.newest.task.UserCenterPresenter;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The user-centre background gallery: UserCenterPresenter loads the backgrounds by section, shown
 * three to a row under their section's title; the one in use (argument "current_key", the id
 * "highlight_id") is marked and scrolled to once its row is bound.
 */
public class NewestFragment extends DelegateFragment implements UserCenterView, NewestFriendAdapter.OnMoreClickListener {

    private static final int COLUMNS = 3;

    private UserCenterPresenter presenter;
    private NewestFriendAdapter adapter;
    private KGRecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newest_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.newest_title);
        listView = (KGRecyclerView) getView().findViewById(R.id.newest_list);
        adapter = new NewestFriendAdapter(this, getActivity());
        Bundle args = getArguments();
        if (args != null) {
            adapter.setHighlightId(args.getString("highlight_id"));
        }
        adapter.setListener(this);
        GridLayoutManager layout = new GridLayoutManager(getActivity(), COLUMNS);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section titles and the footer take the whole row.
                return adapter.getItemType(position) == 1 ? 1 : COLUMNS;
            }
        });
        listView.setLayoutManager(layout);
        listView.setAdapter(adapter);
        presenter = new UserCenterPresenter(this, this);
        presenter.loadUserCenter(true);
    }

    /** The background in use has been bound: it is marked once and brought into view. */
    public void onHighlightFound() {
        adapter.setAutoHighlight(false);
        final int position = adapter.getSelectedPosition();
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.scrollToPosition(position);
            }
        });
    }

    @Override
    public void onMoreClick() {
        presenter.loadUserCenter(true);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void setGuestUserInfo(GuestUserInfoEntity info) {
    }

    @Override
    public void showZoneList(ZoneListState state) {
        Bundle args = getArguments();
        adapter.setData(state.getItems(), args == null ? null : args.getString("current_key"), "");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFallbackState() {
        ToastUtils.show(getActivity(), R.string.newest_no_network);
    }

    @Override
    public void showBlockedState() {
        ToastUtils.show(getActivity(), R.string.newest_blocked);
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onUploadFinished() {
    }

    @Override
    public void onPhotoAlbumUpdated() {
        ToastUtils.show(getActivity(), R.string.newest_changed);
    }

    @Override
    public void onPhotoAlbumReloaded() {
        presenter.loadUserCenter(false);
    }

    @Override
    public void showUploadFailure(BackgroundUploader.UploadResult result) {
        ToastUtils.show(getActivity(), R.string.newest_upload_failed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.releaseGif();
        }
    }
}
