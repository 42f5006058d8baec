package com.zaltatro.android.common.delegate;

/**
 * The batch-edit mode of the list pages. The cloud list page only keeps fields of its listener
 * types and calls nothing on them, so none of them holds members.
 */
public class BatchDelegate {

    public interface ModeListener {
    }

    public interface SelectListener {
    }

    public interface ActionListener {
    }
}
