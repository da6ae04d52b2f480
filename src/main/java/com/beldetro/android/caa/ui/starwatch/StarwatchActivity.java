/*
 * Shows one star's profile, with their photo, description, screen name and the first of their
 * tweets after sorting. Taps on the photo or the name open the Twitter profile, a link opens an
 * FAQ web page, and a button opens the programme tied to the tweet. The star arrives through a
 * static field set by startStarwatchActivity or as a Gson-parsed JSON extra, and is carried over
 * configuration changes as the retained non-configuration instance. onCreate only binds views;
 * onStart resolves the star and fills the views, and it closes the activity when there is no star
 * or no user.
 */
package com.beldetro.android.caa.ui.starwatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.starwatch.StarwatchDateDeserializer;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingTweet;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingUser;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.tweets.TwitterProfileActivity;
import com.beldetro.android.caa.utils.DateFormatter;

import epg.EpgProgramme;

import images.ZeeNetworkImageView;

import java.sql.Date;
import java.util.Collections;
import java.util.List;

public class StarwatchActivity extends ZeeActivityBase {

    public static final String STAR_INTENT_KEY = "star";
    private StarwatchNowViewingStar star;
    private Button btnWatchWith;
    private TextView txtDescription;
    private TextView txtScreenname;
    private ZeeNetworkImageView photo;
    private TextView txtCreated;
    private TextView txtText;
    /**
     * Holds one star from startStarwatchActivity until the next onStart takes it and clears it, so
     * a later launch does not pick it up again. Being static, it is shared across all instances.
     */
    private static StarwatchNowViewingStar starwatchMyTvHack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // After a configuration change the previous instance's star is handed on here.
        star = (StarwatchNowViewingStar) getLastCustomNonConfigurationInstance();
        setContentView(R.layout.starwatch_activity);

        photo = (ZeeNetworkImageView) findViewById(R.id.starwatch_photo);
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTWClick();
            }
        });

        txtDescription = (TextView) findViewById(R.id.starwatch_description);
        txtCreated = (TextView) findViewById(R.id.starwatch_created);
        txtText = (TextView) findViewById(R.id.starwatch_text);

        txtScreenname = (TextView) findViewById(R.id.starwatch_screenname);
        txtScreenname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTWClick();
            }
        });

        TextView txtFindoutMore = (TextView) findViewById(R.id.starwatch_findoutmore);
        txtFindoutMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new WebViewActivity.IntentBuilder(StarwatchActivity.this,mServiceUrls.getCorporateStarwatchFAQUrl())
                        .setIsZoomed(true)
                        .setShowSubtitle(false)
                        .startActivity();
            }
        });

        TypefaceUtil.setRobotoRegular(txtDescription);
        TypefaceUtil.setRobotoMedium(txtScreenname);
        TypefaceUtil.setRobotoItalic(txtCreated);
        TypefaceUtil.setRobotoRegular(txtText);
        TypefaceUtil.setRobotoMedium(txtFindoutMore);

        btnWatchWith = (Button)findViewById(R.id.starwatch_watchwith);
        btnWatchWith.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWatchWith();
            }
        });
        // Stays hidden until onStart calls setWatchWithButton, which sets it to GONE or VISIBLE.
        btnWatchWith.setVisibility(Button.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // star survives stop/start and recreation, so the hand-off or parsing happens once per
        // launch. startStarwatchActivity puts no star extra, so on that path the JSON fallback
        // finds nothing and the activity closes.
        if (star == null) {
            // star handed over statically, not stored on the intent
            if (starwatchMyTvHack != null) {
                star = starwatchMyTvHack;
                starwatchMyTvHack = null;
            } else {
                // otherwise fall back to the JSON extra
                String jstar = getIntent().getStringExtra(STAR_INTENT_KEY);
                if (jstar == null) {
                    finish();
                    return;
                }
                GsonBuilder gsonb = new GsonBuilder();
                // The adapter is registered for java.sql.Date, the Date imported here, so only
                // fields of that exact type use the custom deserializer.
                gsonb.registerTypeAdapter(Date.class, new StarwatchDateDeserializer());
                star = gsonb.create().fromJson(jstar, StarwatchNowViewingStar.class);
            }
        }

        StarwatchNowViewingUser starUser = star.getUser();
        if (starUser != null) {
            setTitle(starUser.getName());
            photo.setImageUrl(starUser.getHiResProfileImageUrl());
            txtDescription.setText(starUser.getTwitterDescription());
            txtScreenname.setText("@" + starUser.getTwitterScreenName());
            if (star.getTweets() != null && star.getTweets().size() > 0) {
                // Sorts the star's own list in place by its natural order, so the stored star
                // keeps the new order. The element at index 0 after sorting is the one shown.
                Collections.sort(star.getTweets());
                StarwatchNowViewingTweet tweet = star.getTweets().get(0);
                txtCreated.setText(DateFormatter.getInstance().formatCreatedDate(tweet.getCreatedAt()));
                txtText.setText(tweet.getText());
                txtCreated.setVisibility(TextView.VISIBLE);
                txtText.setVisibility(TextView.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the empty tweet rows take up no space.
                txtCreated.setVisibility(TextView.GONE);
                txtText.setVisibility(TextView.GONE);
            }

            setWatchWithButton(starUser.getName());
        } else {
            finish();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns null when onStart never resolved a star, for example after the early finish.
        return star;
    }

    private void onTWClick(){
        if (star != null && star.getUser() != null) {
            TwitterProfileActivity.startForTwitterId(this, star.getUser().getTwitterId());
        }
    }

    private void onWatchWith() {
        // Can be null only when the extra is absent, but in that case the button stays GONE and
        // cannot be clicked.
        String broadcastEventId = getIntent().getStringExtra("broadcasteventid");
        ProgrammeActivity.startForProgramme(this, broadcastEventId, ProgrammeActivity.ShowPageOrigin.UNKNOWN);
    }

    /**
     * Shows the button only when the intent carries a broadcast id and either no current programme
     * is known or the current programme has a different id. For example, an extra of A with a
     * current A stays hidden, while A with a current B shows the button.
     */
    private void setWatchWithButton(String starName) {
        // The {u} placeholder in the string resource is replaced by the star's name.
        btnWatchWith.setText(this.getResources().getString(R.string.friends_detail_btnwatch).replace("{u}", starName));
        btnWatchWith.setVisibility(Button.GONE);
        String broadcastEventId = getIntent().getStringExtra("broadcasteventid");
        if (broadcastEventId != null) {
            EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
            if (currentProgramme != null) {
                String userBroadcastEventId = currentProgramme.getBroadcastEventId();
                if (!broadcastEventId.equals(userBroadcastEventId)) {
                    btnWatchWith.setVisibility(Button.VISIBLE);
                }
            } else {
                btnWatchWith.setVisibility(Button.VISIBLE);
            }
        }
    }

    /**
     * Passes the star through the static field, not the intent. The only extra is the first
     * broadcast id of the tweet at index 0, put only when both lists are non-empty. This is the
     * unsorted order, unlike the display order in onStart.
     */
    public static void startStarwatchActivity(Context context, StarwatchNowViewingStar star) {
        starwatchMyTvHack = star;
        Intent intent = new Intent(context, StarwatchActivity.class);
        List<StarwatchNowViewingTweet> tweets = star.getTweets();
        if (tweets != null && tweets.size() > 0) {
            List<String> broadcastEventIds = tweets.get(0).getBroadcastEventIds();
            if (broadcastEventIds != null && broadcastEventIds.size() > 0) {
                intent.putExtra("broadcasteventid", broadcastEventIds.get(0));
            }
        }
        context.startActivity(intent);
    }

}
