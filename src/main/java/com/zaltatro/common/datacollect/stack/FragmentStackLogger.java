/*
 * Attaches data-collection tags to views and reads them back to describe the current fragment
 * stack. setIdTag stores a long id on a view under a fixed key, and describeFragmentStack walks
 * the launcher's stack from top to bottom, reading that key from each fragment's root view to
 * build a bracketed id list. In debug builds it also logs a slash-separated list of short fragment
 * names.
 */
package com.zaltatro.common.datacollect.stack;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentStackSnapshot;
import com.zaltatro.common.datacollect.tag.DataCollectTag;
import com.zaltatro.common.utils.DebugLog;

public class FragmentStackLogger {
    public static void setListenerTag(View view, DataCollectTag tag) {
        if (view != null) {
            view.setTag(0x7fffffff,tag);
        }
    }
    public static void setIdTag(View view, long id) {
        if (view != null) {
            // describeFragmentStack reads this same key, so an id set here on a fragment's root
            // view shows up in its output.
            view.setTag(0x8fffffff,id);
        }
    }
    // 从栈顶到栈底拼出各页面的 id 列表,如 "[id1,id2]"
    public static String describeFragmentStack() {
        FragmentStackSnapshot fragmentStack = null;
        StringBuilder sb = new StringBuilder();

        StringBuilder sb2 = new StringBuilder();
        sb2.append("[");
        try {
            fragmentStack = FragmentLauncher.getFragmentStack();
        } catch (Exception e) {
            DebugLog.e(e);
            // On failure fragmentStack stays null, the loop is skipped, and the result is "[-1]".
            sb2.append(-1);
        }

        View fragView = null;
        long id = 0;
        if (null != fragmentStack) {
            AbsFrameworkFragment[] fragmentList = fragmentStack.fragments;
            if (null != fragmentList) {
                int top = fragmentList.length -1;
                boolean logid = true;
                for (int i = top; i >= 0; i--) {
                    AbsFrameworkFragment fragment = fragmentList[i];
                    // Only the top entry is dropped when null or leaving; lower null entries still
                    // add id 1. Example: stack [A tagged 5, B untagged, C leaving] gives "[2,5]".
                    if (i == top && (fragment == null || fragment.isLeaving())) {
                        continue;
                    }

                    fragView = null;
                    if (fragment != null)
                        fragView = fragment.getView();
                    if (fragView == null) {
                        // 1 marks a fragment without a view, and 2 a view without an id tag.
                        id = 1;
                    }else {
                        Object o = fragView.getTag(0x8fffffff);
                        if (o == null) {
                            id = 2;
                        }else{
                            id = ((Long)o).longValue();
                        }
                    }
                    // The first id is written without a leading comma.
                    if (logid) {
                        logid = false;
                        sb2.append(id);
                    }else{
                        sb2.append(",");
                        sb2.append(id);
                    }
                    if (DebugLog.isDebug) {
                        String prefix = "null";
                        if (fragView == null) {
                            sb.append(prefix);
                        }else {
                            Object fragName = fragView.getTag(0x4FFFFFFF);
                            if (fragName != null) {
                                prefix = (String) fragName;
                            }

                            if (!TextUtils.isEmpty(prefix)) {
                                // Keeps the text after the last dot, so "a.b.HomeFragment" becomes
                                // "HomeFragment"; a fragment without a view adds "null" with no
                                // slash.
                                String arr[] = prefix.split("\\.");
                                if (arr != null && arr.length > 0) {
                                    prefix = arr[arr.length -1];
                                }
                            }
                            sb.append("/" + prefix);
                        }
                    }
                }
            }
        }
        if (DebugLog.isDebug)
            DebugLog.debug("burone-source",  "StrStack = " + sb.toString());
        sb2.append("]");
        return  sb2.toString();
    }

}
