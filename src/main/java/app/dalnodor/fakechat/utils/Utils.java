package app.dalnodor.fakechat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the screens. Values are kept in the SharedPreferences the callers pass in.
 */
public class Utils {

    private static final String BACKGROUND = "background";
    private static final String MY_PROFILE_PHOTO = "myPP";

    /**
     * Title shown on the video call screen; null leaves the layout's text.
     */
    public static String appTitle;

    /**
     * Decodes the image file at path with the largest power-of-two sample size that still keeps
     * it at least reqWidth by reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The chat wallpaper's path, "" when none is stored.
     */
    public static String getBackground(SharedPreferences prefs) {
        return getData(prefs, BACKGROUND);
    }

    public static void setBackground(SharedPreferences prefs, String path) {
        setData(prefs, BACKGROUND, path);
    }

    public static void clearBackground(SharedPreferences prefs) {
        prefs.edit().remove(BACKGROUND).apply();
    }

    /**
     * The string stored under key, "" when none is stored.
     */
    public static String getData(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public static void setData(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The user's own profile photo path, "" when none is stored. AutoChangeProfilePhoto stores it.
     */
    public static String getMyPP(SharedPreferences prefs) {
        return getData(prefs, MY_PROFILE_PHOTO);
    }

    public static void setMyPP(SharedPreferences prefs, String path) {
        setData(prefs, MY_PROFILE_PHOTO, path);
    }

    /**
     * The file path of a picked image: a file: URI's own path, or a content: URI's MediaStore
     * DATA column (null when the provider has no row for it).
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /**
     * Opens this app's page in the system settings, where a refused permission can be granted.
     */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits a count of seconds into {minutes, seconds}.
     */
    public static int[] splitToComponentTimes(int seconds) {
        return new int[]{seconds / 60, seconds % 60};
    }
}
