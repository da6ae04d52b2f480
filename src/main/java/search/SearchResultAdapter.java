/*
 * List adapter that shows SearchResult rows with their title and, when present, the reason the
 * result matched. It bolds the first case-insensitive occurrence of the current search term in
 * that reason. Items are added one at a time or cleared, and each change notifies the list.
 * setSearchTerm does not notify, so a new term only shows up when rows are next bound.
 */
package search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter 
{
	private ArrayList<SearchResult> items;
	
	private Context context;

    private String searchTerm = null;

	public SearchResultAdapter(Context context) 
	{
		this.context = context;
		this.items = new ArrayList<SearchResult>();
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across clear and add.
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) 
	{
		if(rowView == null) 
		{
			// Recycled rows are reused as they are; both branches of the reason check below reset
			// the reason view's visibility, so a previous item's reason never stays visible.
			rowView = View.inflate(context, R.layout.search_result, null);
		}
		
		SearchResult item = (SearchResult) getItem(position);
		if(item != null)
		{
			((TextView) rowView.findViewById(R.id.search_result_title)).setTypeface(TypefaceUtil.getRobotoMedium(rowView.getContext()));
			
			String reason = item.getReason();
			((TextView) rowView.findViewById(R.id.search_result_title)).setText(item.getTitle());

            TextView reasonView = (TextView)rowView.findViewById(R.id.search_result_reason);
			if (reason != null && reason.length() > 0) {
                /* Show the reason, with the first occurrence of the search term in bold */
                SpannableString spanned = new SpannableString(reason);
                if (searchTerm != null) {
                    // Example: with reason "Stars Tom Hanks" and term "tom", loc is 6, so
                    // characters 6 to 9 are bold. No match leaves the reason plain.
                    int loc = reason.toLowerCase(Locale.getDefault()).indexOf(searchTerm.toLowerCase(Locale.getDefault()));
                    if (loc != -1) {
                        spanned.setSpan(new StyleSpan(Typeface.BOLD), loc, loc + searchTerm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                reasonView.setTypeface(TypefaceUtil.getRobotoMedium(rowView.getContext()));
                reasonView.setText(spanned);
                reasonView.setVisibility(View.VISIBLE);
			} else {
                reasonView.setVisibility(View.GONE);
			}
	    }

		return rowView;
	}

	public void add(SearchResult item) 
	{
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() 
	{
		items.clear();
		notifyDataSetChanged();
	}

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
