/*
 * Static helpers that read the app's icon and label from the package manager, format timestamps,
 * and append lines to a per-day log file in the app's external storage. formatTime shares one
 * cached formatter across calls and applies the caller's pattern to it each time.
 */
package com.talrabex.uniplugin_amap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Built on the first formatTime call and reused afterwards, so each call overwrites the
     * pattern the previous call set.
     */
    private static SimpleDateFormat dateFormat;
    public static int getAppIcon(Context context) {
        int appIcon = 0;
        try {
            appIcon = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 when the package lookup fails.
        return appIcon;
    }

    public static String formatTime(long time, String pattern) {
        // Returned unchanged only when the formatter could not be built.
        String dateTime = "NULL";
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        if (dateFormat == null) {
            try {
                // A malformed pattern here is swallowed and leaves dateFormat null, so the next
                // call tries to build it again.
                dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch ( Throwable th) {
            }
        } else {
            // Unlike the first-call path, a malformed pattern here throws to the caller.
            dateFormat.applyPattern(pattern);
        }
        if (dateFormat != null) {
            // time is epoch milliseconds, which format accepts as a Number.
            dateTime = dateFormat.format(time);
        }
        return dateTime;
    }

    public static void writeLog(Context context, String body) {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, and then no
            // log is written.
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir == null)
                return;
            String logDir = filesDir.getAbsolutePath()+"/Logs";
            File logFolder = new File(logDir);
            if(!logFolder.exists())
                if (!logFolder.mkdirs())
                    return;
            // One Date feeds both the file name and the line stamp, so a line written around
            // midnight lands in the file whose day matches its stamp.
            Date logDate = new Date();
            @SuppressLint("SimpleDateFormat")
            String timeString = new SimpleDateFormat("yyyy-MM-dd").format(logDate);
            // Every write on the same day goes to the same file.
            String logFileName = logDir + File.separator + "AmapLog_" + timeString+".txt";

            // Opening with true appends to the day's file instead of truncating it. The writer is
            // closed even if a write throws.
            try (FileWriter fileWriter = new FileWriter(logFileName, true)) {
                @SuppressLint("SimpleDateFormat")
                String timeDetail = new SimpleDateFormat("HH:mm:ss SSS").format(logDate);

                String logContent = timeDetail+"】: " + body;

                fileWriter.write(logContent);
                fileWriter.write("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static String getAppName(Context context) {
        String appName = "";
        try {
            // The package manager reads the label whether it is a resource or a plain string.
            ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Empty string when the lookup fails.
        return appName;
    }
}
