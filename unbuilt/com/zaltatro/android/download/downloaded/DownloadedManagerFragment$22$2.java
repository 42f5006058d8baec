/*
 * Error handler for the favorite subscription started by DownloadedManagerFragment$22: call casts
 * its argument to Throwable and hands it to handleError, which has an empty body.
 */
package com.zaltatro.android.download.downloaded;

import rx.functions.Action1;

class DownloadedManagerFragment$22$2
    implements Action1
{

    final DownloadedManagerFragment$22 this$1;

    @Override
    public void call(Object obj)
    {
        handleError((Throwable)obj);
    }

    // errors are deliberately ignored
    public void handleError(Throwable throwable)
    {
    }

    DownloadedManagerFragment$22$2(DownloadedManagerFragment$22 outer)
    {
        this$1 = outer;
    }
}
