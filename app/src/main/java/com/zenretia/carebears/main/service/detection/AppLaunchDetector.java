/*
 * Polls every 500 ms for the foreground package and tells a listener when a watched package comes
 * to the front or leaves it. The constructor builds the watched list once. Each run reads package
 * names from either the task list or the process list, depending on DeviceInfo flags, then takes
 * the first watched match. It compares that match with lastPackage, so onLaunchStarted fires only
 * when no watched package was seen before, and onLaunchEnded fires only when one was seen before
 * and none is seen now. Switching straight from one watched package to another fires nothing. run
 * reposts itself, and returning early without reposting ends the loop.
 */
package com.zenretia.carebears.main.service.detection;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.zenretia.carebears.util.DeviceInfo;
import com.zenretia.carebears.util.ShareUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLaunchDetector implements Runnable {

    private Context context;
    private Handler handler;
    private AppLaunchListener listener;
    private ActivityManager activityManager;
    /**
     * May hold a package more than once when it has several matching activities; the contains
     * check in run still works with duplicates.
     */
    private List<String> allowedPackages;
    /**
     * The watched package seen on the previous poll, or null when none was seen; the start and end
     * events are edges on this value.
     */
    private String lastPackage;

    public AppLaunchDetector(Context context, Handler handler, AppLaunchListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        // Only packages with an activity that accepts image shares are watched, and every
        // com.android.nfc entry is removed afterwards.
        List<ResolveInfo> apps = ShareUtils.queryImageShareTargets(context);
        allowedPackages = new ArrayList<>();

        for (ResolveInfo info : apps) {
            allowedPackages.add(info.activityInfo.packageName);
        }

        allowedPackages.removeAll(Collections.singleton("com.android.nfc"));

        for (String pkg : allowedPackages){
            Log.e("DetectAppLaunchTask", pkg);
        }
    }

    @Override
    public void run() {

        // Fetched on every run, before getTaskPackages, which reads this field rather than
        // fetching its own.
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        String[] packages = null;
        // The unsupported check comes first, so it wins even when the process-list flag is also
        // set.
        if (DeviceInfo.isDetectionUnsupported()) {
            packages = null;
        } else if (DeviceInfo.requiresProcessList()) {
            packages = getProcessPackages();
        } else {
            packages = getTaskPackages();
        }

        String topPackage = null;
        if (packages != null){
            // The first watched entry in array order wins. The task path gives one entry; the
            // process path builds its array from a HashSet, so its order is not defined.
            for (String pack : packages) {
                if (allowedPackages.contains(pack)) {
                    topPackage = pack;
                    break;
                }
            }
        } else {
            // No package list available: report once with null and stop polling.
            if (DeviceInfo.isDetectionUnsupported() && listener != null) {
                // The listener receives null in place of a package name in this case.
                listener.onLaunchStarted(null);
            }
            return;
        }


        // Looks like this app has begun (again).
        if (topPackage != null) {
            // Example: polls that see null, "x", "x", null call onLaunchStarted("x") once on the
            // second poll and onLaunchEnded on the fourth.
            if (lastPackage == null) {
                if (listener != null) {
                    listener.onLaunchStarted(topPackage);
                }
            }
            lastPackage = topPackage;
        } else {
            if (lastPackage != null) {
                if (listener != null) {
                    listener.onLaunchEnded();
                }
            }
            lastPackage = null;
        }

        // Reposting on the same handler keeps the poll going at 500 ms intervals for as long as a
        // package list is available.
        handler.postDelayed(this, 500);
    }


    /**
     * Asks for at most one task, the most recent, and returns its top activity's package. get(0)
     * throws if the list comes back empty.
     */
    private String[] getTaskPackages() {
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        ComponentName componentName = taskInfo.topActivity;
        return new String[]{componentName.getPackageName()};
    }

    /**
     * Picks the first foreground process with no importance reason and a hidden processState of 2.
     * Returns its packages, or an empty array when no process qualifies.
     */
    private String[] getProcessPackages() {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        // Looked up by reflection on every call. If the lookup fails, f stays null, every process
        // is skipped at the state check, and an empty array comes back.
        Field f = null;
        try {
            f = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }

        ActivityManager.RunningAppProcessInfo foreground = null;

        for (ActivityManager.RunningAppProcessInfo proc : procInfos) {
            if (proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            if (proc.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                continue;
            }

            Integer state = null;
            if (f != null) {
                try {
                    // A failed read leaves state null, so that process is skipped, the same as a
                    // mismatched state.
                    state = f.getInt(proc);
                } catch (Exception ignored) {
                }
            }
            // Only a process whose hidden processState is 2 (top) counts.
            if (state == null || state != 2) {
                continue;
            }

            foreground = proc;
            break;
        }

        // The set drops duplicate package names but loses their order.
        Set<String> packages = new HashSet<String>();
        if (foreground != null) {
            packages.addAll(Arrays.asList(foreground.pkgList));
        }

        // An empty array is not null, so run treats it as "no watched package" and keeps polling;
        // it may fire onLaunchEnded.
        return packages.toArray(new String[packages.size()]);
    }


    /**
     * onLaunchStarted gets either a watched package or null, the latter only when detection is
     * unsupported.
     */
    public interface AppLaunchListener {
        void onLaunchStarted(String packageName);

        void onLaunchEnded();
    }
}
