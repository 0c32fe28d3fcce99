package com.lanlatra.lib.log;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.lanlatra.umwidget.BottomSheetDialogs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toasts and the small text, price, size and device helpers the screens share.
 */
public class ToastUtil {

    /**
     * Folder that saved pictures go to, ending with a slash.
     */
    public static String savePath = Environment.getExternalStorageDirectory().getPath() + "/17House/";

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showShort(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showError(Context context, String text) {
        show(context, text);
    }

    /**
     * The bottom picker dialog (first_tv, second_tv, third_tv); the caller shows it.
     */
    public static Dialog createDialog(Context context) {
        return BottomSheetDialogs.createBottomSheet(context);
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return StringUtils.dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return StringUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return StringUtils.dp2px(context, dp);
    }

    /**
     * Yuan with two decimals: 1250 / 100d gives "12.50".
     */
    public static String formatPrice(double yuan) {
        return new DecimalFormat("0.00").format(yuan);
    }

    /**
     * "¥" and the amount in fen as yuan, the amount drawn at textSize pixels: 1250 gives "¥12.50".
     */
    public static SpannableString formatMoney(Context context, long fen, float textSize) {
        SpannableString money = new SpannableString("\uffe5" + formatPrice(fen / 100d));
        money.setSpan(new AbsoluteSizeSpan((int) textSize), 1, money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return money;
    }

    public static SpannableString formatPrice(Context context, long fen, float textSize) {
        return formatMoney(context, fen, textSize);
    }

    public static SpannableString getPriceSpan(Context context, long fen, float textSize) {
        return formatMoney(context, fen, textSize);
    }

    /**
     * Styles each of spanTexts where it next occurs in text: colour, size in dp and bold come from
     * the lists at the same index. A part not found in text is skipped.
     */
    public static SpannableStringBuilder buildSpannable(String text, ArrayList<String> spanTexts, ArrayList<Integer> colors,
                                                        ArrayList<Integer> sizes, ArrayList<Boolean> bolds) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int from = 0;
        for (int i = 0; i < spanTexts.size(); i++) {
            String part = spanTexts.get(i);
            int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part, from);
            if (start < 0) {
                continue;
            }
            int end = start + part.length();
            builder.setSpan(new ForegroundColorSpan(colors.get(i)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(sizes.get(i), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bolds.get(i)) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return builder;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * Hides the middle four digits: "13812345678" gives "138****5678". Shorter text is kept.
     */
    public static String maskPhoneNumber(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Names that are mobile numbers are shown masked; these pairs ask and mask.
     */
    public static boolean shouldFormat(String name) {
        return isPhoneNumber(name);
    }

    public static String formatNickname(String name) {
        return maskPhoneNumber(name);
    }

    public static boolean shouldConvertName(String name) {
        return isPhoneNumber(name);
    }

    public static String convertName(String name) {
        return maskPhoneNumber(name);
    }

    public static boolean shouldReplaceNick(String name) {
        return isPhoneNumber(name);
    }

    public static String replaceNick(String name) {
        return maskPhoneNumber(name);
    }

    public static boolean needsNormalize(String name) {
        return isPhoneNumber(name);
    }

    public static String normalize(String name) {
        return maskPhoneNumber(name);
    }

    public static boolean needsSanitize(String name) {
        return isPhoneNumber(name);
    }

    public static String sanitize(String name) {
        return maskPhoneNumber(name);
    }

    public static String formatMobile(String mobile) {
        return maskPhoneNumber(mobile);
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }

    public static boolean isInteger(String text) {
        return text != null && text.matches("-?\\d+");
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean hasContent(String text) {
        return isNotEmpty(text);
    }

    public static boolean isValid(String text) {
        return isNotEmpty(text);
    }

    public static boolean isValidData(String text) {
        return isNotEmpty(text);
    }

    /**
     * True when text parses as a JSON object or array.
     */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /**
     * Name of the folder holding the file at path, "" when there is none.
     */
    public static String getFolderName(String path) {
        File folder = new File(path).getParentFile();
        return folder == null ? "" : folder.getName();
    }

    /**
     * The app's own folder on external storage, for photos taken by the camera.
     */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getFileDir(Context context) {
        return getStorageDir(context);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * A string preference of the app.
     */
    public static String getString(Context context, String key, String defValue) {
        return PrefsHelper.getInstance(context).getString(key, defValue);
    }
}
