/*
 * Sends a remove-ads request to one of two billing activities, chosen from this app's version name
 * and allowed only when the matching store app is installed. It also builds the dialog those
 * activities show after a subscription purchase succeeds. That dialog either finishes the calling
 * activity or relaunches the app from its launch intent.
 */
package com.bridetia.iab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;

public class IabLauncher {

    /**
     * Looks up this app's own package info to read its version name, then checks the fixed store
     * package name with NasimHelper.isAppInstalled. If that store app is missing, a toast replaces
     * starting the activity. Example: version "2.1c" goes to RemoveAdBazaarActivity and "2.1" goes
     * to RemoveAdMyketActivity.
     */
    public static void startRemoveAdActivity(Activity activity) {
        PackageManager m = activity.getPackageManager();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String s = p.versionName;

        // A version name ending in "c" marks the Bazaar build; other builds use Myket
        if(s.endsWith("c")){

            if (NasimHelper.isAppInstalled((Context) activity, "com.farsitel.bazaar")) {
                Intent intent = new Intent(activity, RemoveAdBazaarActivity.class);
                activity.startActivity(intent);
            } else {
                NasimHelper.showToast(activity, "برنامه بازار روی دستگاهت نصب نیست!");
            }
        }else {


            if (NasimHelper.isAppInstalled((Context) activity, "ir.mservices.market")) {
                Intent intent = new Intent(activity, RemoveAdMyketActivity.class);
                activity.startActivity(intent);
            } else {
                NasimHelper.showToast(activity, "برنامه مایکت روی دستگاهت نصب نیست!");
            }
        }
    }

    /**
     * Builds a cancelable, untitled dialog in which each of its two buttons cancels the dialog
     * before acting.
     */
    public static void showSuccessDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success_payment);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Finishing the activity takes the user off the purchase screen once they dismiss
                // the dialog.
                activity.finish();
            }
        });
        dialog.findViewById(R.id.restart_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Context context = activity.getBaseContext();
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // With FLAG_ACTIVITY_CLEAR_TOP, if the launch activity already runs in this task,
                // the activities above it are closed instead of a new copy being stacked over the
                // purchase screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });

        dialog.show();
    }
}
