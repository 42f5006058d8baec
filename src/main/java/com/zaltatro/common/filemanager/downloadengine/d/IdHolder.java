/*
 * Wraps one private int id, starting at zero, passed to onIdAssigned and onIdReport.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public class IdHolder {

    private int id = 0;
}
