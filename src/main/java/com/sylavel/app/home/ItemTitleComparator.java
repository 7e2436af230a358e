/*
 * Orders ApplicationInfo entries by their titles, converted to strings, using the shared collator
 * held by MLauncherModel.
 */
package com.sylavel.app.home;

import java.util.Comparator;

/**
 * The item title comparator.
 * 
 */
final class ItemTitleComparator implements Comparator {

    public final int compare(Object arg0, Object arg1) {
        ApplicationInfo a = (ApplicationInfo) arg0;
        ApplicationInfo b = (ApplicationInfo) arg1;
        return MLauncherModel.collator.compare(a.title.toString(), b.title.toString());
    }

}
