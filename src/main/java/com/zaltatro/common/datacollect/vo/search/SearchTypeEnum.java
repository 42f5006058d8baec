package com.zaltatro.common.datacollect.vo.search;

/**
 * The kinds of search result page that the data collector records a search of.
 */
public enum SearchTypeEnum {
    SEARCH_STYPE_SONG,
    SEARCH_STYPE_LIST,
    SEARCH_STYPE_ALBUM,
    SEARCH_STYPE_USER,
    SEARCH_STYPE_PROGRAM,
    SEARCH_STYPE_KSONG,
    SEARCH_STYPE_MV
}
