/*
 * Shows several adapters as one ListView, each section preceded by its own header row, through a
 * combined adapter that turns a flat position into a section and an offset. While drawing, the
 * header of the section at the top is pinned to the top edge and pushed up as the next header
 * reaches it. Each scroll reports the index of the section at the top. Every section observes its
 * adapter, so a change in any adapter refreshes the combined list.
 */
package search;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldetro.android.caa.ui.shared.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionedListView extends ListView {
	public interface SectionPositionListener {
		void onSectionAtTop(int sectionIndex);
	}

	/**
	 * Marks header views, so drawChild can find them and Section.getView can refuse to reuse them
	 * as convertView for item rows.
	 */
	private static final int HEADER_ID = 43981; 
	private final List<Section> sections = new ArrayList<Section>();
	
	private AbsListView.OnScrollListener mOnScrollListener;
	private SectionPositionListener mSectionPositionListener;

	/**
	 * Installed in the constructor; forwards to the outside listener, then reports the section
	 * holding the first visible row (-1 if none).
	 */
	private final OnScrollListener mInternalOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
			
			int sectionIndex = getSectionIndexForItemIndex(firstVisibleItem);
			if(mSectionPositionListener !=null) {
				mSectionPositionListener.onSectionAtTop(sectionIndex);
			}
		}
	};

	/**
	 * Smallest top of any header drawn in the current frame, reset to the view height at the start
	 * of each dispatchDraw.
	 */
	int highestHeaderPos;
	Rect headerClipRect = new Rect();
	
	/**
	 * A section takes getViewCount rows, its header at offset 0 and items after it; each method
	 * subtracts section counts until the position falls inside one. With sections of 3 and 2
	 * items, rows 0-3 and 4-6; position 5 becomes 5-4=1, item 0 of the second section.
	 */
	BaseAdapter uberAdapter = new BaseAdapter() {
		
		@Override
		public boolean isEnabled(int position) {
			boolean enabled = true;
			for(Section section : sections) {
				int count = section.getViewCount();
				if(position < count) {
					// Header rows are never enabled; item rows ask their own adapter with the
					// offset shifted past the header.
					enabled = position==0?false:section.adapter.isEnabled(position-1);
					break;
				}
				position -= count;
			}
			return enabled;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if(sections!=null) {
				for(Section section : sections) {
					count += section.getViewCount();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			for(Section section : sections) {
				int count = section.getViewCount();
				if(position < count) {
					// Position 0 of a section is its header, which has no item
					if(position!=0) {
						o = section.adapter.getItem(position-1);						
					}
					break;
				}
				position -= count;
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// Ids are flat positions, so the same item gets a new id when earlier sections grow or
			// shrink.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			for(Section section : sections) {
				int count = section.getViewCount();
				if(position < count) {
					// The section gets the offset within itself, not the flat position.
					v = section.getView(position, convertView, parent);
					break;
				}
				position -= count;
			}
			return v;
		}
		
	};
	
	public SectionedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(uberAdapter);
		// super is called because this class's setOnScrollListener only stores the outside
		// listener and would not install the internal one.
		super.setOnScrollListener(mInternalOnScrollListener);		
	}
	
	/**
	 * The new Section registers itself on the adapter, so later changes to that adapter also
	 * refresh the combined list.
	 */
	public void addSection(View headerView, BaseAdapter adapter) {
		sections.add(new Section(headerView, adapter));
		uberAdapter.notifyDataSetChanged();		
	}
	
	public List<Section> getSections() {
		return sections;
	}
	
	public void refresh() {
		uberAdapter.notifyDataSetChanged();
	}
	
	public void clear() {
		for(Section section : sections) {
			// Observers are removed before the sections are dropped, or the old adapters would
			// keep refreshing this list.
			section.adapter.unregisterDataSetObserver(section);
		}
		sections.clear();
        uberAdapter.notifyDataSetInvalidated();
	}
	

	/**
	 * Pairs a header with its adapter and also observes that adapter, turning any change into a
	 * refresh of the combined adapter.
	 */
	public class Section extends DataSetObserver {
		final BaseAdapter adapter;
		final View headerView;
		
		public Section(View view, BaseAdapter adapter) {
			this.headerView = view;
			this.adapter = adapter;
			// The header's own id is replaced by HEADER_ID.
			view.setId(HEADER_ID);
			adapter.registerDataSetObserver(this);
		}
		
		@Override
		public void onChanged() {
			uberAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			uberAdapter.notifyDataSetChanged();
		}
		
		/**
		 * An empty adapter takes no rows, so its header is hidden too; otherwise one extra row for
		 * the header, e.g. 3 items give 4.
		 */
		int getViewCount() {
			int groupCount = adapter.getCount();
			if(groupCount>0) {
				groupCount++;
			}
			return groupCount;
		}
		
		View getView(int position, View convertView, ViewGroup parent) {
			
			View v;
			if(position==0) {
				v = headerView;
			} else {
				// Swap out any header views being used as convertView
				if(convertView!=null&&convertView.getId()==HEADER_ID) {
					convertView = null;
				}
				
				v = adapter.getView(position-1, convertView, parent);
			}
			return v;
		}

		public BaseAdapter getAdapter() {
			return adapter;
		}
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Only headers below the top edge count; a header at or above the top is the one being
		// pinned, not the one pushing it.
		if (child.getId()==HEADER_ID && child.getTop()>0) {
			highestHeaderPos = Math.min( highestHeaderPos, child.getTop());
		}
		return super.drawChild(canvas, child, drawingTime);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Reset before the children draw, so drawChild collects the lowest header top for this
		// frame only.
		highestHeaderPos = getHeight();		
		super.dispatchDraw(canvas);
		
		
		
		// Pin the latest header to bottom if the next requires it...
		Section section = getSectionForItemIndex(getFirstVisiblePosition());
		if(section!=null) {
			canvas.save();

			// If the next header's top is nearer than the pinned header's height, the pinned one
			// is shifted up by the difference: height 40 with the next top at 25 gives -15, drawn
			// 15 pixels higher.
			int headerPinPosition = highestHeaderPos - section.headerView.getHeight();
			if( headerPinPosition < 0) {
				canvas.translate( 0, headerPinPosition);
			}
			// Offset to account for the margin to the left of the list
			canvas.translate(getPaddingLeft(), 0);
			headerClipRect.set( 0,  0, getWidth(), section.headerView.getHeight());
			canvas.clipRect( headerClipRect);
			section.headerView.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Returns -1 when itemIndex lies past every section.
	 */
	int getSectionIndexForItemIndex(int itemIndex) {
		int index = -1;
		int sectionIndex = 0;
		int numSections = sections.size();
		
		for(sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
			Section section = sections.get(sectionIndex);
			int count = section.getViewCount();
			if(itemIndex < count) {
				index = sectionIndex;
				break;
			}
			itemIndex -= count;
		}
		
		return index;
	}
	
	Section getSectionForItemIndex(int position) {
		Section section = null;
		for(Section s : sections) {
			int count = s.getViewCount();
			if(position < count) {
				section = s;
				break;
			}
			position -= count;
		}
		return section;
	}
	
	/**
	 * Counts non-empty sections up to and including the given one; sections with no rows add
	 * nothing to the count.
	 */
	int getVisibleSectionNumber(Section requiredSection) {
		int sectionNumber = 0;
		int numSections = sections.size();
		for(int i=0; i<numSections; i++) {
			Section s = sections.get(i);
			int count = s.getViewCount();
			if(count>0) {
				sectionNumber++;
			}
			
			if(s == requiredSection) {
				break;
			}
		}
		return sectionNumber;
	}
	
	
	
	/**
	 * Finds the section holding the position and subtracts the headers counted up to it: with
	 * sections of 3 and 2 items, position 5 is in the second section, so 5-2 gives 3.
	 */
	int getActualItemPosition(int requiredItemPositionSansHeaders) {
		int itemPos = requiredItemPositionSansHeaders;
		Section itemSection = getSectionForItemIndex(requiredItemPositionSansHeaders);
		int sectionNumber = getVisibleSectionNumber(itemSection);

		itemPos -= sectionNumber;
		
		return itemPos;
	}
	
	/**
	 * Adds the row counts of every section before the index; with sections of 3 and 2 items, index
	 * 1 gives 4, and an index past the end gives the total row count.
	 */
	int getActualSectionPosition(int requiredSectionIndex) {
		int position = 0;
		int numSections = sections.size();
		for(int i=0; i<numSections; i++) {
			if(i>=requiredSectionIndex) {
				break;
			}
			
			Section s = sections.get(i);
			int count = s.getViewCount();
			position += count;
		}
		return position;
	}
	
	public void smoothScrollToSection(int requiredSectionIndex) {
		int position = getActualSectionPosition(requiredSectionIndex);
		AnimationUtils.smoothScrollToPositionFromTop(this, position);
	}


	public void setSectionListener(SectionPositionListener sectionPositionListener) {
		this.mSectionPositionListener = sectionPositionListener;
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
}
