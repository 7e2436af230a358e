package com.sylavel.app.home.badge;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.sylavel.app.home.BitmapIconView;
import com.sylavel.app.home.MLauncher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts missed calls ("call") and unread messages ("msg") and hands the counts to the dock icons
 * registered for them. The counts are taken again whenever the call log or the message store
 * changes.
 */
public final class UnreadCountObserver extends ContentObserver {
    private static final Uri SMS_MMS_URI = Uri.parse("content://mms-sms/");
    private final MLauncher launcher;
    private final ArrayList<BitmapIconView> views = new ArrayList<BitmapIconView>();
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    public UnreadCountObserver(MLauncher launcher, Handler handler) {
        super(handler);
        this.launcher = launcher;
        counts.put("call", 0);
        counts.put("msg", 0);
    }

    public final void register() {
        ContentResolver resolver = launcher.getContentResolver();
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
        resolver.registerContentObserver(SMS_MMS_URI, true, this);
    }

    public final void unregister() {
        launcher.getContentResolver().unregisterContentObserver(this);
    }

    public final void register(BitmapIconView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public final void unregister(BitmapIconView view) {
        views.remove(view);
    }

    /**
     * Registers the view when className is the phone or the messaging activity and returns that
     * badge type, else null.
     */
    public final String registerComponent(String className, BitmapIconView view) {
        String type = null;
        if (handles(new Intent(Intent.ACTION_DIAL), className)) {
            type = "call";
        } else if (handles(new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms"), className)
                || handles(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), className)) {
            type = "msg";
        }
        if (type != null) {
            register(view);
        }
        return type;
    }

    private boolean handles(Intent intent, String className) {
        for (ResolveInfo info : launcher.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts new missed calls and unread SMS and MMS, then updates every registered view.
     */
    public final void refresh() {
        counts.put("call", count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }));
        counts.put("msg", count(Uri.parse("content://sms/inbox"), "read=?", new String[] { "0" })
                + count(Uri.parse("content://mms/inbox"), "read=?", new String[] { "0" }));
        for (BitmapIconView view : new ArrayList<BitmapIconView>(views)) {
            view.updateBadgeCount(counts);
        }
    }

    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = launcher.getContentResolver().query(uri, null, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public final void onChange(boolean selfChange) {
        refresh();
    }
}
