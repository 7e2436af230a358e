/*
 * Builds four launch intents keyed "call", "msg", "contacts" and "browser", and keeps them in
 * static maps shared by every instance. Each intent starts from an action and an optional MIME
 * type and carries extras naming its key. It is then resolved against installed activities, and
 * the outcome decides which intent is stored. Callers read the maps through the two static
 * getters, which return null until a first instance has been constructed.
 */
package com.sylavel.app.home;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

public final class DefaultIntents {
    /**
     * Maps each key to the intent to launch; filled only by the first constructor call.
     */
    private static HashMap<String, Intent> sIntents;

    /**
     * Holds, per key, the copy of the built intent that was passed to resolution.
     * resolveDefaultIntent does not modify it.
     */
    private static HashMap<String, Intent> sClonedIntents;

    private final Context context;

    private PackageManager packageManager;

    protected DefaultIntents(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();

        // Only the first instance fills the maps; every later instance reuses what the first one
        // stored.
        if (sIntents == null) {
            sIntents = new HashMap<String, Intent>();
            sClonedIntents = new HashMap<String, Intent>();

            registerIntent("call", "android.intent.action.DIAL", "vnd.android.cursor.item/phone");
            registerIntent("msg", "android.intent.action.MAIN", "vnd.android-dir/mms-sms");
            registerIntent("contacts", "android.intent.action.VIEW", "vnd.android.cursor.dir/contact");
            registerIntent("browser", "android.intent.action.VIEW", null);
        }
    }

    /**
     * Tries the package names in order and returns the first launch intent found, or null when
     * none of them yields one.
     */
    private Intent findLaunchIntent(String[] packageNames) {
        for (String packageName : packageNames) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (intent != null) {
                    return intent;
                }
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    private DefaultIntentResult resolveDefaultIntent(String defaultIntentType, Intent defaultIntent) {
        DefaultIntentResult result = new DefaultIntentResult(this);

        List<ResolveInfo> activities = packageManager.queryIntentActivities(defaultIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // When matches exist, the first one whose application carries FLAG_SYSTEM supplies the
        // component. If none has the flag, the result stays a blank intent marked not default.
        if (activities.size() != 0) {
            // Use the first matching activity that belongs to a system application.
            for (ResolveInfo ri : activities) {
                if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    result.intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));

                    result.intent.putExtra("isDefault", true);
                    result.intent.putExtra("isDefaultType", defaultIntentType);
                    result.isDefault = true;

                    break;
                }
            }
        } else {
            // With no matching activity, only the "msg" key gets a fallback. On one device model
            // that fallback is a fixed component; otherwise it is the first launchable package
            // from a list, or a placeholder component when none launches. Each fallback is marked
            // not default so that registerIntent stores it. Every other key gets back a blank
            // intent.
            if (defaultIntentType.equals("msg") && android.os.Build.MODEL.equals("LG-SU660")) {
                result.intent.setComponent(new ComponentName("com.btb.ums", "com.btb.ums.lg.ui.messageList.MessageBoxActivity"));
                result.intent.setType(null);

                result.intent.putExtra("isDefault", true);
                result.intent.putExtra("isDefaultType", defaultIntentType);

                result.isDefault = false;
            } else if (defaultIntentType.equals("msg")) {
                result.intent = findLaunchIntent(new String[] { "com.android.cmail", "jp.co.sharp.android.messaging", "com.kddi.android.cmail", "jp.co.sharp.android.sendcmailservice", "com.kddi.android.iida.iidaispcmail", "com.kddi.android.sendcmailservice", "net.sylavel.ybm.ne900" });

                if (result.intent == null) {
                    result.intent = new Intent();
                    result.intent.setComponent(new ComponentName("undefined", "undefined"));
                }

                result.intent.setType(null);

                result.intent.putExtra("isDefault", true);
                result.intent.putExtra("isDefaultType", defaultIntentType);

                result.isDefault = false;
            }
        }

        return result;
    }

    public static HashMap<String, Intent> getIntents() {
        return sIntents;
    }

    private void registerIntent(String key, String action, String type) {
        Intent defaultIntent = new Intent(action);

        if (type != null) {
            defaultIntent.setType(type);
        }

        // The browser intent gets an http URI as its data so that it resolves to activities
        // handling web links.
        if (key.equals("browser")) {
            defaultIntent.setData(Uri.parse("http://www.google.com"));
        }

        defaultIntent.putExtra("isDefault", true);
        defaultIntent.putExtra("isDefaultType", key);

        Intent cloned = (Intent) defaultIntent.clone();
        DefaultIntentResult intentResult = resolveDefaultIntent(key, cloned);

        // When a system activity was found, the original action-and-type intent is stored, not the
        // component-bound one. Otherwise whatever resolution returned replaces it: a fallback
        // intent, or the blank intent.
        if (!intentResult.isDefault) {
            defaultIntent = intentResult.intent;
        }

        sIntents.put(key, defaultIntent);
        sClonedIntents.put(key, cloned);
    }

    public static HashMap<String, Intent> getClonedIntents() {
        return sClonedIntents;
    }
}
