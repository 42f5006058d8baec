package com.zaltatro.android.audiobook.helper;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Builds source path hierarchies.
 * <p>
 * Path format: parentSourcePath/childKey
 */
public class AudiobookSourcePaths {

    /**
     * Build the source path for a child of the given fragment.
     * If the fragment's parent has no valid source path, fall back to the fragment's previous source path.
     *
     * @param parentFragment the fragment whose parent's source path is used
     * @param childKey       the child identifier
     * @return the constructed source path
     */
    public static String buildSourcePath(DelegateFragment parentFragment, String childKey) {
        // Falls back in order to the parent's path, this fragment's previous path, then the root.
        // An empty path or a lone "/" counts as missing. Example: parent "/home" and key "book"
        // give "/home/book"; no usable path gives "/book".
        String parentsPath = getParentSourcePath(parentFragment);
        if (TextUtils.isEmpty(parentsPath) || parentsPath.equalsIgnoreCase("/")) {
            parentsPath = parentFragment.getPreviousSourcePath();
        }
        if (TextUtils.isEmpty(parentsPath) || parentsPath.equalsIgnoreCase("/")) {
            return "/" + childKey;
        }
        return parentsPath + "/" + childKey;
    }

    /**
     * Get the source path of the parent fragment.
     *
     * @param targetFragment the child fragment
     * @return the parent's source path, or null
     */
    public static String getParentSourcePath(DelegateFragment targetFragment) {
        if (null == targetFragment) {
            return null;
        }
        // Assumes any parent fragment is a DelegateFragment; a parent of another type fails this
        // cast.
        DelegateFragment parent = (DelegateFragment) targetFragment.getParentFragment();
        if (null != parent) {
            return parent.getSourcePath();
        }
        return null;
    }

    /**
     * Put this fragment's source path into its arguments as "key_identifier".
     */
    public static void putSourcePathArgument(DelegateFragment fragment) {
        // Does nothing when the fragment has no arguments bundle.
        if (null != fragment && null != fragment.getArguments()) {
            fragment.getArguments().putString("key_identifier", fragment.getSourcePath());
        }
    }
}
