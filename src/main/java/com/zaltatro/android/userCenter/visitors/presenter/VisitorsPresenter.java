/*
 * Contract the fragment uses for paging, item clicks, choosing the guest and teardown.
 */
package com.zaltatro.android.userCenter.visitors.presenter;

public interface VisitorsPresenter {
    void loadMore();

    void dispose();

    void onItemClick(int position);

    void setGuestId(long guestId);
}
