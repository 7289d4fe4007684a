package com.bridetia.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.serviceAndReceiver.AlarmReceiver;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.fragment2.SearchHashTagFragment;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's utility class. AppHelper, CommonHelper, DialogHelper and
 * WallpaperAlarmHelper are empty subclasses, so every member here is reachable through each of those names.
 */
public class NasimHelper {

    /****
     * Material colour palettes, one row per colour, shades 50, 100, 200 ... 900 (index 4 = shade 400)
     ****/
    public static final String[][] colorPalettes = {
            {"#FFEBEE", "#FFCDD2", "#EF9A9A", "#E57373", "#EF5350", "#F44336", "#E53935", "#D32F2F", "#C62828", "#B71C1C"},
            {"#FCE4EC", "#F8BBD0", "#F48FB1", "#F06292", "#EC407A", "#E91E63", "#D81B60", "#C2185B", "#AD1457", "#880E4F"},
            {"#F3E5F5", "#E1BEE7", "#CE93D8", "#BA68C8", "#AB47BC", "#9C27B0", "#8E24AA", "#7B1FA2", "#6A1B9A", "#4A148C"},
            {"#EDE7F6", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#512DA8", "#4527A0", "#311B92"},
            {"#E8EAF6", "#C5CAE9", "#9FA8DA", "#7986CB", "#5C6BC0", "#3F51B5", "#3949AB", "#303F9F", "#283593", "#1A237E"},
            {"#E3F2FD", "#BBDEFB", "#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1"},
            {"#E1F5FE", "#B3E5FC", "#81D4FA", "#4FC3F7", "#29B6F6", "#03A9F4", "#039BE5", "#0288D1", "#0277BD", "#01579B"},
            {"#E0F7FA", "#B2EBF2", "#80DEEA", "#4DD0E1", "#26C6DA", "#00BCD4", "#00ACC1", "#0097A7", "#00838F", "#006064"},
            {"#E0F2F1", "#B2DFDB", "#80CBC4", "#4DB6AC", "#26A69A", "#009688", "#00897B", "#00796B", "#00695C", "#004D40"},
            {"#E8F5E9", "#C8E6C9", "#A5D6A7", "#81C784", "#66BB6A", "#4CAF50", "#43A047", "#388E3C", "#2E7D32", "#1B5E20"},
            {"#F1F8E9", "#DCEDC8", "#C5E1A5", "#AED581", "#9CCC65", "#8BC34A", "#7CB342", "#689F38", "#558B2F", "#33691E"},
            {"#F9FBE7", "#F0F4C3", "#E6EE9C", "#DCE775", "#D4E157", "#CDDC39", "#C0CA33", "#AFB42B", "#9E9D24", "#827717"},
            {"#FFFDE7", "#FFF9C4", "#FFF59D", "#FFF176", "#FFEE58", "#FFEB3B", "#FDD835", "#FBC02D", "#F9A825", "#F57F17"},
            {"#FFF8E1", "#FFECB3", "#FFE082", "#FFD54F", "#FFCA28", "#FFC107", "#FFB300", "#FFA000", "#FF8F00", "#FF6F00"},
            {"#FFF3E0", "#FFE0B2", "#FFCC80", "#FFB74D", "#FFA726", "#FF9800", "#FB8C00", "#F57C00", "#EF6C00", "#E65100"},
            {"#FBE9E7", "#FFCCBC", "#FFAB91", "#FF8A65", "#FF7043", "#FF5722", "#F4511E", "#E64A19", "#D84315", "#BF360C"},
            {"#EFEBE9", "#D7CCC8", "#BCAAA4", "#A1887F", "#8D6E63", "#795548", "#6D4C41", "#5D4037", "#4E342E", "#3E2723"},
            {"#FAFAFA", "#F5F5F5", "#EEEEEE", "#E0E0E0", "#BDBDBD", "#9E9E9E", "#757575", "#616161", "#424242", "#212121"},
            {"#ECEFF1", "#CFD8DC", "#B0BEC5", "#90A4AE", "#78909C", "#607D8B", "#546E7A", "#455A64", "#37474F", "#263238"}
    };

    /****
     * Colours offered by the art and draw tools
     ****/
    public static final String[] colors = {
            "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
            "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800",
            "#FF5722", "#795548", "#607D8B"
    };

    // words that mark a comment as channel advertising
    private static final String[] SPAM_WORDS = {"t.me/", "telegram.me/", "joinchat"};

    /****
     * Units and formatting
     ****/
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static String formatTimeMillis(int millis) {
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimension(context, "navigation_bar_height");
    }

    private static int getAndroidDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /****
     * Text checks
     ****/
    public static boolean isPhoneNumber(String text) {
        return text.matches("[0-9]+");
    }

    public static boolean isSafeText(String text) {
        String lower = text.toLowerCase(Locale.US);
        for (String word : SPAM_WORDS) {
            if (lower.contains(word)) return false;
        }
        return true;
    }

    /****
     * Network and installed apps
     ****/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /****
     * Messages
     ****/
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showSnackbar(Activity activity, View anchor, String message) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
    }

    /****
     * Loading dialogs: create* returns the dialog unshown, show* shows it too (callers may call show() again)
     ****/
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = createProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        return showProgressDialog(context, message);
    }

    /****
     * Prompts shown on the tenth like (EventBroadcaster.broadcastLikeEvent)
     ****/
    public static void showFeedbackDialog(final Activity activity, UserSession userSession) {
        new AlertDialog.Builder(activity)
                .setMessage("از نسیم راضی هستی؟ با ثبت نظرت در بازار از ما حمایت کن")
                .setPositiveButton("ثبت نظر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLink(activity, getStoreLink() + activity.getPackageName());
                    }
                })
                .setNegativeButton("بعدا", null)
                .show();
    }

    public static void showInviteDialog(final Activity activity, final UserSession userSession) {
        new AlertDialog.Builder(activity)
                .setMessage("دوستات رو به نسیم دعوت کن")
                .setPositiveButton("دعوت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareText(activity, "منو تو شبکه اجتماعی نسیم دنبال کن: @" + userSession.getUsername()
                                + "\n\n" + getStoreLink() + activity.getPackageName());
                    }
                })
                .setNegativeButton("بعدا", null)
                .show();
    }

    public static void showJoinChannelDialog(final Activity activity, ApiService apiService, UserSession userSession) {
        apiService.getTelegramLink()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String link) throws Exception {
                        new AlertDialog.Builder(activity)
                                .setMessage("به کانال تلگرام نسیم بپیوند")
                                .setPositiveButton("عضویت", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openLink(activity, link);
                                    }
                                })
                                .setNegativeButton("بعدا", null)
                                .show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /****
     * Links and sharing
     ****/
    public static String getStoreLink() {
        return "https://cafebazaar.ir/app/";
    }

    public static void openLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url)));
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "اشتراک با ..."));
    }

    public static void sharePost(Activity activity, PostModel post) {
        if (post.getPostType().equals("text")) {
            shareText(activity, post.getDescription() + "\n\n" + getStoreLink() + activity.getPackageName());
            return;
        }
        String path = getPostFilePath(post);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(post.getPostType().equals("wallpaper") ? "image/*"
                : post.getPostType().equals("ringtone") ? "audio/*" : path.endsWith(".gif") ? "image/gif" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, "شبکه اجتماعی نسیم\n\n" + getStoreLink() + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "اشتراک با ..."));
    }

    /**
     * Colours #hashtags, @mentions, links, phones and e-mails of {@code textView}; a tap opens the hashtag search or
     * the profile through {@code navigator}, or an intent, and sets {@link App#linkClicked} so the view's own click
     * handler (PostAdapter) does not open the post too.
     */
    public static void setupLinkableText(final Activity activity, final BaseFragment.ItemClickListener navigator,
                                         AutoLinkTextView textView) {
        textView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_EMAIL);
        textView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                App.linkClicked = true;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.linkClicked = false;
                    }
                }, 500);
                String text = matchedText.trim();
                switch (autoLinkMode) {
                    case MODE_HASHTAG:
                        navigator.openFragment(SearchHashTagFragment.newInstance(text));
                        break;
                    case MODE_MENTION:
                        navigator.openFragment(ProfileFragment.newInstance(text));
                        break;
                    case MODE_URL:
                        openLink(activity, text);
                        break;
                    case MODE_PHONE:
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", text, null)));
                        break;
                    case MODE_EMAIL:
                        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", text, null)));
                        break;
                }
            }
        });
    }

    /****
     * App folders and downloaded post files (PostDetailFragment.downloadMedia saves to these paths)
     ****/
    public static String getOrCreateAppDir(String relativeDir) {
        String dir = Environment.getExternalStorageDirectory().getPath() + relativeDir;
        new File(dir).mkdirs();
        return dir;
    }

    public static String getNasimId(String postId) {
        return "Nasim_" + postId;
    }

    public static String getPostFileId(String postId) {
        return getNasimId(postId);
    }

    public static String getPostFilePath(PostModel post) {
        String type = post.getPostType();
        String url = type.equals("wallpaper") ? post.getWallpaperUrl()
                : type.equals("ringtone") ? post.getRingtoneUrl() : post.getGifUrl();
        // "/Nasim/Nasim Gif/", "/Nasim/Nasim Wallpaper/", "/Nasim/Nasim Ringtone/", "/Nasim/Nasim Video/"
        String dir = "/Nasim/Nasim " + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "/";
        return getOrCreateAppDir(dir) + getNasimId(post.getPostID()) + url.substring(url.lastIndexOf("."));
    }

    public static boolean isPostFileExists(PostModel post) {
        return new File(getPostFilePath(post)).exists();
    }

    public static boolean areFontsInstalled(String fontType) {
        File[] files = new File(getOrCreateAppDir("/Nasim/fonts/") + (fontType.equals("TYPE_FONT_FA") ? "/fa/" : "/en/")).listFiles();
        if (files == null) return false;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".ttf") || name.endsWith(".otf")) return true;
        }
        return false;
    }

    /****
     * MediaStore: gallery entry and ringtone
     ****/
    // the resolver is not needed: the media scanner reads the file and registers it with its metadata
    public static void insertMediaFile(ContentResolver resolver, String mimeType, File file) {
        MediaScannerConnection.scanFile(App.context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    /**
     * Sets the audio file at {@code path} as the default ringtone, or as the notification sound when
     * {@code notification} is true. Since Android 6 this needs the WRITE_SETTINGS grant, asked for first.
     */
    public static void setAsRingtone(Activity activity, boolean notification, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            showToast(activity, "اجازه تغییر تنظیمات رو به نسیم بده و دوباره امتحان کن");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + path.substring(path.lastIndexOf(".") + 1));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, !notification);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
        try {
            Uri uri = insertAudio(activity.getContentResolver(), values, path);
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    notification ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE, uri);
            showToast(activity, notification ? "صدای اعلان تنظیم شد" : "زنگ تماس تنظیم شد");
        } catch (IOException e) {
            showToast(activity, "تنظیم زنگ انجام نشد!");
        }
    }

    // Before Android 10 the MediaStore row points at the file; since then the MediaStore keeps its own copy
    private static Uri insertAudio(ContentResolver resolver, ContentValues values, String path) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, path);
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            // the media scanner already registered the download; a second row with the same path would be refused
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            return resolver.insert(table, values);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(new File(path).toPath(), out);
        }
        return uri;
    }

    /****
     * Bitmaps
     ****/
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /****
     * View backgrounds and fonts
     ****/
    public static void setRoundedWhiteBackground(View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(4));
        view.setBackground(background);
    }

    // a white rounded frame laid over a thumbnail so its corners follow the rounded white card
    public static void setRoundedBorderBackground(View view) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(dpToPx(2), Color.WHITE);
        border.setCornerRadius(dpToPx(4));
        view.setBackground(border);
    }

    public static void applyBoldTabFont(Activity activity, View root) {
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSansMobileFa_Bold.ttf");
        ViewGroup tabStrip = (ViewGroup) ((TabLayout) root.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) ((TextView) tab.getChildAt(j)).setTypeface(bold);
            }
        }
    }

    /****
     * Wallpaper changer alarm: fires AlarmReceiver every interval, which starts ChangeWallpaperService
     ****/
    public static void scheduleAlarm(Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                getAlarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // ChangeWallpaperService releases the wake lock with WakefulBroadcastReceiver.completeWakefulIntent
    public static void startWallpaperService(Context context) {
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ChangeWallpaperService.class));
    }
}
