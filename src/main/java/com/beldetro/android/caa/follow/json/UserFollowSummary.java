/*
 * Follower and following counts read from JSON keys named as the fields; absent keys stay 0.
 */
package com.beldetro.android.caa.follow.json;

public class UserFollowSummary {
    public int followers_count;
    public int following_count;
}
