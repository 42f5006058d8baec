/*
 * Operations the visitor list presenter offers: paged loading, item clicks, setting the target
 * user, and teardown.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.presenter;

public interface IVisitorsPresenter {
    void loadData();

    void onItemClick(final int index);

    void setTargetUserId(final long targetUserId);

    void detach();
}
