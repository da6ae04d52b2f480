/*
 * Fills a vertical block with a programme's title, episode title, season and episode line,
 * first-aired date and expandable description. refresh runs the four update methods and then shows
 * the whole view. Each update method hides its row when the data is missing, so text from a
 * previously shown programme never lingers. A live or new programme changes two rows: the
 * episode-title row is shown even without an episode title so ViewUtils can render the flags, and
 * the first-aired row is hidden.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ExpandableTextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import epg.EpgProgramme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoAndDescriptionView extends LinearLayout {

    private TextView txtProgrammeTitle;
    private TextView txtEpisodeTitle;
    private TextView txtSeries;
    private TextView txtFirstAired;
    private ExpandableTextViewMultilineEllipse txtDescription;

    public InfoAndDescriptionView(Context context) {
        super(context);
        init();
    }

    public InfoAndDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoAndDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as the parent attaches the layout's children directly; the vertical
        // orientation is set in code.
        View.inflate(getContext(), R.layout.programme_info_info_and_description, this);

        this.setOrientation(VERTICAL);

        txtProgrammeTitle = (TextView) findViewById(R.id.programme_info_info_and_description_programme_title);
        txtEpisodeTitle = (TextView) findViewById(R.id.programme_info_info_and_description_episode_title);
        txtSeries = (TextView) findViewById(R.id.programme_info_info_and_description_series);
        txtFirstAired = (TextView) findViewById(R.id.programme_info_info_and_description_first_aired);
        txtDescription = (ExpandableTextViewMultilineEllipse) findViewById(R.id.programme_info_info_and_description_description);
    }

    public void refresh(EpgProgramme programme) {
        updateTitle(programme);
        updateSeries(programme);
        updateFirstAired(programme);
        updateDescription(programme);

        setVisibility(VISIBLE);
    }

    private void updateTitle(EpgProgramme programme) {
        String programmeTitle = programme.getTitle();
        if (!TextUtils.isEmpty(programmeTitle)) {
            txtProgrammeTitle.setText(programmeTitle);
            txtProgrammeTitle.setVisibility(VISIBLE);
        } else {
            txtProgrammeTitle.setVisibility(GONE);
        }

        String episodeTitle = programme.getEpisodeTitle();
        // The row is hidden only when there is no episode title and no flag. A null title becomes
        // "" so ViewUtils always receives a string.
        if(TextUtils.isEmpty(episodeTitle) && !hasFlags(programme)){
            txtEpisodeTitle.setVisibility(GONE);
        }else {
            if(episodeTitle == null) episodeTitle = "";
            ViewUtils.updateTitleTextViewWithFlags(getContext(), txtEpisodeTitle, episodeTitle, programme);
            txtEpisodeTitle.setVisibility(VISIBLE);
        }
    }

    private void updateSeries(EpgProgramme programme) {
        // The season and episode templates fill "{s}" and "{e}", joined by ", ". The total is
        // appended after a "/" on its own condition. For example, series "2", episode "5" and 10
        // episodes give "<season>, <episode>/10", while a total of 10 with no numbers gives just
        // "/10".
        StringBuilder seriesInfo = new StringBuilder();
        if (!TextUtils.isEmpty(programme.getSeriesNumber())) {
            String season = getResources().getString(R.string.programme_info_info_and_description_season);
            season = season.replace("{s}", programme.getSeriesNumber());
            seriesInfo.append(season);
        }
        if (!TextUtils.isEmpty(programme.getEpisodeNumber())) {
            String episode = getResources().getString(R.string.programme_info_info_and_description_episode);
            episode = episode.replace("{e}", programme.getEpisodeNumber());
            if (seriesInfo.length() > 0) seriesInfo.append(", ");
            seriesInfo.append(episode);
        }
        if (programme.getTotalEpisodes() > 0) {
            seriesInfo.append("/").append(programme.getTotalEpisodes());
        }
        if (!TextUtils.isEmpty(seriesInfo)) {
            txtSeries.setText(seriesInfo.toString());
            txtSeries.setVisibility(VISIBLE);
        } else {
            txtSeries.setVisibility(GONE);
        }
    }

    private void updateFirstAired(EpgProgramme programme){
        // Live or new programmes never show a first-aired date.
        if(hasFlags(programme)){
            txtFirstAired.setVisibility(GONE);
        }else {
            String airDate = programme.getOriginalAiringDate();
            if (!TextUtils.isEmpty(airDate)) {

                try {
                    // For example, "20150307" is parsed and re-formatted as "07 Mar 2015", with
                    // the month abbreviation depending on the default locale. The result is then
                    // inserted into the resource string with String.format.
                    SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                    Date date = inFormat.parse(airDate);
                    String formatted = outFormat.format(date);

                    formatted = String.format(getResources().getString(R.string.programme_info_info_and_description_first_aired), formatted);
                    txtFirstAired.setText(formatted);
                    txtFirstAired.setVisibility(VISIBLE);

                } catch (ParseException e) {
                    // A date that cannot be parsed hides the row rather than showing the raw text.
                    e.printStackTrace();
                    txtFirstAired.setVisibility(GONE);
                }

            } else {
                txtFirstAired.setVisibility(GONE);
            }
        }
    }

    private void updateDescription(EpgProgramme programme){
        String description = programme.getDescription();
        if (!TextUtils.isEmpty(description)) {
            txtDescription.setText(description);
            txtDescription.setVisibility(VISIBLE);
        } else {
            txtDescription.setVisibility(GONE);
        }
    }

    private boolean hasFlags(EpgProgramme programme){
        // A programme is "flagged" when it is live or new.
        return programme.isLive() || programme.isNew();
    }
}
