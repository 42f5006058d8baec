/*
 * Empty base type for filter parameters; SurfaceParam extends it with fields.
 */
package com.zaltatro.svplayer.media.filter;

/*
* 效果处理参数
* */
public class FilterParam {
    public FilterParam(){

    }
}
