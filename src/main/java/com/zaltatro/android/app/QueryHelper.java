package com.zaltatro.android.app;

/** What the main screen tells the page that shows ads beside the play queue. */
public class QueryHelper {

    /** Told when the play queue was loaded again, so the ads beside it are asked for again. */
    public interface QueryRequest {
        void onReload();
    }
}
