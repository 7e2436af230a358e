/*
 * Adds nothing to BaseColumns, so implementers get only its _id and _count names.
 */
package com.sylavel.app.home;

import android.provider.BaseColumns;

interface FavoritesColumns extends BaseColumns {
}
