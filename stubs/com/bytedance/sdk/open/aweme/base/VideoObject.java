/* Stand-in for the Douyin open SDK, which no package registry serves: the Douyin client is never
 * installed here, so a share is not handed on and reports failure. Members are the ones the app calls. */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Local video files to share. */
public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
