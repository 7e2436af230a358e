/*
 * Builds forecast request URLs from coordinates and parses the forecast XML into a WeatherInfo.
 * buildWeatherUrl reads saved latitude and longitude strings from PreferenceStore, and
 * buildForecastUrlFromPoint takes a DatumConverter's tokyoLat and tokyoLon. Both pass through the
 * private formatter, which turns each coordinate into dotted degrees, minutes and seconds before
 * putting it into a URL template. parseWeather walks down through pref, area and day to the
 * weather and temp children, and throws a ParseException at the first missing level.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.location.Location;

import java.io.InputStream;

import jp.co.weltalin.android.ycommonwidget.search2.DatumConverter;
import jp.co.weltalin.android.ycommonwidget.search2.XmlNode;
import jp.co.weltalin.android.ycommonwidget.search2.XmlReader;

public final class WeatherParser {
    // Coordinates are cut to two fractional digits and ':' separators become '.'
    private static String buildForecastUrl(double latitude, double longitude, String appId) {
        // The 3 counts the '.' itself, so two digits after it are kept.
        int fractionLength = 3;
        // Format 2 is Location.FORMAT_SECONDS, which gives degrees:minutes:seconds. For example,
        // 35:40:51.625 is cut to 35:40:51.62, and the colon replacement then turns it into
        // 35.40.51.62.
        String latText = Location.convert(latitude, 2);
        String lonText = Location.convert(longitude, 2);
        int dot = latText.indexOf(".");
        String lat = dot > 0 ? latText.substring(0, dot) + latText.substring(dot, dot + (latText.substring(dot).length() >= fractionLength ? fractionLength : latText.substring(dot).length())) : latText + ".00";
        lat = lat.replace(":", ".");
        dot = lonText.indexOf(".");
        String lon = dot > 0 ? lonText.substring(0, dot) + lonText.substring(dot, dot + (lonText.substring(dot).length() >= fractionLength ? fractionLength : lonText.substring(dot).length())) : lonText + ".00";
        lon = lon.replace(":", ".");
        return "http://ups.yahooapis.jp/Weather/V1/forecastByGPS?appid={APPID}&lat={LAT}&lon={LON}".replace("{APPID}", appId).replace("{LAT}", lat).replace("{LON}", lon);
    }

    public static String buildWeatherUrl(Context context, String appId) {
        // Returns null when either coordinate is missing or any step throws, for example when
        // Double.parseDouble cannot read a stored value, and the exception is only printed.
        String url = null;
        try {
            PreferenceStore store = new PreferenceStore(context);
            // Both keys must exist, because one alone yields null.
            if (store.contains("weather_latitude") && store.contains("weather_longitude")) {
                String latitude = store.getString("weather_latitude");
                String longitude = store.getString("weather_longitude");
                url = WeatherParser.buildForecastUrl(Double.parseDouble(latitude), Double.parseDouble(longitude), appId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public static String buildForecastUrlFromPoint(DatumConverter point, String appId) {
        // Uses the point's tokyoLat and tokyoLon fields as the latitude and longitude.
        return WeatherParser.buildForecastUrl(point.tokyoLat, point.tokyoLon, appId);
    }

    public static WeatherInfo parseWeather(InputStream is) throws ParseException {
        // A null selection fails first with the section message, and the selected node is then
        // searched for a pref child.
        XmlNode section = new XmlReader(is).selectAll("/days/pref");
        if (section == null) {
            throw new ParseException("section parse fail");
        }

        WeatherInfo info = new WeatherInfo();
        XmlNode pref = section.findChild("pref");
        if (pref == null) {
            throw new ParseException("pref parse fail");
        }

        XmlNode area = pref.findChild("area");
        if (area == null) {
            throw new ParseException("area parse fail");
        }

        // The url is read from the area node itself, before the day node is required, while telop
        // and icon come from weather, and min and max from temp, both of which are children of
        // day.
        info.url = area.getValue("url");
        XmlNode day = area.findChild("day");
        if (day == null) {
            throw new ParseException("day parse fail");
        }

        XmlNode weather = day.findChild("weather");
        if (weather == null) {
            throw new ParseException("weather parse fail");
        }

        info.telop = weather.getValue("telop");
        info.icon = weather.getValue("icon");
        XmlNode temp = day.findChild("temp");
        if (temp == null) {
            throw new ParseException("temp parse fail");
        }

        info.minTemp = temp.getValue("min");
        info.maxTemp = temp.getValue("max");
        return info;
    }
}
