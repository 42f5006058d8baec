package com.zaltatro.android.aiRead.mvp;

import com.zaltatro.framework.database.audiobook.AIReadRecordBean;

import java.util.List;

/**
 * The recent read-aloud records screen: the view shows the records kept on the device, and the
 * presenter loads and deletes them.
 */
public interface RecordContract {

    interface RecordView {
        void showLoading();

        /** null clears the list. */
        void showRecords(List<AIReadRecordBean> records);

        void showContent();

        /** No records: the message to show instead. */
        void showHints(String... message);

        void showFailure();

        void onDeleteResult(boolean result, AIReadRecordBean record);
    }

    interface Presenter {
        void loadRecords();

        void deleteRecord(AIReadRecordBean record);

        /** Stops the work still running for the view. */
        void release();
    }
}
