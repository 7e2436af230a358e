/*
 * Builds the topics feed request URL and parses the returned RSS into TopicItem objects. parseFeed
 * reads the first child of /rss/channel and keeps each item child that has a non-empty title,
 * taking its title and link in document order.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.search2.XmlNode;
import jp.co.weltalin.android.ycommonwidget.search2.XmlReader;

public final class FeedParser {
    protected static final Uri feedUri = Uri.parse("http://yapi.feeds.yahooapis.jp/Content/V3/getFeedData");

    public static String buildFeedUrl(String appId) {
        // The app id and a fixed feed address are added as query parameters, so Uri.Builder
        // handles their encoding.
        Uri.Builder builder = FeedParser.feedUri.buildUpon();
        builder.appendQueryParameter("appid", appId);
        builder.appendQueryParameter("feedUrl", "http://rss.dailynews.weltalin.co.jp/fc/rss.xml");
        return builder.build().toString();
    }

    public static ArrayList<TopicItem> parseFeed(InputStream is) throws ParseException {
        XmlNode channel = new XmlReader(is).selectAll("/rss/channel").getChild(0);
        if (channel == null) {
            throw new ParseException("section parse fail");
        }

        ArrayList<TopicItem> topics = new ArrayList<>();
        int count = channel.size();
        for (int i = 0; i < count; ++i) {
            // Children that are not items, such as the channel's own title, are skipped by their
            // key.
            if (!"item".equals(channel.getKey(i))) {
                continue;
            }

            XmlNode item = channel.getChild(i);
            if (item == null) {
                continue;
            }

            String title = item.getValue("title");
            // Items without a title are dropped, so the result can be empty even for a well-formed
            // channel.
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            TopicItem topic = new TopicItem();
            topic.title = title;
            topic.link = item.getValue("link");
            topics.add(topic);
        }

        return topics;
    }
}
