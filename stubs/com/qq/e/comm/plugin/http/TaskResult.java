/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.http;

/** The result that a queued HTTP task hands to its TaskCallback with the response. */
public class TaskResult {
}
