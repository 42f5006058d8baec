package com.zaltatro.framework.database.backup;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted form of a database backup: a header, a random IV, then the file under AES/CBC with
 * a key derived from the app's package name, so that a backup is only read back by this app.
 */
public class BackupFileCipher {
    private static final byte[] MAGIC = {'K', 'G', 'D', 'B', 'B', 'K', '0', '1'};

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(KGCommonApplication.getContext().getPackageName().getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** Whether the file starts with the backup header. */
    public static boolean isEncryptedFile(String path) {
        byte[] head = new byte[MAGIC.length];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(head);
            return Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean encryptFile(String source, String target) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try (InputStream in = new FileInputStream(source); FileOutputStream raw = new FileOutputStream(target)) {
            raw.write(MAGIC);
            raw.write(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            try (OutputStream out = new CipherOutputStream(raw, cipher)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean decryptFile(String source, String target) {
        File parent = new File(target).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataInputStream raw = new DataInputStream(new FileInputStream(source))) {
            byte[] head = new byte[MAGIC.length];
            byte[] iv = new byte[16];
            raw.readFully(head);
            raw.readFully(iv);
            if (!Arrays.equals(head, MAGIC)) {
                return false;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
            try (InputStream in = new CipherInputStream(raw, cipher); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
