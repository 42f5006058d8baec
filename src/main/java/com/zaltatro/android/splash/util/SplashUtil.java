/*
 * Static helpers for splash ads: narrowing and joining ad lists, pointing an ad at a validated
 * local image or video file, packing the showable ads into a SplashBundle, and decoding an ad's
 * media before display. resolveFilePath or resolveCachedPath fills resource.filePath, which
 * decodeSplashV2 or decodeSplash then reads to build a bitmap, a GIF drawable or a media player
 * source, so the path must be resolved first. Two parallel schemes choose behaviour: the older
 * pair keys on getAdCate and the newer pair on getMediaType. A failed video load is recorded on
 * the shared SplashManager2 instance by clearing playerAvailable.
 */
package com.zaltatro.android.splash.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.boot.media.MediaPlayerLoader;
import com.zaltatro.android.app.splash.SplashTypeChecks;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.android.splash.model.SplashBundle;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SplashUtil {
   /**
    * Returns a new list of the non-null ads whose code from SplashTypeChecks equals type, in input
    * order; null or empty input gives an empty list.
    */
   public static List<SplashAd> filterByType(List<SplashAd> adList, int type) {
      ArrayList<SplashAd> result = new ArrayList<>();
      if(adList != null && adList.size() > 0) {
         Iterator<SplashAd> iterator = adList.iterator();

         while(iterator.hasNext()) {
            SplashAd adData = iterator.next();
            if(adData != null && SplashTypeChecks.getSplashTypeCode(adData) == type) {
               result.add(adData);
            }
         }
      }

      return result;
   }

   /**
    * Concatenates into a new list, first then second, keeping duplicates; a null list counts as
    * empty.
    */
   public static List<SplashAd> mergeSplashLists(List<SplashAd> first, List<SplashAd> second) {
      ArrayList<SplashAd> result = new ArrayList<>();
      if(first != null && !first.isEmpty()) {
         result.addAll(first);
      }

      if(second != null && !second.isEmpty()) {
         result.addAll(second);
      }

      return result;
   }

   /**
    * Keys on getAdCate: 1 accepts the file only if it is a valid image, and 3 only if it is a
    * valid video. Any other category, an empty image, a missing file or a failed check leaves
    * filePath as an empty string, for example adCate 3 with no file on disk.
    */
   public static void resolveCachedPath(SplashAd adData) {
      if(adData == null) {
         return;
      }
      if(!TextUtils.isEmpty(adData.getImage())) {
         File localFile = new LocalFile(adData.getImage());
         int type = adData.getAdCate();
         if(type != 1) {
            if(type == 3 && localFile.exists() && localFile.isFile() && SplashUtils.isValidVideoFile(localFile.getAbsolutePath())) {
               adData.resource.filePath = localFile.getAbsolutePath();
               return;
            }
         } else if (localFile.exists() && localFile.isFile() && SplashUtils.isImageFileValid(localFile.getAbsolutePath())) {
            adData.resource.filePath = localFile.getAbsolutePath();
            return;
         }
      }
      adData.resource.filePath = "";
   }

   /**
    * Names the single-show cache file after the digest of the image URL, always with a .jpg suffix
    * whatever the media actually is.
    */
   public static String toImageFileName(String image) {
      return Md5Utils.md5(image) + ".jpg";
   }
   /**
    * 给闪屏图片/视频设置本地缓存文件路径，特殊闪屏使用按 id 命名的缓存文件
    * @param adData
    */
   public static void resolveFilePath(SplashAd adData) {
      if(adData == null)
         return;
      // Special ads use an id-based file in the splash directory; when that file is absent,
      // filePath is left as it was rather than cleared.
      if(adData.isSpecialType()) {
         String fileName = com.zaltatro.android.splash.SplashBitmapWriter.formatFileName(adData.getId());
         File file= new LocalFile(StoragePaths.splashDir, fileName);
         if(file.exists() && file.isFile()) {
            adData.resource.filePath = file.getAbsolutePath();
         }
         return;
      } else if(TextUtils.isEmpty(adData.getImage())) {
         adData.resource.filePath = "";
         return ;
      }

      File file;
      // Single-show ads look for a digest-named file in their own directory, while other ads use
      // the SplashUtils naming in the splash directory.
      if(adData.isSingleShow()) {
         String imageFileName = toImageFileName(adData.getImage());
         file= new LocalFile(StoragePaths.SINGLE_SHOW_DIR, imageFileName);
      } else {
         String imageFileName = SplashUtils.getImageFileName(adData.getImage());
         file= new LocalFile(StoragePaths.splashDir, imageFileName);
      }
      // Types 1, 2 and 5 need a valid image and types 3 and 4 a valid video; type 0, any other
      // type or a failed check falls through to the empty path below.
      int type = adData.getMediaType();
      if(type == 0){
         //类型 0 不使用本地缓存文件
      }else if(type == 1 || type == 2){ //图片
         if(file.exists() && file.isFile() && SplashUtils.isImageFileValid(file.getAbsolutePath())) {
            adData.resource.filePath = file.getAbsolutePath();
            return ;
         }
      }else if(type == 3 || type == 4){ // 视频
         if(file.exists() && file.isFile() && SplashUtils.isValidVideoFile(file.getAbsolutePath())) {
            adData.resource.filePath = file.getAbsolutePath();
            return ;
         }
      }else if(type == 5){   //图片
         if(file.exists() && file.isFile() && SplashUtils.isImageFileValid(file.getAbsolutePath())) {
            adData.resource.filePath = file.getAbsolutePath();
            return ;
         }
      }
     adData.resource.filePath = "";
   }

   /**
    * Keeps, in input order, each non-null ad that is within its show time and not discarded, and
    * collects the ids of the kept ads that are preloaded; null input gives a bundle with an empty
    * list and an empty id array.
    */
   public static SplashBundle buildSplashBundle(List<SplashAd> adList) {
      ArrayList<SplashAd> splashAdList = new ArrayList<>();
      SplashBundle splashBundle = new SplashBundle();
      JSONArray jsonElements = new JSONArray();
      if(adList != null && adList.size() > 0) {
         Iterator<SplashAd> iterator = adList.iterator();

         while(iterator.hasNext()) {
            SplashAd adData = iterator.next();
            if(adData != null) {
               if (!adData.isInShowTime()||adData.isDiscard()) { //跳过不在展示时间内或已废弃的闪屏
                  continue;
               }else{
                  if (adData.isPreloaded()) { //记录已预加载闪屏的 id
                     jsonElements.put(adData.getId());
                  }
                  splashAdList.add(adData);
               }
            }
         }
      }

      splashBundle.setSplashes(splashAdList);
      splashBundle.setPreloadedIds(jsonElements);
      return splashBundle;
   }
   /**
    * 按闪屏类型解码本地资源（图片/GIF/视频），并设置语音文件路径
    * @param splashAd
    */
   public static void decodeSplash(SplashAd splashAd){
   	if(splashAd == null){
			if(DebugLog.DEBUG) {
            DebugLog.e("SplashUtilV3", "splash null,direct return without decode");
			}
   		return;
   	}else if(!splashAd.isAvailable()){
			if(DebugLog.DEBUG) {
            DebugLog.e("SplashUtilV3", "splash not Valid,direct return without decode");
			}
   		return;
   	}
   	Bitmap decodeBitmap ;
   	// Older scheme: only adCate 1 (image) and 3 (video) are decoded, and any other category goes
   	// straight to the voice lookup.
   	int adCate = splashAd.getAdCate();

   	if(adCate == 1){   //图片
   		String filePath = splashAd.resource.filePath;
			if(splashAd.isGifImage()) {
				splashAd.resource.gifDrawable = GifUtils.decodeGif(filePath);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 costs four bytes per pixel, so a 1080 by 1920 image takes about 8.3
				// MB; this is why out-of-memory is caught and logged, which leaves resource.bitmap
				// unchanged.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;

				try {
					decodeBitmap = BitmapFactory.decodeFile(filePath, options);
					decodeBitmap = SplashUtils.cropToScreen(decodeBitmap);
					splashAd.resource.bitmap = decodeBitmap;
				} catch (OutOfMemoryError error) {
					DebugLog.e(error);
				}
			}
		} else if (adCate == 3){ //视频
			// The File is set before loading, so it stays set even when the player load fails.
			splashAd.resource.file = new File(splashAd.resource.filePath);
			try {
				MediaPlayerLoader.getInstance().load(splashAd.resource.filePath);
			} catch (Exception e) {
				DebugLog.e(e);
				SplashManager2 manager = SplashManager2.getInstance();
				// Clearing this shared flag marks the player as unusable for other splash code;
				// nothing here sets it back to true.
				manager.playerAvailable = false;
			}
		}
		// Reset first so that a path from an earlier decode never survives; it is set only when a
		// voice is named and its file exists.
		splashAd.resource.voicePath = null;
        if (!TextUtils.isEmpty(splashAd.getVoice())) {
			String voicePath = SplashUtils.getVoiceFilePath(splashAd.getVoice());
			if (FileUtils2.isFileExist(voicePath))
				splashAd.resource.voicePath = voicePath;
			else
				splashAd.resource.voicePath = null;
        }
   }

   public static void decodeSplashV2(SplashAd splashAd){
   	if(splashAd == null){
   		if(DebugLog.DEBUG) {
   			DebugLog.e("SplashUtilV3", "splash null,direct return without decode");
   		}
   		return;
   	}else if(!splashAd.isAvailable()){
   		if(DebugLog.DEBUG) {
   			DebugLog.e("SplashUtilV3", "splash not Valid,direct return without decode");
   		}
   		return;
   	}
   	Bitmap decodeBitmap ;
   	// Newer scheme keyed on media type: 1, 2 and 5 decode as an image or GIF, 3 and 4 load as
   	// video, and any other value decodes nothing but still gets the voice lookup.
   	int mediaType = splashAd.getMediaType();
   	switch (mediaType){
   		case 1:
   		case 2:  {
   			String filePath = splashAd.resource.filePath;
   			if(splashAd.isGifImage()) {
   				splashAd.resource.gifDrawable = GifUtils.decodeGif(filePath);
   			} else {
   				BitmapFactory.Options options = new BitmapFactory.Options();
   				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
   				options.inPurgeable = true;
   				options.inInputShareable = true;

   				try {
   					decodeBitmap = BitmapFactory.decodeFile(filePath, options);
   					decodeBitmap = SplashUtils.cropToScreen(decodeBitmap);
   					splashAd.resource.bitmap = decodeBitmap;
   				} catch (OutOfMemoryError error) {
   					DebugLog.e(error);
   				}
   			}
   		}
   		break;
   		case 3:
   		case 4:   {
   			splashAd.resource.file = new File(splashAd.resource.filePath);
   			try {
   				MediaPlayerLoader.getInstance().load(splashAd.resource.filePath);
   			} catch (Exception e) {
   				DebugLog.e(e);
   				SplashManager2 manager = SplashManager2.getInstance();
   				manager.playerAvailable = false;
   			}
   		}
   		break;
   		case 5:  {
   			String filePath = splashAd.resource.filePath;
			if(splashAd.isGifImage()) {
				splashAd.resource.gifDrawable = GifUtils.decodeGif(filePath);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;

				try {
					decodeBitmap = BitmapFactory.decodeFile(filePath, options);
					decodeBitmap = SplashUtils.cropToScreen(decodeBitmap);
					splashAd.resource.bitmap = decodeBitmap;
				} catch (OutOfMemoryError error) {
					DebugLog.e(error);
				}
			}
		}
		break;
	}
		splashAd.resource.voicePath = null;
		if (!TextUtils.isEmpty(splashAd.getVoice())) {
			String voicePath = SplashUtils.getVoiceFilePath(splashAd.getVoice());
			if (FileUtils2.isFileExist(voicePath))
				splashAd.resource.voicePath = voicePath;
			else
				splashAd.resource.voicePath = null;
		}
	}

   /**
    * Returns true as soon as one special-type ad is displayable according to SplashTypeChecks;
    * other ads are never counted, and null or empty input gives false.
    */
   public static boolean hasDisplayableSplash(List<SplashAd> adList) {
      boolean found = false;
      if(adList == null || adList.isEmpty()) {
         return false;
      }

      Iterator<SplashAd> iterator = adList.iterator();

      while(true) {
         boolean hasNext = iterator.hasNext();
         found = false;
         if(!hasNext) {
            break;
         }

         SplashAd adData = iterator.next();
         if(adData.isSpecialType() && SplashTypeChecks.isSplashDisplayable(adData)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Because isDownloaded tests only isSpecialType, this returns true when any ad in the list is
    * of the special type, without looking at any file.
    */
   public static boolean hasDownloadedSplash(List<SplashAd> adList) {
      boolean found = false;
      if(adList == null || adList.isEmpty()) {
         return false;
      }

      Iterator<SplashAd> iterator = adList.iterator();

      while(true) {
         boolean hasNext = iterator.hasNext();
         found = false;
         if(!hasNext) {
            break;
         }

         SplashAd adData = iterator.next();
         if(adData.isSpecialType() && isDownloaded(adData)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * True for any non-null special-type ad; no file on disk is checked.
    */
   public static boolean isDownloaded(SplashAd adData) {
      return adData != null && ((adData.isSpecialType()));
   }
}
