/*
 * Static helpers for hashing, storage paths, URL extraction and symmetric string encryption. md5
 * produces a hex digest that packageVersionKey and appSignatureHash build on: together they fold
 * the package name, version code, signing certificates and the debuggable flag into one digest.
 * downloadDir chooses a folder under public storage, and extractUrl pulls the first URL-like token
 * out of free text. The instance methods encrypt and decrypt mirror each other and share the same
 * key, IV and cipher settings, all taken from Base64 literals through decodeBase64.
 */
package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.utils.MyApplication;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppUtils {
    /**
     * BigInteger with signum 1 reads the digest as a positive number, and toString(16) drops
     * leading zeros, so a digest whose first byte is 0x0a yields a string starting with "a" that
     * is shorter than 32 characters; any exception leaves the result as "".
     */
    public static String md5(String str) {
        String md5Str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] messageDigestBytes;
            messageDigest.update(str.getBytes(), 0, str.length());
            messageDigestBytes = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1,messageDigestBytes);
            md5Str = bigInt.toString(16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Result is the md5 of the package name plus "_" and the version code, for example "<hex>_12";
     * if the package lookup throws, the suffix stays empty and only the hashed name is returned.
     */
    public static String packageVersionKey(Context context)  {
        String appId = "";
        String version = "";
        try {
            appId = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(appId, 0);
            version = "_"+info.versionCode;
        } catch (Exception e) {
        }
        appId = md5(appId)+version;
        return appId;
    }


    /**
     * String.split drops trailing empty pieces, so "a/b/c.mp4" gives "c.mp4" but "a/b/" gives "b";
     * null or empty input returns "".
     */
    public static String lastPathSegment(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) return "";
        String[] seg = urlStr.split("/");
        String fName = seg[seg.length-1];
        return fName;
    }

    /**
     * The app-specific external folder is kept only as a fallback for when building the public
     * path throws; once the Download/IGDownloads path is built it is returned even if mkdirs fails
     * to create it.
     */
    public static File downloadDir() {
        File rFile = MyApplication.instance.getExternalFilesDir("");
        File externalFile = new File(rFile, "");
        try {
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "IGDownloads");
            externalFile = f;
            if(!f.exists()) f.mkdirs();
        } catch (Exception e) {

        }
        return externalFile;
    }

    public static final String extractUrl(String data) {
        // Matches an optional scheme or "www", then the shortest run of non-whitespace characters
        // outside the CJK ideograph range that reaches a dot and one of six suffixes, then the
        // rest of that token; only the first match replaces the input, and text with no match is
        // returned unchanged.
        Pattern pattern = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            data = matcher.group(0);
        }
        return data;
    }

    /**
     * Every signing certificate's char string is concatenated before hashing, so a different
     * certificate set, a debuggable build or a new version code each change the digest; if the
     * package lookup throws, the digest covers only the marker and the version key.
     */
    public static String appSignatureHash(Context context) {
        StringBuilder allHash = new StringBuilder();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                allHash.append(signature.toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // debuggable builds hash an extra marker
        if ((0 != (context.getApplicationInfo().flags & (ApplicationInfo.FLAG_DEBUGGABLE)))) {
            allHash.append("QUVT");
        }
        allHash.append(packageVersionKey(context));
        return md5(allHash.toString());
    }

    /**
     * Bytes are turned into a String with the platform default charset.
     */
    public String decodeBase64(String input) {
        byte[] decoded = Base64.decode(input, Base64.DEFAULT);
        return new String(decoded);
    }


    /**
     * Expects the Base64 output of encrypt, since it uses the same key, IV and transformation in
     * decrypt mode; malformed Base64 or bad padding raises an exception to the caller.
     */
    public String decrypt(String text) throws Exception {
        String key = decodeBase64("RG9udFVzZVRoaXNAQEBAQA");
        String iv = decodeBase64("Q29kZUBAQEBAQEBAQEBAQA");
        byte[] encrypted = Base64.decode(text, Base64.DEFAULT);

        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF8"), decodeBase64("QUVT"));
        Cipher cipher = Cipher.getInstance(decodeBase64("QUVTL0NCQy9QS0NTNVBhZGRpbmc"));
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF8")));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, "UTF-8");
    }

    /**
     * The Base64.DEFAULT output contains line breaks, which Base64.decode in decrypt accepts, so
     * the two calls round-trip.
     */
    public String encrypt(String text) throws Exception {
        String key = decodeBase64("RG9udFVzZVRoaXNAQEBAQA");
        String iv = decodeBase64("Q29kZUBAQEBAQEBAQEBAQA");

        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF8"), decodeBase64("QUVT"));
        Cipher cipher = Cipher.getInstance(decodeBase64("QUVTL0NCQy9QS0NTNVBhZGRpbmc"));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF8")));
        byte[] encrypted = cipher.doFinal(text.getBytes());
        return Base64.encodeToString(encrypted,Base64.DEFAULT);
    }


}
