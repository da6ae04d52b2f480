/*
 * Builds a popup listing four sort choices and one genre filter per genre that currently has
 * programmes, and applies the tapped choice to EpgChannelSort. The constructor inflates the layout
 * into the view field, then wires the sort items and appends the filter items, so both helpers
 * depend on that field being set first. Every item stores a tag and shares this class as its click
 * listener. onClick routes by tag value: sort string resource ids go to setSort, and any other
 * value is treated as a genre id for setFilter. The popup closes after each choice.
 */
package com.beldetro.android.caa.home.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;
import com.beldetro.android.caa.user.CurrentUserManager;

import epg.Epg;
import epg.EpgGenres;

import java.util.Locale;

/**
 * Popup widget for choosing sort options and genre filters for the EPG guide list
 */
public class EpgGenreFilterPopup extends BeldetroPopup implements View.OnClickListener {
    // ----------------------------------------------------------------------------------------------------------------
    // Members
    ZeeFragmentBase epgFragment;
    CurrentUserManager currentUserManager;

    // ----------------------------------------------------------------------------------------------------------------
    // Construction
    public EpgGenreFilterPopup(ZeeFragmentBase epgFragment, Epg epg) {
        super(epgFragment.getActivity());
        this.epgFragment = epgFragment;
        currentUserManager = BeldetroApplication.get(CurrentUserManager.class);

        // Must run before the add helpers below, since both read this view field.
        view = View.inflate(getContext(), R.layout.home_section_popup, null);

        addSortOption(R.id.epg_sort_channel, R.string.epg_sort_channel);
        addSortOption(R.id.epg_sort_audience, R.string.epg_sort_audience);
        addSortOption(R.id.epg_sort_buzz, R.string.epg_sort_buzz);
        addSortOption(R.id.epg_sort_stars, R.string.epg_sort_stars);

        // Genre id 0 stands for no filter, and it is always the first item appended.
        addFilterOption(0, getContext().getString(R.string.epg_filter_no_filter));

        for (EpgGenres.Genre genre : epg.getGenres()) {
            // Genres with no current programmes are left out of the list.
            if (genre.currentCount > 0) {
                // For a genre with currentCount 3 this gives "Drama (3)", with the number
                // formatted for the default locale.
                String title = String.format(Locale.getDefault(), "%s (%d)", genre.name, genre.currentCount);
                addFilterOption((int) genre.id, title);
            }
        }

        setContent(view);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Implementation

    /**
     * Adds a filter option to the content view
     */
    private void addFilterOption(int genreId, String name) {
        // Filter items go into the root's first child, which must be a ViewGroup; addView appends
        // them, so they keep their call order.
        final ViewGroup vg = (ViewGroup) ((ViewGroup) view).getChildAt(0);

        CheckedTextView ctv = (CheckedTextView) View.inflate(getContext(), R.layout.home_section_popup_item, null);
        ctv.setText(name);
        ctv.setTag(genreId);
        // Only the item whose id equals the active filter is checked, so a popup whose filter is 0
        // shows "no filter" ticked.
        ctv.setChecked(genreId == EpgChannelSort.genreFilter);
        ctv.setOnClickListener(this);
        vg.addView(ctv);

        // add a divider
        View divider = new View(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0xffeeeeee);
        vg.addView(divider);
    }

    /**
     * Finds the given sort option and sets its tag and logic to performing the appropriate sort operation
     */
    private void addSortOption(int itemResId, int sortStringResId) {
        CheckedTextView ctv = (CheckedTextView) view.findViewById(itemResId);
        ctv.setOnClickListener(this);
        ctv.setTag(sortStringResId);
        // The active sort is recorded as its string resource id, which is why that id is also used
        // as the tag.
        ctv.setChecked(EpgChannelSort.channelSort == sortStringResId);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Overrides
    @Override
    public void onClick(View view) {
        int filter = (Integer) view.getTag();

        // the filters may be either sort options, handled by EpgChannelSort, or genre filters
        switch (filter) {
            case R.string.epg_sort_channel:
            case R.string.epg_sort_audience:
            case R.string.epg_sort_buzz:
            case R.string.epg_sort_stars:
                EpgChannelSort.setSort(filter);
                break;

            default:
                EpgChannelSort.setFilter(filter);
                // The activity's options menu is refreshed only after a filter change, not after a
                // sort change.
                epgFragment.getActivity().supportInvalidateOptionsMenu();
                break;
        }

        dismiss();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Members
    private View view;
}
