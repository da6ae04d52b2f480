/*
 * Merges several search-result sections into one list and feeds them from a background search
 * started by the filter. EditorFilter.publishResults cancels any running SearchTask, empties every
 * section and starts a new task for the trimmed term. Each progress batch is routed to a section
 * by the expecting field, which steps through the categories in declaration order. getCount,
 * getItemViewType, getItem, getView and isEnabled map a list position to one section and its
 * relative position through RelativeSuggestedSectionReference. When every section is empty, the
 * list shows a single placeholder row, and mSearchStatus decides whether it shows a spinner or a
 * not-found message.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.TvRoomsEditorSuggestionChipModel;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.EnumMap;
import java.util.List;

import search.ProgrammeSearchResult;
import search.SearchParams;
import search.SearchResult;
import search.SearchResultAdapter;
import search.SearchTask;

/**
 * The TvRoomsEditorSuggestionsAdapter is a list data source that provides adapted
 * views for presentation of categorized data that is related to the input term in
 * an abstract way.
 * <p/>
 * <p/>
 * The TvRoomsEditorSuggestionsAdapter includes an implementation of a {@link android.widget.Filter}
 * that sends the search term down for processing and provides the final adapted view to this
 * adapter back in the main thread.
 */
public class TvRoomsEditorSuggestionsAdapter extends BaseAdapter implements Filterable {

    /**
     * View types are these ordinals, and callers turn them back into constants with
     * values()[type], so getViewTypeCount must stay equal to the number of constants.
     */
    private static enum ListItemType {
        LOADING, NOT_FOUND, HEADER, ITEM;
    }

    /**
     * Only consulted while every section is empty, to choose between the LOADING and NOT_FOUND
     * placeholder row.
     */
    private static enum SearchStatus {
        SEARCHING, FINISHED;
    }

    /**
     * Declaration order matters: the EnumMap iterates in this order, which fixes the order of
     * sections in the list and the order in which the filter assigns incoming result batches.
     */
    private static enum SuggestionType {

        /**
         * A zero resource id and no section are tied to CHANNELS; its results are consumed but
         * never shown.
         */
        CHANNELS(0),
        TITLES(R.string.search_titles),
        FEATURING(R.string.search_featuring),
        CHARACTERS(R.string.search_characters),
        DESCRIPTIONS(R.string.search_descriptions);

        private final int mHeaderTitleResId;

        private SuggestionType(int headerTitleResId) {
            mHeaderTitleResId = headerTitleResId;
        }


        public int getHeaderTitleResId() {
            return mHeaderTitleResId;
        }

    }


    /**
     * Starts as FINISHED, so an empty list shows the not-found message before any search has run.
     */
    private SearchStatus mSearchStatus = SearchStatus.FINISHED;
    private final EditorFilter mFilter;
    /**
     * Holds no CHANNELS entry, so get(SuggestionType.CHANNELS) returns null.
     */
    private final EnumMap<SuggestionType, TvRoomsEditorSuggestedSectionAdapter> mSuggestedSections;
    private View mNotFoundView;
    private View mLoadingView;
    /**
     * A single inflated container serves both placeholder rows; its loading and empty children are
     * shown or hidden each time it is returned.
     */
    private View mEmptyLoadingViewContainer;

    public TvRoomsEditorSuggestionsAdapter(Context context) {
        mSuggestedSections = new EnumMap<SuggestionType, TvRoomsEditorSuggestionsAdapter.TvRoomsEditorSuggestedSectionAdapter>(SuggestionType.class);
        mFilter = new EditorFilter();
        // CHANNELS is skipped so the map holds exactly the four header-bearing sections.
        for (SuggestionType s : SuggestionType.values()) {
            if (s == SuggestionType.CHANNELS)
                continue;
            mSuggestedSections.put(s, new TvRoomsEditorSuggestedSectionAdapter(s.getHeaderTitleResId(), context));
        }
        mEmptyLoadingViewContainer = View.inflate(context, R.layout.search_fragment_empty_loading_view, null);
        mEmptyLoadingViewContainer.setVisibility(View.VISIBLE);
        mNotFoundView = mEmptyLoadingViewContainer.findViewById(R.id.empty);
        mLoadingView = mEmptyLoadingViewContainer.findViewById(R.id.loading_spinner);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getViewTypeCount() {
        return ListItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        final int entryViewType;
        // Sections with rows take over every position. Otherwise position 0 is the placeholder,
        // typed by the current search status.
        if (getSuggestedSectionsCount() > 0) {
            RelativeSuggestedSectionReference relativeReference = RelativeSuggestedSectionReference.create(mSuggestedSections, position);
            entryViewType = relativeReference.getSuggestedSection().getItemViewType(relativeReference.getRelativePosition());
        } else {
            entryViewType = mSearchStatus == SearchStatus.SEARCHING ? ListItemType.LOADING.ordinal() : ListItemType.NOT_FOUND.ordinal();
        }
        return entryViewType;
    }

    @Override
    public int getCount() {
        // Each non-empty section counts its header plus its results, for example 3 titles and 2
        // characters give 4 + 3 = 7. With nothing found, the count is 1 for the placeholder row.
        int count = getSuggestedSectionsCount();
        if (getSuggestedSectionsCount() == 0)
            count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Headers and placeholders yield null; only ITEM rows can produce a chip model.
        final ListItemType listItemType = ListItemType.values()[getItemViewType(position)];
        final Object item;
        switch (listItemType) {
            case HEADER:
            case ITEM:
                RelativeSuggestedSectionReference relativeReference = RelativeSuggestedSectionReference.create(mSuggestedSections, position);
                item = relativeReference.getSuggestedSection().getItem(relativeReference.getRelativePosition());
                break;
            default:
                item = null;
                break;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemType listItemType = ListItemType.values()[getItemViewType(position)];
        final View entryView;
        switch (listItemType) {
            case LOADING:
                // Visibility is reset on every draw because both placeholder types return the same
                // container instance.
                setLoadingEmptyView(SearchStatus.SEARCHING);
                entryView = mEmptyLoadingViewContainer;
                break;
            case NOT_FOUND:
                setLoadingEmptyView(SearchStatus.FINISHED);
                entryView = mEmptyLoadingViewContainer;
                break;
            default:
                RelativeSuggestedSectionReference relativeReference = RelativeSuggestedSectionReference.create(mSuggestedSections, position);
                entryView = relativeReference.getSuggestedSection().getView(relativeReference.getRelativePosition(), convertView, parent);
                break;
        }
        return entryView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Placeholder rows are never clickable, and section headers report false through the
        // section's isEnabled.
        final ListItemType listItemType = ListItemType.values()[getItemViewType(position)];
        final boolean enabled;
        switch (listItemType) {
            case LOADING:
            case NOT_FOUND:
                enabled = false;
                break;
            default:
                RelativeSuggestedSectionReference relativeReference = RelativeSuggestedSectionReference.create(mSuggestedSections, position);
                enabled = relativeReference.getSuggestedSection().isEnabled(relativeReference.getRelativePosition());
                break;
        }
        return enabled;
    }

    /**
     * Only empties the sections and does not notify; publishResults notifies after updating the
     * status.
     */
    public void clear() {
        for (TvRoomsEditorSuggestedSectionAdapter section : mSuggestedSections.values()) {
            section.clear();
        }
    }

    private void setLoadingEmptyView(SearchStatus searchStatus) {
        if (searchStatus == SearchStatus.SEARCHING) {
            mLoadingView.setVisibility(View.VISIBLE);
            mNotFoundView.setVisibility(View.GONE);
        } else if (searchStatus == SearchStatus.FINISHED) {
            mLoadingView.setVisibility(View.GONE);
            mNotFoundView.setVisibility(View.VISIBLE);
        }
    }

    private int getSuggestedSectionsCount() {
        int count = 0;
        for (TvRoomsEditorSuggestedSectionAdapter section : mSuggestedSections.values()) {
            count += section.getCount();
        }
        return count;
    }

    /**
     * Pairs a section with a position counted from that section's own header.
     */
    private static class RelativeSuggestedSectionReference {

        private TvRoomsEditorSuggestedSectionAdapter mSuggestedSection;
        private int mRelativePosition;

        private RelativeSuggestedSectionReference(TvRoomsEditorSuggestedSectionAdapter suggestedSection, int position) {
            mSuggestedSection = suggestedSection;
            mRelativePosition = position;
        }

        /**
         * Subtracts each section's row count until the position falls inside one. With sections of
         * 4, 0 and 3 rows, absolute position 5 becomes 1, stays 1 past the empty section, and
         * lands on relative 1 of the third section, its first result. A position at or beyond the
         * total returns null, so callers must stay below getSuggestedSectionsCount().
         */
        public static RelativeSuggestedSectionReference create(EnumMap<SuggestionType, TvRoomsEditorSuggestedSectionAdapter> suggestedSections, int absolutePosition) {
            RelativeSuggestedSectionReference reference = null;
            for (TvRoomsEditorSuggestedSectionAdapter section : suggestedSections.values()) {
                final int sectionCount = section.getCount();
                if (absolutePosition < sectionCount) {
                    reference = new RelativeSuggestedSectionReference(section, absolutePosition);
                    break;
                } else {
                    absolutePosition -= sectionCount;
                }
            }
            return reference;
        }

        public TvRoomsEditorSuggestedSectionAdapter getSuggestedSection() {
            return mSuggestedSection;
        }

        public int getRelativePosition() {
            return mRelativePosition;
        }

    }

    /**
     * A suggested section is considered a section that contains a title header above
     * the multiple items that are related to that header.
     */
    private static class TvRoomsEditorSuggestedSectionAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Holds the actual results; this section places one header row in front of them.
         */
        private SearchResultAdapter mAdapterSuggestions;
        private int mHeaderStringResId;

        public TvRoomsEditorSuggestedSectionAdapter(int headerStringResId, Context context) {
            mContext = context;
            mHeaderStringResId = headerStringResId;
            mAdapterSuggestions = new SearchResultAdapter(context);
        }

        @Override
        public int getCount() {
            int c = mAdapterSuggestions.getCount();
            // The header appears only with at least one result, so 2 results give 3 rows and none
            // give 0, which hides the whole section.
            return c > 0 ? c + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            final ListItemType type;
            if (position == 0) {
                type = ListItemType.HEADER;
            } else {
                type = ListItemType.ITEM;
            }
            return type.ordinal();
        }

        @Override
        public Object getItem(int position) {
            // Builds a chip from the result title and the brand id of its first programme. It
            // returns null for the header and for results without programmes.
            if (position > 0) {
                int positionWithoutHeader = position - 1;
                SearchResult searchItem = (SearchResult) mAdapterSuggestions.getItem(positionWithoutHeader);
                List<ProgrammeSearchResult> resultProgrammes = searchItem.getProgrammes();
                if (resultProgrammes != null && !resultProgrammes.isEmpty()) {
                    return new TvRoomsEditorSuggestionChipModel(searchItem.getTitle(), resultProgrammes.get(0).getBrandId());
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // Position 0 is the header. A recycled convertView here comes from a HEADER-typed row,
            // so the cast to TextView matches the inflated layout.
            if (position == 0) {
                final TextView headerView;
                if (convertView == null) {
                    headerView = (TextView) View.inflate(mContext, R.layout.list_section_header, null);
                    view = headerView;
                    headerView.setTypeface(TypefaceUtil.getRobotoMedium(mContext));
                } else {
                    view = headerView = (TextView) convertView;
                }
                headerView.setText(mHeaderStringResId);
            } else {
                // Shifts past the header so the inner adapter sees its own zero-based positions.
                int positionWithoutHeader = position - 1;
                view = mAdapterSuggestions.getView(positionWithoutHeader, convertView, parent);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        public void clear() {
            mAdapterSuggestions.clear();
        }

        public void add(SearchResult item) {
            mAdapterSuggestions.add(item);
        }

        public void setSearchTerm(String searchTerm) {
            mAdapterSuggestions.setSearchTerm(searchTerm);
        }

    }

    /**
     * Runs the search from publishResults, which Filter calls on the UI thread, so all section and
     * status changes happen there.
     */
    private class EditorFilter extends Filter implements SearchTask.SearchTaskListener {

        /**
         * The task whose callbacks fill the sections. It is replaced on every new term.
         */
        private SearchTask currentTask;
        /**
         * Names the category of the next progress batch; it is reset to CHANNELS for each new
         * search.
         */
        private SuggestionType expecting;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null; // ignoring this method and doing the performFiltering work in the UI thread instead.
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The previous search is cancelled before its sections are cleared and reused for the
            // new term.
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }

            expecting = SuggestionType.CHANNELS;
            clear();
            // For an empty term the sections are only cleared. No search starts, the status is
            // set to FINISHED and the change is notified.
            if (!TextUtils.isEmpty(constraint)) {

                // Emptiness is checked before trimming, so a term of only spaces still starts a
                // search with an empty string.
                String searchTerm = constraint.toString().trim();

                // Only the descriptions section is given the term, which is passed on to its
                // SearchResultAdapter.
                mSuggestedSections.get(SuggestionType.DESCRIPTIONS).setSearchTerm(searchTerm);

                currentTask = new SearchTask(this);
                currentTask.execute(new SearchParams(searchTerm, null, null));

                // With SEARCHING set, an empty list shows the spinner until
                // onSearchTaskPostExecute runs.
                mSearchStatus = SearchStatus.SEARCHING;
                notifyDataSetChanged();
            } else {
                mSearchStatus = SearchStatus.FINISHED;
                notifyDataSetChanged();
            }

        }

        @Override
        public void onSearchTaskProgressUpdate(SearchResult... matches) {
            // The first batch is treated as channels and dropped; it only advances the state. The
            // next three batches fill titles, featuring and characters, in that order.
            if (expecting == SuggestionType.CHANNELS) {
                expecting = SuggestionType.TITLES;
            } else if (expecting == SuggestionType.TITLES) {
                for (int i = 0; i < matches.length; i++) {
                    mSuggestedSections.get(SuggestionType.TITLES).add(matches[i]);
                }
                expecting = SuggestionType.FEATURING;
            } else if (expecting == SuggestionType.FEATURING) {
                for (int i = 0; i < matches.length; i++) {
                    mSuggestedSections.get(SuggestionType.FEATURING).add(matches[i]);
                }
                expecting = SuggestionType.CHARACTERS;
            } else if (expecting == SuggestionType.CHARACTERS) {
                for (int i = 0; i < matches.length; i++) {
                    mSuggestedSections.get(SuggestionType.CHARACTERS).add(matches[i]);
                }
                expecting = SuggestionType.DESCRIPTIONS;
            } else if (expecting == SuggestionType.DESCRIPTIONS) {
                // expecting stays DESCRIPTIONS here, so any further batches are appended to the
                // descriptions section as well.
                for (int i = 0; i < matches.length; i++) {
                    mSuggestedSections.get(SuggestionType.DESCRIPTIONS).add(matches[i]);
                }
            }
            // Notifies after each batch so sections appear one by one as their results arrive.
            notifyDataSetChanged();
        }

        @Override
        public void onSearchTaskPostExecute(List<SearchResult> results) {
            // Once finished, an empty result set switches the placeholder from the spinner to the
            // not-found message.
            mSearchStatus = SearchStatus.FINISHED;
            notifyDataSetChanged();
        }

    }

}
