/*
 * Decrypts Base64 AES/CBC content with a key built from the app's own signing certificate. The key
 * is the SHA digest of the first signature, Base64-encoded and padded to 32 characters, and it is
 * cached in a static field after it is first built. Every exception is caught and printed, so both
 * decrypt methods return null when any step fails. formatDate is a separate helper that formats
 * epoch milliseconds as year-month-day in the default time zone.
 */
package com.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    /**
     * Serves both as the CBC initialisation vector and as the source of the key padding bytes.
     */
    private static byte[] iv = {
            0x30, 0x30, 0x30, 0x30,
            0x30, 0x30, 0x30, 0x30,
            0x30, 0x30, 0x30, 0x30,
            0x30, 0x30, 0x30, 0x30
    };

    /**
     * Built once per process. A null result is not kept, so a failed signature lookup is tried
     * again on the next call.
     */
    private static String cachedKey;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static String getSignatureHash(Context context) {
        String key = null;
        try {
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = pkginfo.signatures;

            if(signs.length > 0){
                Signature signature = signs[0];
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                // Base64.DEFAULT adds a trailing line break, and trim removes it so it does not
                // become part of the key.
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            }
        } catch(Throwable e){
            e.printStackTrace();
        }
        return key;
    }

    // The key is the signature hash, padded with '0' characters up to 32 bytes.
    private static String getKey(Context context){
        if(cachedKey == null){
            cachedKey = getSignatureHash(context);

            if(cachedKey != null && cachedKey.length() < 32){
                int len = 32 - cachedKey.length();

                byte[] b = new byte[len];

                // Copies only the first len bytes so the key reaches exactly 32 characters. A
                // SHA-1 digest is 20 bytes and encodes to 28 Base64 characters, giving len 4.
                System.arraycopy(iv, 0, b, 0, len);

                cachedKey += new String(b);
            }
        }

        return cachedKey;
    }

    public static String decryptString(Context context, String content){
    	return decryptBytes(context, content.getBytes());
    }

    public static String decryptBytes(Context context, byte[] content){
        String decryptString = null;
        try{
            byte[] encrypted = Base64.decode(content, 10);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // If getKey returned null, the resulting exception is caught below and the method
            // returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(context).getBytes(), "AES"), new IvParameterSpec(iv));

            byte[] decrypted = cipher.doFinal(encrypted);

            decryptString = new String(decrypted);
        } catch(Throwable e){
            e.printStackTrace();
        }
        return decryptString;
    }

    public static String formatDate(long millis){
        Date date = new Date(millis);

        return dateFormat.format(date);
    }
}
