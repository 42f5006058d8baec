/*
 * Marker interface with no methods; implementers supply nothing beyond the type.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface DownloadEventSink {

}
