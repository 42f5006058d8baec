/*
 * Shows the download confirm dialog for a song, a downloaded file or a local track, and nearly
 * every entry point ends in constructing a DownloadConfirmDialog for the fragment, configuring it,
 * then calling show(). The KGMusic variants build the KGFile first, with a single quality level
 * that ScanUtil reports for the song's hash, path and extension. The LocalMusic variants instead
 * look up an existing KGFile and show nothing when none is found. Several entry points delegate to
 * the KGFile variants, so option setters on the dialog are the only difference between most of
 * them.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.android.app.dialog.confirmdialog.DownloadConfirmDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.program2.ProgramMusicDao;
import com.zaltatro.framework.scan.ScanUtil;

public class ConfirmDialogHelper {
	
	/**
	 * A null song returns without any dialog. The KGFile gets path, mix id and source copied from
	 * the song, then the dialog receives the file, the download mode and the batch flag.
	 */
	public static void showKGMusicConfirmWithDownload(KGMusic kgSong, long downloadStrategy, int downloadMode, DelegateFragment fragment, boolean isBatchDownload) {
		if(kgSong == null) {
			return;
		}
		// The quality array has exactly one element, the level that ScanUtil.getQualityInfo
		// reports for this hash, path and extension, mapped through QualityLevel.fromValue.
		KGFile file = PopupMenuFactory.createKGFile(kgSong, new QualityLevel[]{QualityLevel.fromValue(ScanUtil.getQualityInfo(kgSong.getHashValue(), kgSong.getFilePath(),kgSong.getExtName()).quality)});
		
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		file.setFilePath(kgSong.getFilePath());
		file.setMixId(kgSong.getMixIdString());
		file.setSource(kgSong.getSource());
		d.setKGFile(file);
		d.setDownloadMode(downloadMode);
		d.setBatchDownload(isBatchDownload);
		d.show();
	}
	
	/** As above for a song of a list: the dialog names the list (its description) in place of a download mode. */
	public static void showKGMusicConfirmWithDownload(KGMusic kgSong, long downloadStrategy, String listName, DelegateFragment fragment, boolean isBatchDownload) {
		if (kgSong == null) {
			return;
		}
		KGFile file = PopupMenuFactory.createKGFile(kgSong, new QualityLevel[]{QualityLevel.fromValue(ScanUtil.getQualityInfo(kgSong.getHashValue(), kgSong.getFilePath(), kgSong.getExtName()).quality)});
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		file.setFilePath(kgSong.getFilePath());
		file.setMixId(kgSong.getMixIdString());
		file.setSource(kgSong.getSource());
		d.setKGFile(file);
		d.setDescription(listName);
		d.setBatchDownload(isBatchDownload);
		d.show();
	}

	/**
	 * No null check here; the file is passed to the dialog as given.
	 */
	public static void showKGFileConfirm(KGFile file, DelegateFragment fragment) {
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		d.setKGFile(file);
		d.show();
	}
	
	/**
	 * Differs from showKGFileConfirm only by switching the dialog to alt mode before the file is
	 * set.
	 */
	public static void showKGFileConfirmAlt(KGFile file, DelegateFragment fragment) {
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		d.setAltMode(true);
		d.setKGFile(file);
		d.show();
	}
	
	/**
	 * The callback, batch size and description are all applied before show(), so the dialog has
	 * them when it first displays.
	 */
	public static void showKGFileConfirmWithListener(KGFile file, DelegateFragment fragment, DownloadConfirmDialog.Callback listener, int batchSize, String des) {
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		d.setKGFile(file);
		d.setCallback(listener);
		d.setBatchSize(batchSize);
		d.setDescription(des);
		d.show();
	}
	
	/**
	 * The mode goes through the dialog constructor rather than a setter, unlike the other KGFile
	 * variants.
	 */
	public static void showKGFileConfirmWithMode(KGFile file, DelegateFragment fragment, int mode) {
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment, mode);
		d.setKGFile(file);
		d.show();
	}
	
	/**
	 * The KGFile is resolved in order: the one the LocalMusic already carries, then a
	 * DownloadManager2 lookup when fileId is positive, else the record reloaded by id from
	 * LocalMusicDao and its fileId. If every step yields null, no dialog is shown.
	 */
	public static void showLocalMusicConfirm(LocalMusic music, DelegateFragment fragment) {
		if(music == null) {
			return;
		}
		KGFile file = null;
		if(music.getKGFile() != null) {
			file = music.getKGFile();
		} else if(music.getFileId() > 0){
			file = DownloadManager2.getFileById(music.getFileId());
		} else {
			LocalMusic t = LocalMusicDao.getyLocalMusicById(music.getId());
			if(t != null) {
				file = DownloadManager2.getFileById(t.getFileId());
			}
		} 
		if(file != null) {
			DownloadConfirmDialog d = new DownloadConfirmDialog(fragment, DownloadConfirmDialog.MODE_LOCAL_MUSIC);
			d.setLocalMusic(music);
			d.setKGFile(file);
			d.show();
		}
	}
	
	
	/**
	 * Same resolution as showLocalMusicConfirm, except the fallback record comes from
	 * ProgramMusicDao and the dialog flag is set to true.
	 */
	public static void showLocalMusicConfirmWithFlag(LocalMusic music, DelegateFragment fragment) {
		if(music == null) {
			return;
		}
		KGFile file = null;
		if(music.getKGFile() != null) {
			file = music.getKGFile();
		} else if(music.getFileId() > 0){
			file = DownloadManager2.getFileById(music.getFileId());
		} else {
			LocalMusic t = ProgramMusicDao.getLocalMusicById(music.getId());
			if(t != null) {
				file = DownloadManager2.getFileById(t.getFileId());
			}
		} 
		if(file != null) {
			DownloadConfirmDialog d = new DownloadConfirmDialog(fragment, DownloadConfirmDialog.MODE_LOCAL_MUSIC);
			d.setFlag(true);
			d.setLocalMusic(music);
			d.setKGFile(file);
			d.show();
		}
	}
	
	/**
	 * The file is the song's standard-quality file, and the dialog is told the quality is
	 * standard.
	 */
	public static void showKGMusicStandardConfirm(KGMusic kgSong, DelegateFragment fragment) {
		if(kgSong == null) {
			return;
		}
		KGFile file = kgSong.getFileForQuality(QualityLevel.QUALITY_STANDARD);
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		d.setKGFile(file);
		d.setStandardQuality(true);
		d.show();
	}
	
	/**
	 * The int quality is converted with QualityLevel.fromValue; the mix id is set from the numeric
	 * getMixId() turned into a string, rather than getMixIdString() as elsewhere.
	 */
	public static void showKGMusicQualityConfirm(KGMusic kgSong, int quality, DelegateFragment fragment) {
		if(kgSong == null) {
			return;
		}
		KGFile file = kgSong.getFileForQuality(QualityLevel.fromValue(quality));
		DownloadConfirmDialog d = new DownloadConfirmDialog(fragment);
		file.setMixId(String.valueOf(kgSong.getMixId()));
		d.setKGFile(file);
		d.setFixedQuality(true);
		d.show();
	}
	
	/**
	 * The music must be non-null, since it is dereferenced at once; only the file path is copied
	 * before delegating to showKGFileConfirm.
	 */
	public static void showKGMusicConfirmFile(KGMusic music, DelegateFragment fragment) {
		KGFile file = PopupMenuFactory.createKGFile(music, new QualityLevel[]{QualityLevel.fromValue(ScanUtil.getQualityInfo(music.getHashValue(), music.getFilePath(),music.getExtName()).quality)});
		file.setFilePath(music.getFilePath());
		showKGFileConfirm(file, fragment);
	}
	
	/**
	 * Builds the file the same way as showKGMusicConfirmFile but shows it through the alt-mode
	 * path.
	 */
	public static void showKGMusicConfirmAlt(KGMusic music, DelegateFragment fragment) {
		KGFile file = PopupMenuFactory.createKGFile(music, new QualityLevel[]{QualityLevel.fromValue(ScanUtil.getQualityInfo(music.getHashValue(), music.getFilePath(),music.getExtName()).quality)});
		file.setFilePath(music.getFilePath());
		showKGFileConfirmAlt(file, fragment);
	}

	public static void showKGMusicConfirmDefault(KGMusic music, DelegateFragment fragment) {
		showKGMusicConfirmFile(music, fragment);
	}
	
	/**
	 * Same file construction, then hands listener, batch size and description to
	 * showKGFileConfirmWithListener.
	 */
	public static void showKGMusicConfirmWithListener(KGMusic music, DelegateFragment fragment, DownloadConfirmDialog.Callback listener, int batchSize, String des) {
		KGFile file = PopupMenuFactory.createKGFile(music, new QualityLevel[]{QualityLevel.fromValue(ScanUtil.getQualityInfo(music.getHashValue(), music.getFilePath(),music.getExtName()).quality)});
		file.setFilePath(music.getFilePath());
		showKGFileConfirmWithListener(file, fragment, listener, batchSize, des);
	}
	
	/**
	 * Uses the same three-step KGFile resolution as showLocalMusicConfirm, but the dialog receives
	 * only the file, not the LocalMusic itself.
	 */
	public static void showLocalMusicConfirmDefault(LocalMusic music, DelegateFragment fragment)  {
		if(music == null) {
			return;
		}
		KGFile file = null;
		if(music.getKGFile() != null) {
			file = music.getKGFile();
		} else if(music.getFileId() > 0){
			file = DownloadManager2.getFileById(music.getFileId());
		} else {
			LocalMusic t = LocalMusicDao.getyLocalMusicById(music.getId());
			if(t != null) {
				file = DownloadManager2.getFileById(t.getFileId());
			}
		} 
		if(file != null) {
		    // The file's path is replaced with the local track's path before the dialog opens in
		    // MODE_LOCAL_MUSIC.
		    file.setFilePath(music.getFilePath());
		    showKGFileConfirmWithMode(file, fragment, DownloadConfirmDialog.MODE_LOCAL_MUSIC);
		}
	}
	
	
}
