/*
 * Annotation for request priority ints; VALUES lists the codes 1 and 2.
 */
package com.zaltatro.fanxing.allinone.base.net.request;

public @interface Priority {

	int[] VALUES = {1, 2};
}
