/*
 * Checked exception that FortuneParser throws when the XML lacks usable fortune entries.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class ParseException extends Exception {

    public ParseException() {
    }

    public ParseException(String detail) {
        super(detail);
    }
}
