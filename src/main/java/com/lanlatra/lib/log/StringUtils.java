/*
 * Text and app helpers for the screens: mobile numbers are checked by one pattern and masked,
 * request values are URL-encoded, keywords and prices are styled with spans, and dp sizes, toasts,
 * channel, version and installed-app queries go through the Context passed in. Many public methods
 * are alias names that forward to one working method, so changing that method changes every alias.
 * The channel is stored in the shared PreferenceHelper.
 */
package com.lanlatra.lib.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.lanlatra.galaxy.common.prefs.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: checks and masking of mobile numbers, URL encoding of request values, highlighted
 * keywords, prices, dp sizes, toasts and a few app facts (channel, version, installed apps).
 */
public class StringUtils {

    /** Folder of saved pictures, ending with a slash. */
    public static final String PICTURE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/galaxy/";

    /**
     * Exactly 11 digits starting with 1: 13812345678 matches, while the 10-digit 1381234567 and
     * +8613812345678 do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ff6600");

    public static boolean isMobileNumber(String text) {
        // null is answered false before it can reach the matcher.
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidPhone(String text) {
        return isMobileNumber(text);
    }

    public static boolean needsFormat(String text) {
        return isMobileNumber(text);
    }

    /**
     * Hides the middle four digits of a mobile number: 13812345678 gives 138****5678.
     */
    public static String maskMobile(String mobile) {
        // Text shorter than 7 characters makes substring throw, and null throws too; for 11
        // digits, the first 3 and last 4 stay visible.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static String maskPhone(String mobile) {
        return maskMobile(mobile);
    }

    public static String formatName(String mobile) {
        return maskMobile(mobile);
    }

    public static String format(String mobile) {
        return maskMobile(mobile);
    }

    /**
     * A login name without any blanks.
     */
    public static String formatUserName(String name) {
        // \s removes whitespace anywhere, not only at the ends: "a b\t" gives "ab".
        return name.replaceAll("\\s", "");
    }

    /**
     * Passwords are 6 to 20 characters long.
     */
    public static boolean isValidPassword(String password) {
        // Only the length is checked, with inclusive bounds: 6 and 20 characters pass, any
        // characters allowed.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    public static boolean isLegalPassword(String password) {
        return isValidPassword(password);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // A leading [ after trimming picks the array parser; anything else must parse as an
            // object, so a bare number such as "123" gives false.
            if (text.trim().startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * URL-encodes a request value as UTF-8; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Spaces become + and non-ASCII characters become UTF-8 percent escapes: "a b" gives
            // "a+b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String encodeCity(String text) {
        return encode(text);
    }

    public static String formatParam(String text) {
        return encode(text);
    }

    public static String escape(String text) {
        return encode(text);
    }

    /**
     * A located city name as the city table holds it: "北京市" gives "北京".
     */
    public static String normalizeCityName(String name) {
        // Every 市 is removed, not only a trailing one.
        return name == null ? "" : name.replace("市", "");
    }

    public static String formatText(String text) {
        return text == null ? "" : text;
    }

    public static String join(Iterator<?> iterator, String separator) {
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            // The separator goes only between items, so an empty iterator gives "" and one item
            // gives just that item; a null item is appended as "null".
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Colours every occurrence of the keyword in the text.
     */
    public static CharSequence highlight(String text, String keyword) {
        return highlightKeywords(text, new String[]{keyword});
    }

    public static CharSequence highlightKeyword(String text, String keyword) {
        return highlight(text, keyword);
    }

    public static CharSequence highlightKeywords(String text, String[] keywords) {
        // A null text is treated as "", so no span is set and an empty text comes back.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String content = spannable.toString();
        for (String keyword : keywords) {
            // An empty keyword is skipped because indexOf would find it at every position and the
            // loop would not advance.
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            int start = content.indexOf(keyword);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so occurrences do not overlap: in "aaa" the
                // keyword "aa" is coloured once, from 0 to 2.
                start = content.indexOf(keyword, start + keyword.length());
            }
        }
        return spannable;
    }

    public static CharSequence formatMentions(String text, String[] mentions) {
        return highlightKeywords(text, mentions);
    }

    /**
     * A price in fen as yuan with two decimals: 1234 gives "12.34".
     */
    public static String formatPrice(long fen) {
        // Dividing by 100.0 keeps the cents and %.2f rounds to two places: 1234 gives "12.34", 5
        // gives "0.05", -150 gives "-1.50".
        return String.format(Locale.CHINA, "%.2f", fen / 100.0);
    }

    /**
     * "¥" and the price, the price drawn at the given size in sp.
     */
    public static CharSequence getPriceSpan(Context context, long fen, float textSize) {
        // Only the number after ¥ is sized, since sizeSpan looks for formatPrice(fen) in the text.
        return sizeSpan("¥" + formatPrice(fen), formatPrice(fen), textSize);
    }

    /**
     * The string resource filled with the price, the price drawn at the given size in sp.
     */
    public static CharSequence formatPriceSpan(Context context, long fen, float textSize, int resId) {
        // The span goes on the first place the formatted price appears in the filled string; if it
        // is absent, the text comes back without a span.
        return sizeSpan(context.getString(resId, formatPrice(fen)), formatPrice(fen), textSize);
    }

    private static CharSequence sizeSpan(String text, String part, float textSize) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            // The true flag makes the size density-independent; the float is truncated, so 14.9
            // becomes 14.
            spannable.setSpan(new AbsoluteSizeSpan((int) textSize, true), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive sizes: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static void showToast(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showTip(Context context, String text) {
        showToast(context, text);
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The channel named by the manifest's UMENG_CHANNEL meta-data, "" when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // Manifest meta-data that looks numeric comes back as an Integer, so
                // String.valueOf turns it into text either way.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("yi", "channel error.", e);
        }
        return "";
    }

    /**
     * Stores the channel under "key_channel", which the request headers carry.
     */
    public static void setChannel(String channel) {
        PreferenceHelper.getInstance().putValue("key_channel", channel);
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Succeeds only when the package can be found; on Android 11 and later a package not
            // visible to this app also throws and reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies the file into a temporary file, which the upload then sends.
     */
    public static File createTempUploadFile(String path) {
        try {
            File source = new File(path);
            // The copy goes into the default temp folder, named with the prefix upload_, generated
            // digits, an underscore and the source name.
            File copy = File.createTempFile("upload_", "_" + source.getName());
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, and only the bytes read each time are written.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the streams after a failed copy too.
                in.close();
                out.close();
            }
            return copy;
        } catch (IOException e) {
            // Any I/O failure, including a missing source file, comes out as an unchecked
            // IllegalStateException that carries the path and the cause.
            throw new IllegalStateException("cannot copy " + path, e);
        }
    }
}
