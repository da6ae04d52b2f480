/*
 * Holds the JSON body of both the availability and the tweet requests as parsed by Gson, with
 * field names matching the snake_case JSON keys; the Date fields rely on the registered
 * HTSDateDeserializer.
 */
package com.beldetro.android.caa.externalnetworks.twitter.hts;

import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchTweet;

import java.util.Date;
import java.util.List;

public class HTSResponse {

    int status;
    Metadata metadata;
    BroadcastEvent broadcastevent;
    List<SmeshTweet> tweets;

    public static class SmeshTweet {
        TwSearchTweet tweet;
        Smesh smesh;

        public static class Smesh {
            int reveal_time;
            boolean family_friendly;
        }
    }

    public static class Metadata {
        int reveal_time;
        /**
         * Seconds between polls, and also the step that reveal times are rounded down to.
         */
        int poll_refresh_window;
        int prepopulate_refresh_window;
        int request_offset;
        int tweet_count;
    }

    public static class BroadcastEvent {
        int id;
        EpisodeTime first_showing;
        EpisodeTime last_showing;

        public static class EpisodeTime {
            Date start_time;
            Date end_time;
        }

    }

}
