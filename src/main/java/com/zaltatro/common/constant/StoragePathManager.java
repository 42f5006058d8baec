/*
 * Checks which storage volumes can hold the app's files. The constructor takes the path list from
 * ScanManager once. getRoots turns each path into a StorageRoot via queryRoot, which reads sizes
 * with StatFs. evaluateRoot then probes each default sub-directory with probePath by creating and
 * deleting a test file. findWritableRoot picks a root with enough space that does not hold a given
 * path.
 */
package com.zaltatro.common.constant;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.scan.ScanManager;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StoragePathManager {

	protected ArrayList<String> paths;
	/**
	 * 临时存放系统所有存储节点及节点信息的列表缓存
	 */
	private static final ArrayList<StorageRoot> cachedRoots = new ArrayList<StorageRoot>();

	public StoragePathManager() {
		paths = ScanManager.getStoragePaths();
	}

	public final ArrayList<String> getPaths() {
		return paths;
	}

	/**
	 * Clears and refills one static list shared by all instances, so a list returned earlier
	 * changes on the next call from any instance.
	 */
	public ArrayList<StorageRoot> getRoots() {
		cachedRoots.clear();
		for (String aPath : paths) {
			final StorageRoot root = queryRoot(aPath);
			if (root != null)
				cachedRoots.add(root);
		}
		return cachedRoots;
	}

	public boolean containsPath(String path) {
		if (TextUtils.isEmpty(path))
			return false;
		return paths.contains(path);
	}

	/**
	 * 判断存储路径下文件夹的读写属性
	 */
	public PathCheckResult probePath(String path) {
		// Has side effects: a missing directory is created, and a test file is created and then
		// deleted.
		if (TextUtils.isEmpty(path))
			return null;
		PathCheckResult result = new PathCheckResult();
		File directory = new LocalFile(path);
		result.absolutePath = directory.getAbsolutePath();
		result.exists = directory.exists();
		if (!result.exists)
			result.mkdirSucceeded = directory.mkdirs();
		if (directory.exists()) {
			File testFile = new LocalFile(directory.getAbsoluteFile() + "/mytempfile1990");
			try {
				// createNewFile returns false when the file already exists, so a leftover test
				// file counts as a failure.
				result.createFileSucceeded = testFile.createNewFile();
			} catch (IOException e) {
				DebugLog.e(e);
				result.createFileSucceeded = false;
				result.exception = e.toString();
			}
			FileUtils2.deleteFile(testFile);
		}
		return result;
	}

	/**
	 * 判断空间路径是否够用
	 */
	private void evaluateRoot(StorageRoot root) {
		if (root == null || TextUtils.isEmpty(root.rootPath))
			return;
		root.checkResults = new ArrayList<StoragePathManager.PathCheckResult>();
		// 20 * 1024 * 1024 is 20971520 bytes; a root with no more free space than that is never
		// marked okay.
		final boolean enoughSpace = root.availableSize > 20 * 1024 * 1024;
		boolean okay = enoughSpace;
		for (String subDir : root.subDirs) {
			final PathCheckResult result = probePath(root.rootPath + subDir);
			if (result != null) {
				root.checkResults.add(result);
				// Every sub-directory is still probed after a failure, so checkResults holds a
				// result for each; okay only ever goes from true to false.
				if (okay) {
					okay = enoughSpace && result.createFileSucceeded;
				}
			}
		}
		root.enoughSpace = okay;
	}

	/**
	 * 收集系统存储信息
	 */
	@SuppressLint("NewApi")
	public StorageRoot queryRoot(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		final StorageRoot root = new StorageRoot();
		try {
			StatFs statFs = new StatFs(path);
			long blockSize;
			long availableBlocks;
			long totalBlocks;
			// The long getters exist from API level 18; older values are widened to long before
			// multiplying, so sizes above 2 GB don't overflow.
			if (Build.VERSION.SDK_INT >= 18) {
				availableBlocks = statFs.getAvailableBlocksLong();
				totalBlocks = statFs.getBlockCountLong();
				blockSize = statFs.getBlockSizeLong();
			} else {
				availableBlocks = statFs.getAvailableBlocks();
				totalBlocks = statFs.getBlockCount();
				blockSize = statFs.getBlockSize();
			}
			root.rootPath = path;
			root.totalSize = totalBlocks * blockSize;
			root.availableSize = availableBlocks * blockSize;
		} catch (Exception e) {
			DebugLog.e(e);
			root.exceptionMessage = e.toString();
		}
		evaluateRoot(root);
		return root;
	}

	/**
	 * 寻找可用的存储路径
	 */
	public static StorageRoot findWritableRoot(String path, ArrayList<StorageRoot> roots) {
		if (roots == null)
			return null;
		for (StorageRoot root : roots) {
			// Returns the first root in list order that does not prefix-match path and has enough
			// space, such as another volume when path's own volume is full.
			if (!root.isUnderRoot(path) && root.enoughSpace) {
				return root;
			}
		}
		return null;
	}

	public static class StorageRoot {
		/**
		 * Appended straight to rootPath, so "/sdcard" is probed as "/sdcard/", "/sdcard/music/"
		 * and so on.
		 */
		public static final String[] DEFAULT_SUB_DIRS = { File.separator, File.separator + "music/", File.separator + "mixesmusic/",
				File.separator + "mixes/down_c/default/" };

		public String rootPath;
		public long totalSize;
		public long availableSize;
		public boolean enoughSpace;
		public final ArrayList<String> subDirs = new ArrayList<String>();
		public String exceptionMessage;
		public ArrayList<PathCheckResult> checkResults;

		@Override
		public String toString() {
			return "rootPath:" + rootPath + ",totalSize:" + totalSize + ",availSize:" + availableSize + ",exceptionOfGetInfo:" + exceptionMessage + ", "
					+ checkResults;
		}

		public StorageRoot() {
			for (String subDir : DEFAULT_SUB_DIRS) {
				subDirs.add(subDir);
			}
		}

		/**
		 * 给定的存储路径是否位于该存储根目录下
		 */
		public boolean isUnderRoot(String savePath) {
			// A plain string prefix test on the raw paths; an empty rootPath or savePath gives
			// false.
			if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(savePath))
				return false;
			return savePath.startsWith(rootPath);
		}
	}

	public static class PathCheckResult {
		public String absolutePath;
		public boolean exists;
		public boolean mkdirSucceeded;
		public boolean createFileSucceeded;
		public String exception;

		@Override
		public String toString() {
			return "absolutePath:" + absolutePath + ",exists:" + exists + ",mkdirRet:" + mkdirSucceeded + ",createFileRet:" + createFileSucceeded
					+ ",exception:" + exception;
		}
	}

}
