/*
 * Plain holder for one page of responses: page counters, a list of BaseResponse entries, an error
 * code and message, and an ApmRecord.
 */
package com.zaltatro.android.app.tabting.x.feed.data.response;

import java.util.List;

import com.zaltatro.common.apm.data.record.ApmRecord;

public class PageData {
    public int page;

    public int totalPage;

    public List<BaseResponse> entries;

    public int errorCode;

    public String errorMessage;

    public ApmRecord meta;
}
