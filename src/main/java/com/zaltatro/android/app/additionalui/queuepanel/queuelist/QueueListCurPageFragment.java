package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

/**
 * The first page of the play queue panel's pager: the queue that plays now. The pager keeps this
 * page in place when its pages change, while the history pages after it are made again.
 */
public abstract class QueueListCurPageFragment extends QueueListBasePageFragment {
}
