/*
 * Checks how FeedResponse parses a Graph feed reply: which posts it keeps, how it formats times
 * and rewrites picture addresses, and that an error object or text that is not JSON gives an empty
 * post list. The post helper wraps an id and extra fields with a shared author and shared
 * timestamps, so the feed's entries differ only in the fields under test.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sylavel.app.home.facebook.FeedResponse;
import com.sylavel.app.home.facebook.Post;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookFeedTest {
    private static final String FROM = "\"from\":{\"id\":\"7\",\"name\":\"Ann\"}";
    private static final String TIMES = "\"created_time\":\"2012-12-14T08:12:45+0000\",\"updated_time\":\"2012-12-14T09:30:02+0000\"";

    /**
     * fields is appended right after TIMES, so each value passed in starts with its own comma.
     */
    private static String post(String id, String fields) {
        return "{\"id\":\"" + id + "\"," + FROM + "," + TIMES + fields + "}";
    }

    @Test
    public void feedParsingKeepsPostsWithTextOrPictureAndStopsAtAPostMissingARequiredField() {
        TimeZone zone = TimeZone.getDefault();
        // The times are formatted in the default zone, so with UTC set "08:12:45+0000" reads as
        // "2012-12-14 08:12"; the old zone is put back after parsing so other tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Of the five entries, storyOnly has neither message nor picture and is dropped, noTime
        // has no created_time and ends the parse, and so "after" is never read; two posts remain.
        FeedResponse feed = new FeedResponse("{\"data\":["
                + post("full", ",\"message\":\"hi\",\"picture\":\"http://p/a_q.jpg\",\"comments\":{\"count\":5,\"data\":[{\"message\":\"c\"," + FROM + "}]},"
                        + "\"likes\":{\"data\":[{\"id\":\"8\"}]}")
                + "," + post("story", ",\"story\":\"Ann added photos\",\"picture\":\"http://p/b_s.jpg\",\"comments\":{\"count\":2}")
                + "," + post("storyOnly", ",\"story\":\"Ann is now friends with Bo\"")
                + ",{\"id\":\"noTime\"," + FROM + ",\"message\":\"lost\"}"
                + "," + post("after", ",\"message\":\"never read\"") + "]}");
        TimeZone.setDefault(zone);

        assertEquals(2, feed.posts.size());
        Post full = feed.posts.get(0);
        assertEquals("hi", full.message);
        // The picture address has its "_q" suffix replaced by "_n", and the story post's "_s" is
        // replaced the same way.
        assertEquals("http://p/a_n.jpg", full.picture);
        assertEquals("2012-12-14 08:12", full.createdTime);
        assertEquals("2012-12-14 09:30", full.updatedTime);
        assertEquals("Ann", full.fromName);
        // The profile picture address is built from the author id 7 in FROM.
        assertEquals("http://graph.facebook.com/7/picture", full.profilePicture);
        // commentCount is taken from comments.count, which is 5, while comments holds only the one
        // entry listed under data.
        assertEquals(5, full.commentCount);
        assertEquals(1, full.comments.size());
        assertEquals(1, full.likes.size());
        Post story = feed.posts.get(1);
        // With no message field, the story text is used as the message.
        assertEquals("Ann added photos", story.message);
        assertEquals("http://p/b_n.jpg", story.picture);
        assertEquals(2, story.commentCount);
        // A comments object with a count but no data gives that count and an empty list.
        assertEquals(0, story.comments.size());
        assertNull(story.type);
    }

    @Test
    public void graphErrorOrBrokenReplyGivesAnEmptyFeed() {
        // Neither the OAuthException error object nor the "<html>" text throws; both give no
        // posts.
        assertEquals(0, new FeedResponse("{\"error\":{\"message\":\"bad token\",\"type\":\"OAuthException\"}}").posts.size());
        assertEquals(0, new FeedResponse("<html>").posts.size());
    }
}
