/*
 * Builds the fortune API request URL from the stored sign setting and turns the XML response into
 * the single entry dated today. parse walks every Result child and keeps those that have an
 * Asterism child. findTodaysEntry then picks the one whose Date matches the device's current local
 * date.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.search2.XmlNode;
import jp.co.weltalin.android.ycommonwidget.search2.XmlReader;

public final class FortuneParser {

    public static String buildFortuneUrl(Context context, String appid) {
        String url = null;
        try {
            final String SEARCH_PATH =
                    "http://fortune.yahooapis.jp/FortuneWebService/V4/get12astro?appid={APPID}&mode=2&ac=";
            PreferenceStore pref = new PreferenceStore(context);
            // Without a stored fortune_setting the method returns null, so no request URL exists.
            if (pref.contains("fortune_setting")) {
                int ac = Integer.parseInt(pref.getString("fortune_setting"));
                url = SEARCH_PATH.replace("{APPID}", appid);
                // The stored setting is zero-based while ac is one-based: a stored "0" ends the
                // URL with ac=1.
                url += (ac + 1);
            }
        } catch (Exception e) {
            // A non-numeric setting makes parseInt throw before url is assigned, so the exception
            // is logged and null is returned.
            e.printStackTrace();
        }

        return url;
    }

    public static FortuneEntry parse(InputStream stream) throws ParseException {
        XmlReader reader = new XmlReader(stream);
        final String SECTION = "/ResultSet/Result";
        XmlNode result = reader.selectAll(SECTION);
        // A missing Result section and a section with no usable Asterism entries both raise
        // ParseException, so callers see both failures the same way.
        if (result == null) {
            throw new ParseException("section parse fail");
        }
        List<FortuneEntry> fortuneList = new ArrayList<FortuneEntry>();
        int size = result.size();
        XmlNode item;
        for (int i = 0; i < size; i++) {
            item = result.getChild(i);
            if (item != null) {
                item = item.findChild("Asterism");
                if (item != null) {
                    FortuneEntry data = new FortuneEntry();
                    data.date = item.getValue("Date");
                    data.totalPoint = item.getValue("TotalPoint");
                    data.url = item.getValue("Url");
                    fortuneList.add(data);
                }
            }
        }
        if (fortuneList.isEmpty()) {
            throw new ParseException("fortuneList is empty");
        }
        // This can still return null when no entry carries today's date.
        return findTodaysEntry(fortuneList);
    }

    private static FortuneEntry findTodaysEntry(List<FortuneEntry> fortuneList) {
        String fmt = "yyyy-MM-dd";
        // With no locale or time zone given, the format uses the device defaults, so "today"
        // follows the device clock and a Date value must match yyyy-MM-dd exactly apart from
        // letter case.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        Date date = new Date();
        String today = sdf.format(date);
        FortuneEntry fortune = null;
        for (FortuneEntry data : fortuneList) {
            // Calling equalsIgnoreCase on today tolerates a null Date value; if several entries
            // share the date, the first one wins.
            if (today.equalsIgnoreCase(data.date)) {
                fortune = data;
                break;
            }
        }
        return fortune;
    }
}
