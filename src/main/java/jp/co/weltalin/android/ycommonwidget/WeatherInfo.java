/*
 * Forecast fields that WeatherParser.parseWeather fills from the XML response.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class WeatherInfo {
    public String icon;
    public String maxTemp;
    public String minTemp;
    public String telop;
    public String url;
}
