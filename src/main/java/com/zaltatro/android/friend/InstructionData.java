package com.zaltatro.android.friend;

import java.util.List;

/**
 * A search a friend page queues to its instruction thread: the keyword typed and the rows to
 * filter by it.
 */
public class InstructionData {
    public CharSequence keyword;
    public List<?> items;
}
