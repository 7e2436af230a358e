/*
 * Pairs an intent with a flag telling whether resolution found a system activity; it starts as a
 * blank intent marked not default.
 */
package com.sylavel.app.home;

import android.content.Intent;

final class DefaultIntentResult {
    final DefaultIntents owner;

    public Intent intent;

    public boolean isDefault;

    public DefaultIntentResult(DefaultIntents defaultIntents) {
        owner = defaultIntents;
        intent = new Intent();
        isDefault = false;
    }
}
