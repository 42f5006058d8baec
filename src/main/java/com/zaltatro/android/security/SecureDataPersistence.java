/*
 * Reads text files from the "sv" directory of external storage and decrypts their hex content with
 * AesCrypto. readSecure applies a fixed built-in key and delegates to readDecrypted.
 */
package com.zaltatro.android.security;

import android.os.Environment;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.util.FxLog;

public class SecureDataPersistence {
    public final static String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sv";
    public static String readSecure(String fileName) {
        return readDecrypted(fileName, "A(E~S@_[!?*&|^DKAppInfo");
    }
    
    public static String readDecrypted(String fileName,String key){
        String unDecryptData = null;
        String DecryptData = null;
        try {
            unDecryptData = FileUtils2.readFileText(STORAGE_DIR + "/" + fileName);
            FxLog.info("SecureDataPersistenceUtil","unDecryptData data =" + unDecryptData);
            // A file read that yields null skips decryption, and any exception is caught, so the
            // method returns null in both cases rather than throwing.
            if(unDecryptData != null)
                DecryptData = AesCrypto.decryptHexString(unDecryptData,key);
        }catch (Exception e){
            e.printStackTrace();
        }
        FxLog.info("SecureDataPersistenceUtil","DecryptData data =" + DecryptData);
        return DecryptData;
    }
}
