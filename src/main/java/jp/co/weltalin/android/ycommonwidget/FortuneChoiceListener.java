/*
 * Dialog choice listener that saves the picked position as a string under fortune_setting, shows
 * that entry's text in fortuneText and closes the dialog. Picking the third entry stores "2".
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class FortuneChoiceListener implements DialogInterface.OnClickListener {
    final YCommonWidgetSettingsActivity activity;

    FortuneChoiceListener(YCommonWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.settings2.putString("fortune_setting", String.valueOf(which));
        this.activity.fortuneText.setText(this.activity.fortuneList.get(which).getText());
        dialog.dismiss();
    }
}
