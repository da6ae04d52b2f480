/*
 * Holds one group of search results parsed by Gson under the SerializedName keys and passes it
 * between Android components as a Parcelable. The tag picks special handling: "top" marks top
 * results, "masterbrand" marks channels, and "top-searches" is given to sections built locally by
 * newTopSearchesInstance. getTotalCount adds the listed results to the server's remaining count.
 * writeToParcel and readFromParcel must keep the same field order, because Parcel values are read
 * back by position.
 */
package com.beldetro.android.caa.search.json;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;

import java.util.ArrayList;

public class SearchSection implements Parcelable
{
    public static final String JSON_LABEL_TAG = "tag";
    public static final String JSON_LABEL_TAG_TOP = "top";
    public static final String JSON_LABEL_TOP_SEARCHES = "top-searches";

    @SerializedName(JSON_LABEL_TAG)
    private String mTag;
    @SerializedName("docs")
    private ArrayList<SearchResult> mResults;
    @SerializedName("more_count")
    private int mMoreCount;
    @SerializedName("more_from")
    private int mMoreFrom;
    @SerializedName("display_type")
    private String mDisplayType;

    private SearchSection(String tag, ArrayList<SearchResult> results, int moreCount, int moreFrom, String displayType)
    {
        mTag = tag;
        mResults = results;
        mMoreCount = moreCount;
        mMoreFrom = moreFrom;
        mDisplayType = displayType;
    }

    private SearchSection(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * Copies the scalar fields but shares the same results list, so adding to one copy's list also
     * changes the other's.
     */
    public static SearchSection newInstance(SearchSection searchSection)
    {
        return new SearchSection(searchSection.getTag(), searchSection.getResults(), searchSection.getMoreCount(), searchSection.getMoreFrom(), searchSection.getDisplayType());
    }

    /**
     * Builds a local section with zero more-count and more-from; its display type holds a
     * localized string resource rather than a server value.
     */
    public static SearchSection newTopSearchesInstance(Context context, ArrayList<SearchResult> results)
    {
        return new SearchSection(JSON_LABEL_TOP_SEARCHES, results, 0, 0, context.getString(R.string.search_top_searches));
    }

    public String getTag()
    {
        return mTag;
    }

    public ArrayList<SearchResult> getResults()
    {
        return mResults;
    }

    public int getMoreCount()
    {
        return mMoreCount;
    }

    public int getMoreFrom()
    {
        return mMoreFrom;
    }

    public String getDisplayType()
    {
        return mDisplayType;
    }

    /**
     * The item count comes from SearchResultsHelper.getItemCount. For example, 10 listed items
     * with more_count 25 give 35 for a normal section, but only 10 for a channel section.
     */
    public int getTotalCount()
    {
        int itemCount = SearchResultsHelper.getItemCount(mResults);
        if (!isChannels())
        {
            // channel sections don't add the "more" count
            itemCount += mMoreCount;
        }
        return itemCount;
    }

    public boolean isTopResults()
    {
        return JSON_LABEL_TAG_TOP.equals(mTag);
    }

    /**
     * Channel sections are identified only by the literal tag "masterbrand".
     */
    public boolean isChannels()
    {
        return "masterbrand".equals(mTag);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here must match readFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTag);
        dest.writeList(mResults);
        dest.writeInt(mMoreCount);
        dest.writeInt(mMoreFrom);
        dest.writeString(mDisplayType);
    }

    private void readFromParcel(Parcel in)
    {
        mTag = in.readString();
        // The SearchResult class loader is needed so the parcelled list elements can be rebuilt.
        mResults = in.readArrayList(SearchResult.class.getClassLoader());
        mMoreCount = in.readInt();
        mMoreFrom = in.readInt();
        mDisplayType = in.readString();
    }

    public static final Creator<SearchSection> CREATOR = new Creator<SearchSection>()
    {
        @Override
        public SearchSection createFromParcel(Parcel in)
        {
            return new SearchSection(in);
        }

        @Override
        public SearchSection[] newArray(int size)
        {
            return new SearchSection[size];
        }
    };
}
