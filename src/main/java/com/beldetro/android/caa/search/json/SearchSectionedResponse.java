/*
 * Top-level sectioned search response whose "sections" JSON array Gson fills. The constructor
 * starts with an empty list so that addSection works on instances built in code.
 */
package com.beldetro.android.caa.search.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;

public class SearchSectionedResponse
{
    public static final String SECTION_LIST_JSON_NAME = "sections";

    @SerializedName(SECTION_LIST_JSON_NAME)
    private ArrayList<SearchSection> mSections;

    public SearchSectionedResponse()
    {
        mSections = Lists.newArrayList();
    }

    public void addSection(SearchSection section)
    {
        mSections.add(section);
    }

    public ArrayList<SearchSection> getSections()
    {
        return mSections;
    }
}
