package com.zaltatro.dto.sing.opus;

/** The karaoke service's answer to a change of a work's bookmark: 1 done, 0 failed, 2 too frequent. */
public class AddOrDelBookmarkResult {
    private int result;

    public int getResult() {
        return result;
    }
}
