/*
 * Builds the absolute paths of the app's files and folders on external storage when the class
 * loads, most of them as plain concatenations onto externalRoot. Some paths go through
 * resolveExternalPath instead: while the write-external-storage permission is missing, it moves
 * the path under the app's own files directory. Final fields keep whatever they resolved to at
 * load time, while the non-final resource paths can be refreshed by calling initResourcePaths
 * again. Class initialization runs in text order: the three storage roots, then the first static
 * block, then the field initializers, then the second static block, which assigns the blank finals
 * and sets initialized last.
 */
package com.zaltatro.common.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.common.app.AppConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.permission.KGPermission;

import java.io.File;
import java.util.ArrayList;

public final class StoragePaths {
    /**
     * Non-final because initResourcePaths reassigns them together with the other resource paths
     * further down; they stay null until the first static block runs, and code that copies one
     * keeps the value that was current at that moment.
     */
    public static String shareLyricPortraitImage;
    public static String shareLyricLetterImage;
    public static String makeLyricsDir;
    /**
     * Shared state of resolveExternalPath: the path of the files directory it created with mkdir,
     * which lets remapping go ahead when that directory had been missing.
     */
    private static String cachedDirPath;
    /**
     * One-way latch: once resolveExternalPath sees the permission it sets this and never checks
     * again, so every later call returns its input unchanged; nothing here sets it back to false.
     */
    private static boolean storagePermissionGranted;
    public static String lyricsDir;
    public static String tempLyricsDir;
    public static String singerResDir;
    public static String fsSingerResDir;
    public static String customSingerResDir;
    public static String singerAlbumResDir;
    public static String albumAvatarDir;
    public static String ksModelDir;

    /**
     * Prefix of every external path in this class; resolveExternalPath strips exactly this many
     * leading characters before remapping.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    /**
     * Loading the class calls a method on the application context, so StoragePaths must not be
     * touched before KGCommonApplication.getContext() returns one. getExternalFilesDir can return
     * null when shared storage is unavailable, and resolveExternalPath then falls back to
     * internalFilesDir.
     */
    public static final File externalFilesDir = KGCommonApplication.getContext().getExternalFilesDir(null);
    public static final File internalFilesDir = KGCommonApplication.getContext().getFilesDir();

    static {
        // Placed after the three roots and before the other field initializers because
        // resolveExternalPath reads externalRoot, externalFilesDir and internalFilesDir; if it
        // were placed above them it would see null. The non-final resource paths are therefore set
        // before any later field is initialized.
        initResourcePaths();
    }

    /**
     * A plain concatenation like most fields here: it is not passed through resolveExternalPath,
     * so it names shared storage whatever the permission state.
     */
    public static final String dumpLogDir = externalRoot + "/mixes/log/dmp";
    public static final String configFile = externalRoot + "/kugou_config.txt";

    public static final String musicZoneSmallImageDir = externalRoot + "/mixes/.images/.musiczone/.small/";

    public static final String musicZoneLargeImageDir = externalRoot + "/mixes/.images/.musiczone/.large/";

    public static final String moduleFeedbackLogDir = externalRoot + "/mixes/.modulefeedback/.log/";

    public static final String moduleFeedbackZip = externalRoot + "/mixes/.modulefeedback/feedback.zip";
    public static final String feedbackAttachmentDir = externalRoot + "/mixes/.feedback/.attachment/";
    public static final String feedbackAttachmentZip = externalRoot + "/mixes/.feedback/attachment.zip";
    public static final String feedbackSkinDir = feedbackAttachmentDir + "skin/";
    public static final String aliUnionApkDir = externalRoot + "/aliUnion_apk/";
    public static final String mixesDir = externalRoot + "/mixes/";
    public static final String artistDir = mixesDir + "artist";
    public static final String logDir = externalRoot + "/mixes/log/";
    /** The start's collected log files (LogCollector), trimmed to the newest at each start. */
    public static final String LOG_CACHE_DIR = logDir + "cache";
    /** The crash reports kept for sending, trimmed like the log cache. */
    public static final String CRASH_CACHE_DIR = logDir + "crash";
    public static final String lyricFontDir = externalRoot + "/mixes/lyric_font/";
    /**
     * Resolved once at class load. The separator is appended after resolution because a remapped
     * path comes back from File.getAbsolutePath without a trailing slash.
     */
    public static final String webReaderDir = resolveExternalPath(externalRoot + "/mixes/.web_reader") + File.separator;
    public static final String audioDataDir = externalRoot + "/mixes/audio_data/";
    public static final String bootSoundDir = externalRoot + "/mixes/.bootSound/";
    public static final String bootSoundRecordDir = bootSoundDir + ".record/";
    public static final String bootSoundOnlineDir = bootSoundDir + ".online/";
    public static final String bootSoundDefaultDir = bootSoundDir + ".default/";
    public static final String bootSoundDefaultNew = bootSoundDefaultDir + "全新版.mp3";
    public static final String bootSoundDefaultClassic = bootSoundDefaultDir + "经典版.mp3";
    public static final String quickLoginDir = externalRoot + "/mixes/quicklogin/";
    public static final String radioCacheDir = externalRoot + "/mixes/radio/cache";
    public static final String radioCacheImageDir = externalRoot + "/mixes/radio/cache/.img/";
    public static final String ugcAuthCardDir = externalRoot + "/mixes/.ugc_auth/.card/";
    public static final String kuqunAuthCardDir = externalRoot + "/mixes/.kuqun_auth/.card/";
    public static final String boughtAlbumDir = externalRoot + "/mixes/.album/bought/";
    public static final String playPageImage = externalRoot + "/mixes/.singerres/playPage.jpg";
    public static final String playPageDialogImage = externalRoot + "/mixes/.singerres/playPageDialog.png";
    public static final String shareRunningImage = externalRoot + "/mixes/.running/sharerunningimage.jpg";
    public static final String screenshotDir = externalRoot + "/mixes/screenshot/";
    public static final String gameAchieveDir = externalRoot + "/mixes/game/.achieve/";
    public static final String ktvScoreShareImage = externalRoot + "/mixes/.singerres/ktvscoreshareimage.jpg";
    public static final String ktvMatchResultShareImage = externalRoot + "/mixes/.singerres/ktvmatchresultshareimage.jpg";
    public static final String runningDir = externalRoot + "/mixes/.running/";
    public static final String playerRunShareImage = externalRoot + "/mixes/.running/playerrunshareimage.jpg";
    public static final String playerRunShareGymImage = externalRoot + "/mixes/.running/playerrunshareimage_gym.jpg";
    public static final String playerRunShareOutdoorImage = externalRoot + "/mixes/.running/playerrunshareimage_outdoor.jpg";
    public static final String miniAppDir = externalRoot + "/mixes/.miniapp/";
    /** Where the face-check module keeps its model files (copied from the app's raw resources). */
    public static final String KS_MODEL_DIR = externalRoot + "/mixes/.ksmodel/";
    public static final String feeAlbumBlacklistFile = externalRoot + "/mixes/playfeealbum/blacklist/ignore.txt";
    public static final String shortVideoLogFile = externalRoot + "/mixes/shortvideo/log.txt";
    public static final String audioAdLogFile = externalRoot + "/mixes/log/audioad_log.txt";
    public static final String ccVideoDir = externalRoot + "/mixes/ccvideo/";
    public static final String ccVideoImageShareDir = ccVideoDir + "imageshare/";
    public static final String ccVideoShareImage = ccVideoImageShareDir + "shareccimage.jpg";
    public static final String recordSampleDir = externalRoot + "/mixes/.recordsample/";
    /**
     * Same folder as mixesDir, but without the trailing slash.
     */
    public static final String mixesRootDir = externalRoot + "/mixes";
    public static final String kgMusicDir = externalRoot + "/kgmusic";
    public static final String phmFile = kgMusicDir + "/phm/phm.mi";
    public static final String kgDownloadDir = kgMusicDir + "/download";
    public static final String kgViewDir = kgMusicDir + "/view";
    public static final String downloadDir = externalRoot + "/mixes/download/";
    public static final String v8SkinDir = externalRoot + "/mixes/v8skin/";
    public static final String hiddenV8SkinDir = externalRoot + "/mixes/.v8skin/";
    public static final String fanxingApkDir = externalRoot + "/mixes/.fanxingapk/";
    public static final String downApkDir = externalRoot + "/mixes/.downapk/";
    /**
     * Same string as downApkDir, so both names point at one folder.
     */
    public static final String hiddenDownApkDir = externalRoot + "/mixes/.downapk/";
    public static final String viperDir = externalRoot + "/mixes/viper/";
    public static final String splashDir = externalRoot + "/mixes/.splash/";
    public static final String loadingCoverDir = externalRoot + "/mixes/.loadingCover/";
    /**
     * Not passed through resolveExternalPath, so it stays on shared storage even without the
     * permission.
     */
    public static final String androidSplashDir = externalRoot + "/Android/com.zaltatro.android.remix/mixes/.splash/";
    public static final String miniGameDir = externalRoot + "/mixes/.minigame/";
    public static final String miniGameCacheDir = miniGameDir + "cache/";
    public static final String playerAdDir = externalRoot + "/mixes/.player_ad/";
    public static final String splashFxRecommendDir = externalRoot + "/mixes/.splash/.fx_recommend/";
    /** The splash's folders under splashDir: downloaded pictures, the pictures it writes and the single-show splashes. */
    public static final String SPLASH_IMAGE_DIR = splashDir + ".images/";
    public static final String SPLASH_TEMP_DIR = splashDir + ".temp/";
    public static final String SINGLE_SHOW_DIR = splashDir + ".single_show/";
    /**
     * Same folder as splashDir spelled with a doubled slash; file APIs treat it as that folder,
     * but a string comparison with splashDir fails.
     */
    public static final String splashSlashDir = externalRoot + "/mixes/.splash//";
    public static final String popDir = externalRoot + "/mixes/.pop/";
    public static final String tingBannerDir = externalRoot + "/mixes/.ting_banner/";
    public static final String splashAudiosDir = externalRoot + "/mixes/.splash/.audios/";
    public static final String splashSearchAdDir = externalRoot + "/mixes/.splash/.search_ad/";
    public static final String adsDir = externalRoot + "/mixes/.ads/";
    public static final String flowAdsDir = externalRoot + "/mixes/.flowads/";
    public static final String flowAdsVideoDir = externalRoot + "/mixes/.flowads/.video/";
    public static final String favoriteDir = kgMusicDir + "/.favorite/";
    public static final String radioDownloadDir = mixesDir + "down_c/radio/";
    public static final String channelImageDir = externalRoot + "/mixes/.images/.channel/";
    public static final String channelIdDir = externalRoot + "/mixes/.channel/id/";
    public static final String recommendImageDir = externalRoot + "/mixes/.images/.recommend/";
    public static final String classTagImageDir = externalRoot + "/mixes/.images/.classtag/";
    public static final String mixesHaoImageDir = externalRoot + "/mixes/.images/.mixeshao/";
    public static final String discoveryImageDir = externalRoot + "/mixes/.images/.discovery/";
    /** The folder of the pictures a page draws of itself to share; each share adds its own file name. */
    public static final String SHARE_IMAGE_PATH = externalRoot + "/mixes/.images/.share/";
    public static final String albumStoreImageDir = externalRoot + "/mixes/.images/.albumstore/";
    public static final String bannerNewImageDir = externalRoot + "/mixes/.images/.bannernew/";
    public static final String subRecommendImageDir = externalRoot + "/mixes/.images/.subrecommend/";
    public static final String singerTypeImageDir = externalRoot + "/mixes/.images/.singertype/";
    public static final String singerSmallImageDir = externalRoot + "/mixes/.images/.singersmall/";
    public static final String singerBigImageDir = externalRoot + "/mixes/.images/.singerbig/";
    public static final String netBillImageDir = externalRoot + "/mixes/.images/.netbill/";
    public static final String netBillClassficationDir = externalRoot + "/mixes/.images/.netbill/.classfication";
    public static final String rankListImageDir = externalRoot + "/mixes/.images/.ranklist/";
    public static final String selectedTopicsImageDir = externalRoot + "/mixes/.images/.selectedtopics/";
    public static final String mvImageDir = externalRoot + "/mixes/.images/.mv/";
    public static final String channelAllClassDir = externalRoot + "/mixes/.images/.channel/channelallclass";
    public static final String channelVolumeClassDir = externalRoot + "/mixes/.images/.channel/channelVolumeclass";
    public static final String detailImageDir = externalRoot + "/mixes/.images/.detail/";
    public static final String appsImageDir = externalRoot + "/mixes/.images/.apps/";
    /**
     * Resolved at class load. With the permission it keeps its trailing slash; without it, the
     * remapped path ends without one. cameraMultiDir and userBirthdayDir below are built from
     * externalRoot directly, so they stay on external storage even when this folder is remapped.
     */
    public static final String otherImageDir = resolveExternalPath(externalRoot + "/mixes/.images/.other/");
    public static final String cameraMultiDir = externalRoot + "/mixes/.images/.other/.cameremulti/";
    public static final String userBirthdayDir = externalRoot + "/mixes/.images/.other/.userbirthday/";
    public static final String recentWeekImageDir = externalRoot + "/mixes/.images/.recentweek";
    public static final String systemImageDir = externalRoot + "/mixes/.images/.system/";
    public static final String headUrlImageDir = externalRoot + "/mixes/.images/.headurl/";
    public static final String userCenterImageDir = externalRoot + "/mixes/images/usercenter/";
    public static final String customBgImageDir = externalRoot + "/mixes/6.0/.images/.custombg/";
    public static final String online7ImageDir = externalRoot + "/mixes/7.0/.images/.online/";
    public static final String online8ImageDir = externalRoot + "/mixes/8.0/.images/.online/";
    public static final String navigationHeaderBgDir = externalRoot + "/mixes/.images/.navigation_headerbg/";
    public static final String marketDir = externalRoot + "/mixes/market/";
    public static final String appBakDir = externalRoot + "/mixes/appbak/";
    public static final String resFileDir = externalRoot + "/mixes/.resfile/";
    public static final String marketDownloadDir = externalRoot + "/mixes/market/down_c";
    public static final String recDir = externalRoot + "/mixes/rec/";
    public static final String mvCacheDir = externalRoot + "/mixes/mv/cache";
    public static final String mvDownloadDir = externalRoot + "/mixes/mv/down_c";
    public static final String mvAdDir = externalRoot + "/mixes/mv/ad";
    public static final String mvDir = externalRoot + "/mixes/mv";
    public static final String unicomDir = externalRoot + "/mixes/.unicom/";
    public static final String unicomLogFile = externalRoot + "/mixes/unicom.log";
    public static final String singerImageDir = externalRoot + "/mixes/.images/.singer/";
    /**
     * singerImageDir already ends with a slash, so these four subfolders contain a doubled
     * separator, e.g. externalRoot + "/mixes/.images/.singer//.smallsinger/".
     */
    public static final String singerSmallDir = singerImageDir + "/.smallsinger/";
    public static final String singerPullDir = singerImageDir + "/.pullsinger/";
    public static final String singerAlbumDir = singerImageDir + "/.album/";
    public static final String singerMvDir = singerImageDir + "/.mv/";
    public static final String lbsUserImageDir = externalRoot + "/mixes/.images/.lbsuser/";
    public static final String radioImageDir = externalRoot + "/mixes/.images/.radio/";
    public static final String classficationImageDir = externalRoot + "/mixes/.images/.classfication";
    public static final String ringtonesImageDir = externalRoot + "/mixes/.images/.ringtones/";
    private static final ArrayList<Long> longIdList = new ArrayList<>();
    public static String currentDirPath = "./";
    /**
     * The suffixes are mutable, but their .info variants are computed once in the second static
     * block; changing a base suffix later does not update tempInfoSuffix, kgtInfoSuffix or
     * kgeInfoSuffix.
     */
    public static String tempFileSuffix = ".kgtmp";
    public static String kgtSuffix = ".kgt";
    public static String kgeSuffix = ".kge";
    public static String kgmSuffix = ".kgm";
    public static String kglaSuffix = ".kgla";
    public static String kglvSuffix = ".kglv";
    public static String kgmaSuffix = ".kgma";
    public static String errorSuffix = ".error";
    public static String serverHost = "10.0.0.172";
    public static final String configDir = externalRoot + "/mixes/config/";
    public static final String recommendCacheDir = externalRoot + "/mixes/.recommend/recommend";
    public static final String recommendBannerDir = externalRoot + "/mixes/.recommend/banner";
    public static final String recommendTopDir = externalRoot + "/mixes/.recommend/top";
    public static final String recommendClassTagDir = externalRoot + "/mixes/.recommend/classtag";
    public static final String mvChineseDir = externalRoot + "/mixes/.mvv3/chinese";
    public static final String mvOccidentDir = externalRoot + "/mixes/.mvv3/occident";
    public static final String mvSpotDir = externalRoot + "/mixes/.mvv3/spot";
    public static final String mvXingyuefangDir = externalRoot + "/mixes/.mvv3/xingyuefang";
    public static final String recommendSingerDir = externalRoot + "/mixes/.recommend/singer";
    public static final String channelsV3Dir = externalRoot + "/mixes/.channel/channelsv3";
    public static final String channelsAudiencesV3Dir = externalRoot + "/mixes/.channel/channelsaudiencesv3";
    public static final String channelRecsV3Dir = externalRoot + "/mixes/.channel/channelrecsv3";
    public static final String channelsAudiosV3Dir = externalRoot + "/mixes/.channel/channelsauidosv3";
    public static final String discoveryDir = externalRoot + "/mixes/.discovery/";
    public static final String mvEuropeDir = externalRoot + "/mixes/.mvv3/europe";
    public static final String discoveryRecBannerDir = externalRoot + "/mixes/.discovery/discovery_rec_banner";
    public static final String discoverySpecialDir = externalRoot + "/mixes/.discovery/discovery_special";
    public static final String discoverySpecialBannerDir = externalRoot + "/mixes/.discovery/discovery_special_banner";
    public static final String birthdayImageDir = externalRoot + "/mixes/.userinfo/birthday_image";
    public static final String discoverySpecialFollowDir = externalRoot + "/mixes/.discovery/discovery_special_follow";
    public static final String discoveryCacheDir = externalRoot + "/mixes/.discovery/discoverycache";
    public static final String discoveryMvSpecialDir = externalRoot + "/mixes/.discovery/mv/special";
    public static final String discoveryMvEmotionalDir = externalRoot + "/mixes/.discovery/mv/emotional";
    public static final String discoveryMvStarDir = externalRoot + "/mixes/.discovery/mv/star";
    public static final String discoveryMvSoundtrackDir = externalRoot + "/mixes/.discovery/mv/soundtrack";
    public static final String discoveryMvDetailDir = externalRoot + "/mixes/.discovery/mv/detail";
    public static final String searchCacheFile = externalRoot + "/mixes/.search/search";
    /** The folder that search history is saved in. */
    public static final String historyDir = externalRoot + "/mixes/.search/.history/";
    public static final String historyFile = externalRoot + "/mixes/history";
    public static final String kuqunHistoryFile = externalRoot + "/mixes/kuqun/history";
    public static final String ringtonesSearchHistoryFile = externalRoot + "/mixes/ringtones_search_history";
    public static final String listDir = externalRoot + "/mixes/list/";
    public static final String fxSongDir = externalRoot + "/mixes/fxSong/";
    public static final String fxSongUnzipDir = externalRoot + "/mixes/fxSong/unzip";
    public static final String tempX86LibZip = externalRoot + "/mixes/temp_x86_lib.zip";
    public static final String dexDir = externalRoot + "/mixes/dex/";
    @Deprecated
    public static final String fpDir = externalRoot + "/mixes/.fp/";
    public static final String musicHunterDir = externalRoot + "/mixes/music_hunter/";
    public static final String fmDownloadDir = externalRoot + "/mixes/fm/.down_c/";
    public static final String mvJapanDir = externalRoot + "/mixes/.mvv3/japan";
    public static final String discoveryRecDetailDir = externalRoot + "/mixes/.discovery/discovery_rec_detail";
    public static final String discoveryRecVipAreaDir = externalRoot + "/mixes/.discovery/discovery_rec_vip_area";
    public static final String discoveryRecGuessYouLikeDir = externalRoot + "/mixes/.discovery/discovery_rec_guess_you_like";
    public static final String discoverySpecialCategoryDir = externalRoot + "/mixes/.discovery/discovery_special_category";
    public static final String discoveryVideoCategoryDir = externalRoot + "/mixes/.discovery/discovery_video_category";
    public static final String discoverySpecialMasterDir = externalRoot + "/mixes/.discovery/discovery_special_master";
    public static final String discoverySpecialImageDir = externalRoot + "/mixes/.images/.discoverySpecial/";
    /**
     * Blank finals: Java requires the second static block to assign each of them exactly once, so
     * a new field here needs an assignment there, placed after any field its value is built from.
     */
    public static final String backupDir;
    public static final String fmDir;
    public static String tempInfoSuffix;
    public static String kgtInfoSuffix;
    public static String kgeInfoSuffix;
    public static final String mixesRingDir;
    public static final String mixesRingDownloadDir;
    public static final String mixesRingMakeDir;
    public static final String mixesRingRecordDir;
    public static final String mixesRingDiyDir;
    public static final String mixesRingRecordDownloadDir;
    public static final String mixesRingImageDir;
    public static final String mixesRingTempDir;
    public static final String mixesRingRecordSqDir;
    public static final String pluginPatchDir;
    public static final String pluginApkDir;
    public static final String tagImageDir;
    public static final String tagSpecialDir;
    public static final String tagAlbumDir;
    public static final String discoveryRecSongDir;
    public static final String musicStoreDiscoveryRecDetailDir;
    public static final String dynamicDir;
    public static final String dynamicVideoDir;
    public static final String dynamicVideoCacheDir;
    public static final String videoEffectsCacheDir;
    public static final String videoEffectsDir;
    public static final String videoLettersStripDir;
    public static final String dynamicVideoEffectsDir;
    public static final String dynamicVideoFrameDir;
    public static final String mvRecBannerDir;
    public static final String mvCategoryDir;
    public static final String mvRecDetailDir;
    public static final String dailyBillRecSongDir;
    public static final String dailyBillDir;
    public static final String playerAdvertisementDir;
    public static final String playerAdsDir;
    /**
     * Resolved once in the second static block and never updated afterwards.
     */
    public static final String guessTrashcanDir;
    public static final String guessRecSettingSongDir;
    public static final String friendIconDir;
    public static final String chatUserDir;
    public static final String kuqunImageDir;
    public static final String kuqunDetailImageDir;
    public static final String kuqunDiscoveryImageDir;
    public static final String voiceDir;
    public static final String yuyinDir;
    public static final String ugcDir;
    public static final String descriptionDir;
    public static final String h5VoiceBase;
    /**
     * Starts as h5VoiceBase plus ".amr" and is replaced by setVoiceFileName.
     */
    public static String h5VoiceFile;
    public static final String msgChatCameraDir;
    public static final String ugcSelectImageDir;
    public static final String mixesWebImageDir;
    public static final String msgChatPictureDir;
    public static final String compressDir;
    public static final String msgChatVirtualDir;
    public static final String musicPackageAdDir;
    public static final String msgChatPrivateImageDir;
    public static final String msgChatImgMsgDir;
    public static final String msgChatImgLoadDir;
    public static final String imagesDir;
    public static final String redPacketImageDir;
    public static final String fxMainImageDir;
    public static final String concertDir;
    public static final String networkCacheDir;
    public static final String httpClientDir;
    public static final String songCommentImageDir;
    public static final String mainDynamicDir;
    public static final String navigationAdImageDir;
    public static final String msgChatShareImageDir;
    public static final String runningCacheDir;
    public static final String gpsDataDir;
    public static final String gpsDataBackupDir;
    public static final String localPluginDir;
    public static final String voiceHelperDir;
    public static final String ucenterBgDir;
    public static final String ucenterLikeDir;
    public static final String ucenterBgDetailDir;
    public static final String lyricVideoDir;
    public static final String userDir;
    public static final String shortVideoDir;
    public static final String albumVideoDir;
    public static final String kanBigGiftDir;
    public static final String settingDir;
    public static final String settingApkDir;
    public static final String tempFileDir;
    public static final String aireadMakeDir;
    public static final String aireadPlayDir;
    public static final String aireadMixDir;
    public static final String albumSquareDir;
    public static final String albumSquareUploadDir;
    public static final String albumSquareDraftsDir;
    /**
     * True means the second static block has run to its end and every path above has been
     * assigned; code running during class initialization sees false.
     */
    public static volatile boolean initialized;

    /**
     * Without the storage permission, maps a path under external storage into the app's own files directory.
     */
    public static String resolveExternalPath(String str) {
        // Once the latch is set, the whole body is skipped and the input comes back unchanged.
        if (!storagePermissionGranted) {
            Context applicationContext = KGCommonApplication.getContext();

            // Checked on every call until the permission is granted, so a grant made at runtime
            // takes effect on the next call; paths that were already resolved keep the location
            // they were given.
            if (KGPermission.hasPermissions(applicationContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storagePermissionGranted = true;
                // Cleared because every later call returns at the latch and never reads it again.
                cachedDirPath = null;
            } else {
                // Prefers the app's external files directory and falls back to the internal one;
                // if both are null there is nowhere to remap to, so the input is returned as is.
                File file = externalFilesDir;

                if (file == null) {
                    file = internalFilesDir;
                    if (file == null) {
                        return str;
                    }
                }

                // If the target is missing or is a plain file, mkdir tries to create it, one level
                // only, so its parent must exist; on success its path is recorded. Remapping then
                // goes ahead only if cachedDirPath holds a path, from this call or an earlier
                // successful mkdir; otherwise the input is returned.
                if (!file.exists() || !file.isDirectory()) {
                    if (file.mkdir()) {
                        cachedDirPath = file.getAbsolutePath();
                    }

                    if (TextUtils.isEmpty(cachedDirPath)) {
                        return str;
                    }
                }

                // Strips the first externalRoot.length() characters without comparing them, so
                // callers pass externalRoot plus a suffix; an empty input, or one no longer than
                // externalRoot, is returned unchanged. Example: with externalRoot
                // "/storage/emulated/0" and input "/storage/emulated/0/mixes/lyrics", the suffix
                // "/mixes/lyrics" becomes a child of the files directory, giving "<files
                // dir>/mixes/lyrics". getAbsolutePath drops any trailing slash, which is why many
                // callers append File.separator afterwards.
                if (!TextUtils.isEmpty(str) && str.length() > externalRoot.length()) {
                    str = new File(file, str.substring(externalRoot.length())).getAbsolutePath();
                }
            }
        }

        return str;
    }

    /**
     * Calls resolveExternalPath on every call instead of returning guessTrashcanDir. Once the
     * permission has been granted, it returns externalRoot + "/mixes/.guessyoulike/trashcan/" with
     * its slash, while the field may still hold the files-directory path without one.
     */
    public static String getGuessTrashcanDir() {
        return resolveExternalPath(externalRoot + "/mixes/.guessyoulike/trashcan/");
    }

    /**
     * Resolves the non-final resource paths. The first static block runs it, and it is public so
     * it can run again, e.g. after the permission is granted, when each resolve returns its input
     * unchanged and the fields move back to external storage. Every result except the two share
     * images gets File.separator appended, so folder paths end in a slash whether remapped or not.
     */
    public static void initResourcePaths() {
        fsSingerResDir = resolveExternalPath(externalRoot + "/mixes/.fssingerres") + File.separator;
        // These two lie inside the fsSingerResDir folder and are resolved from its external path,
        // since fsSingerResDir itself may already be remapped.
        singerAlbumResDir = resolveExternalPath(externalRoot + "/mixes/.fssingerres/.album") + File.separator;

        albumAvatarDir = resolveExternalPath(externalRoot + "/mixes/.fssingerres/.albumAvatar") + File.separator;

        singerResDir = resolveExternalPath(externalRoot + "/mixes/.singerres") + File.separator;
        customSingerResDir = resolveExternalPath(externalRoot + "/mixes/.customsingerres") + File.separator;
        shareLyricPortraitImage = resolveExternalPath(externalRoot + "/mixes/.singerres/sharelyricportraitimage.jpg");
        shareLyricLetterImage = resolveExternalPath(externalRoot + "/mixes/.singerres/sharelyricletterimage.jpg");
        lyricsDir = resolveExternalPath(externalRoot + "/mixes/lyrics") + File.separator;
        tempLyricsDir = resolveExternalPath(externalRoot + "/mixes/temp_lyrics") + File.separator;
        makeLyricsDir = resolveExternalPath(externalRoot + "/mixes/make_lyrics") + File.separator;
        // A different folder from KS_MODEL_DIR, which is never resolved.
        ksModelDir = resolveExternalPath(externalRoot + "/mixes/.ks/model") + File.separator;
    }

    public static synchronized void setVoiceFileName(String str) {
        h5VoiceFile = h5VoiceBase + str;
    }

    static {
        // AppConfig is consulted during class load. The default variant keeps backups directly in
        // "/mixes/.backupsv901/", and any other variant adds a "com.zaltatro.android.remix/"
        // subfolder.
        backupDir = externalRoot + "/mixes/.backupsv901/" + (AppConfig.isDefaultVariant() ? "" : "com.zaltatro.android.remix/");
        fmDir = externalRoot + "/mixes/fm/";
        // Each .info suffix is its base plus ".info", e.g. ".kgtmp" becomes ".kgtmp.info". The
        // base fields already hold their values here because they come earlier in the text.
        tempInfoSuffix = tempFileSuffix + ".info";
        kgtInfoSuffix = kgtSuffix + ".info";
        kgeInfoSuffix = kgeSuffix + ".info";
        // mixesDir ends with a slash, so this is externalRoot + "/mixes/mixesRing" with no
        // trailing one, which is why each subfolder below adds File.separator first. For example,
        // mixesRingRecordDownloadDir becomes externalRoot + "/mixes/mixesRing/record/.down_c/" on
        // Android. mixesRingDownloadDir is the only one here without a trailing separator.
        mixesRingDir = mixesDir + "mixesRing";
        mixesRingDownloadDir = mixesRingDir + File.separator + ".down_c";
        mixesRingMakeDir = mixesRingDir + File.separator + "Make" + File.separator;
        mixesRingRecordDir = mixesRingDir + File.separator + "record" + File.separator;
        mixesRingDiyDir = mixesRingDir + File.separator + "DIY" + File.separator;
        mixesRingRecordDownloadDir = mixesRingDir + File.separator + "record" + File.separator + ".down_c" + File.separator;
        mixesRingImageDir = mixesRingDir + File.separator + "img" + File.separator;
        mixesRingTempDir = mixesRingDir + File.separator + ".tmpf" + File.separator;
        mixesRingRecordSqDir = mixesRingDir + File.separator + "record" + File.separator + "sq" + File.separator;
        // Resolved at class load; neither input ends in a slash, so both results lack one whether
        // remapped or not.
        pluginPatchDir = resolveExternalPath(externalRoot + "/mixes/.plugin/patch");
        pluginApkDir = resolveExternalPath(externalRoot + "/mixes/.plugin/pluginapk");
        tagImageDir = externalRoot + "/mixes/.images/.tag/";
        // tagImageDir ends with a slash, so the tag subfolders contain a doubled separator, as do
        // kuqunDetailImageDir, kuqunDiscoveryImageDir and settingApkDir further down.
        tagSpecialDir = tagImageDir + "/.tagspecial/";
        tagAlbumDir = tagImageDir + "/.tagalbum/";
        discoveryRecSongDir = externalRoot + "/mixes/.discovery/discovery_rec_song";
        musicStoreDiscoveryRecDetailDir = externalRoot + "/mixes/.discovery/musicstore_discovery_rec_detail";
        dynamicDir = externalRoot + "/mixes/.discovery/dynamic/";
        // dynamicVideoDir and dynamicVideoCacheDir are the same string, as are gpsDataDir and
        // gpsDataBackupDir below, so each pair names one folder.
        dynamicVideoDir = externalRoot + "/mixes/.discovery/dynamic/video/";
        dynamicVideoCacheDir = externalRoot + "/mixes/.discovery/dynamic/video/";
        videoEffectsCacheDir = externalRoot + "/mixes/video_effects/cache/";
        videoEffectsDir = externalRoot + "/mixes/video_effects/";
        videoLettersStripDir = externalRoot + "/mixes/.discovery/dynamic/video/letters_strip/";
        dynamicVideoEffectsDir = externalRoot + "/mixes/.discovery/dynamic/video/effects/";
        dynamicVideoFrameDir = externalRoot + "/mixes/.discovery/dynamic/video/frame/";
        mvRecBannerDir = externalRoot + "/mixes/.mvv3/mv_rec_banner";
        mvCategoryDir = externalRoot + "/mixes/.mvv3/mv_category";
        mvRecDetailDir = externalRoot + "/mixes/.mvv3/mv_rec_detail";
        dailyBillRecSongDir = externalRoot + "/mixes/.discovery/dailybill_rec_song";
        dailyBillDir = externalRoot + "/mixes/.discovery/dailybill/";
        playerAdvertisementDir = externalRoot + "/mixes/.player/advertisement/";
        playerAdsDir = externalRoot + "/mixes/.player/ad/";
        guessTrashcanDir = resolveExternalPath(externalRoot + "/mixes/.guessyoulike/trashcan/");
        // Both guess-you-like folders are resolved, and a remapped result ends without its
        // trailing slash.
        guessRecSettingSongDir = resolveExternalPath(externalRoot + "/mixes/.guessyoulike/recsettingsong/");
        friendIconDir = externalRoot + "/mixes/.userinfo/friendicon/";
        // Resolves again the value that initResourcePaths stored during the first static block.
        // After class load ksModelDir is therefore the resolved path with a trailing slash,
        // until initResourcePaths runs again.
        ksModelDir = resolveExternalPath(externalRoot + "/mixes/.ks/model") + File.separator;
        chatUserDir = externalRoot + "/mixes/msgchat/.chat_user";
        kuqunImageDir = externalRoot + "/mixes/.images/.kuqun/";
        kuqunDetailImageDir = kuqunImageDir + "/.detail/";
        kuqunDiscoveryImageDir = kuqunImageDir + "/.discovery/";
        voiceDir = externalRoot + "/mixes/.voice/";
        // Resolved like the folders above; a remapped result loses its trailing slash.
        yuyinDir = resolveExternalPath(externalRoot + "/mixes/.yuyin/");
        ugcDir = resolveExternalPath(externalRoot + "/mixes/.ugc/");
        descriptionDir = externalRoot + "/mixes/.description/";
        // h5VoiceBase must be assigned before h5VoiceFile, because Java rejects reading a blank
        // final in this block before its assignment; setVoiceFileName builds on it as well.
        h5VoiceBase = voiceDir + "h5voice";
        h5VoiceFile = h5VoiceBase + ".amr";
        msgChatCameraDir = externalRoot + "/mixes/msgchat/camera/";
        ugcSelectImageDir = externalRoot + "/mixes/ugc_select_img/";
        mixesWebImageDir = externalRoot + "/mixes/mixesWebImg/";
        msgChatPictureDir = externalRoot + "/mixes/msgchat/picture/";
        compressDir = externalRoot + "/mixes/.compress/";
        msgChatVirtualDir = externalRoot + "/mixes/msgchat/.virtual/";
        musicPackageAdDir = externalRoot + "/mixes/.musicpackagead/";
        msgChatPrivateImageDir = externalRoot + "/mixes/.images/.msgchat/.private/";
        msgChatImgMsgDir = externalRoot + "/mixes/.images/.msgchat/.imgmsg/";
        msgChatImgLoadDir = externalRoot + "/mixes/.images/.msgchat/.imgload/";
        imagesDir = externalRoot + "/mixes/images";
        redPacketImageDir = externalRoot + "/mixes/.images/.album/.redpacket/";
        fxMainImageDir = externalRoot + "/mixes/.images/.fxmain/";
        concertDir = externalRoot + "/mixes/.concert/";
        networkCacheDir = externalRoot + "/mixes/.networkcache/";
        httpClientDir = externalRoot + "/mixes/.httpclient/";
        songCommentImageDir = externalRoot + "/mixes/.images/.comment/.songcomment/";
        mainDynamicDir = externalRoot + "/mixes/.main_dynamic";
        navigationAdImageDir = externalRoot + "/mixes/.images/.navigation/.adimage/";
        msgChatShareImageDir = externalRoot + "/mixes/.images/.msgchat/.share/";
        runningCacheDir = externalRoot + "/mixes/.running/";
        gpsDataDir = externalRoot + "/mixes/GPSDATA/";
        gpsDataBackupDir = externalRoot + "/mixes/GPSDATA/";
        // The last path resolved at load; the folders after it are plain concatenations.
        localPluginDir = resolveExternalPath(externalRoot + "/mixes/.localplugin/");
        voiceHelperDir = externalRoot + "/mixes/.voicehelper/";
        ucenterBgDir = externalRoot + "/mixes/.ucenter/bg/";
        ucenterLikeDir = externalRoot + "/mixes/.ucenter/like/";
        ucenterBgDetailDir = externalRoot + "/mixes/.ucenter/bgdetail/";
        lyricVideoDir = externalRoot + "/mixes/.lyricvideo/";
        userDir = externalRoot + "/mixes/.user/";
        shortVideoDir = externalRoot + "/mixes/.shortvideo/";
        albumVideoDir = externalRoot + "/mixes/albumvideo/";
        kanBigGiftDir = externalRoot + "/mixes/.kanbiggift/";
        settingDir = externalRoot + "/mixes/setting/";
        settingApkDir = settingDir + "/apk/";
        tempFileDir = externalRoot + "/mixes/.tempfile";
        aireadMakeDir = externalRoot + "/mixes/.airead/make/";
        aireadPlayDir = externalRoot + "/mixes/.airead/play/";
        aireadMixDir = externalRoot + "/mixes/.airead/mix/";
        // albumSquareDir ends with a slash, so the upload and drafts folders are appended without
        // one.
        albumSquareDir = externalRoot + "/mixes/.albumsquare/";
        albumSquareUploadDir = albumSquareDir + "uploadimg/";
        albumSquareDraftsDir = albumSquareDir + "drafts/";
        // If any earlier line in this block throws, class initialization fails and this assignment
        // is never reached.
        initialized = true;
    }
}
