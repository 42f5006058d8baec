/*
 * Splits a list of items into comma-joined key strings of at most 100 keys and sends one
 * asynchronous meet-status request per string. The constructor drops null items. queryMeetStatus
 * builds the batches from getBatchKey, enqueues a GetUserMeetStatusProtocol call for each, and
 * passes each usable response body to the callback, so the callback may fire once per batch.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.protocol.GetUserMeetStatusProtocol;

import java.util.ArrayList;
import java.util.List;

public abstract class MeetStatusBatchQuery<T> {

    private List<T> items;

    public abstract long getBatchKey(T item);

    public MeetStatusBatchQuery(List<T> items) {
        List<T> list = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (T item : items) {
                if (item != null) {
                    list.add(item);
                }
            }
        }
        this.items = list;
    }

    public interface MeetStatusCallback {
        void onResult(GetUserMeetStatusProtocol.UserMeetStatusResult result);
    }

    public void queryMeetStatus(final MeetStatusCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final List<String> batches = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            sb.append(getBatchKey(item));
            // E.g. 250 items give batches of 100, 100 and 50 keys; the comma goes only between
            // keys, never after the last one in a batch.
            if ((i + 1) % 100 == 0 || i == items.size() - 1) {
                batches.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(",");
            }
        }
        for (String batch : batches) {
            GetUserMeetStatusProtocol getUserMeetStatusProtocol = new GetUserMeetStatusProtocol(KGCommonApplication.getContext(), batch);
            getUserMeetStatusProtocol.createCall().enqueue(new http.ApiCallback<GetUserMeetStatusProtocol.UserMeetStatusResult>() {
                @Override
                public void onResponse(http.ApiCall<GetUserMeetStatusProtocol.UserMeetStatusResult> call,
                                    http.ApiResponse<GetUserMeetStatusProtocol.UserMeetStatusResult> response) {
                    // A body counts only when it is non-null, reports success and has data;
                    // anything else, like a call that ends in onFailure, reaches no callback.
                    if (response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                        response.body().addUserMeetStatusResult(response.body());
                        if (callback != null) {
                            callback.onResult(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(http.ApiCall<GetUserMeetStatusProtocol.UserMeetStatusResult> call, Throwable throwable) {

                }
            });
        }
    }
}
