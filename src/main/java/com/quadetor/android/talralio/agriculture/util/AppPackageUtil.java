/*
 * Decides whether the app an App bean describes must be downloaded. It looks for a launcher
 * activity in the bean's package. When there is none, or the installed versionCode is below the
 * bean's version, it passes the bean to UpdateManager's downLoadApk.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quadetor.android.talralio.agriculture.bean.App;

import java.util.List;

public class AppPackageUtil {

    public static void checkVerion(Context context,App app){
        String packageName = app.getAppPackName();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);
        PackageManager pckMan = context.getPackageManager();
        // An empty result means the package is either absent or has no launchable activity, and
        // both cases go straight to a download.
        List<ResolveInfo> resolveinfoList = pckMan.queryIntentActivities(resolveIntent, 0);
        if (resolveinfoList == null || resolveinfoList.size() == 0){
            downloadApk(context,app);
        }else{
            List<PackageInfo> packages = pckMan.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo itemInfo = packages.get(i);
                if(itemInfo.packageName.equals(packageName)){
                    // Without a target version there is nothing to compare, so an installed app is
                    // left alone.
                    if(app.getAppVersion() == null || app.getAppVersion().equals("")){
                        return;
                    }
                    // The version must be numeric text. Against installed versionCode 5, "6"
                    // triggers a download and "5" does not.
                    double ver = Double.parseDouble(app.getAppVersion());
                    if(itemInfo.versionCode < ver){
                        downloadApk(context,app);
                    }
                    break;
                }
            }
        }


    }

    private static void downloadApk(Context context,App app){
        UpdateManager updateManager = UpdateManager.getUpdateManager();
        updateManager.downLoadApk(app,context);
    }

}
