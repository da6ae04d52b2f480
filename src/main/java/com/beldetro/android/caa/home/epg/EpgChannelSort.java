package com.beldetro.android.caa.home.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.ToastManager;

import epg.Epg;
import epg.EpgChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Static details of current channel ordering
public class EpgChannelSort
{
	/**
	 * Set by EpgFragment when it builds its list; every setter below refreshes it only when
	 * non-null.
	 */
	static EpgScheduleAdapter currentAdapter;
	static int channelSort = R.string.epg_sort_channel;
	static int genreFilter = 0;
	static List<String> customChannelOrder = null;
	static Comparator<EpgChannel> comparator;

	static {
		final SharedPreferences prefs = BeldetroApplication.getPrefs();
		channelSort = prefs.getInt("channelSort", channelSort);
		genreFilter = prefs.getInt("genreFilter", genreFilter);
		customChannelOrder = new ArrayList<String>();
		String customOrder = prefs.getString("customChannelOrder", null);
		if (!TextUtils.isEmpty(customOrder)) {
			// The stored format is comma-separated service ids, with a "-" prefix for hidden
			// channels, e.g. "a,-b".
			String ids[] = customOrder.split(",");
			Collections.addAll(customChannelOrder, ids);
		}
		comparator = new Comparator<EpgChannel>() {
			@Override
			public int compare(EpgChannel lhs, EpgChannel rhs) {
				// Sort values stay near 100000000 or 200000000, so this difference fits in an int.
				return lhs.getSortValue() - rhs.getSortValue();
			}
		};
	}

	public static void setSort(int newSortOrder)
	{
		// Only an actual change is saved, re-sorted and announced.
		if (channelSort != newSortOrder) {
			channelSort = newSortOrder;
			SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
			editor.putInt("channelSort", channelSort);
			editor.apply();
			if (currentAdapter != null)
				currentAdapter.updateSort();
			// newSortOrder is a string resource id, and its text is used in the toast.
			String sortedBy = BeldetroApplication.getInstance().getString(newSortOrder);
			BeldetroApplication.get(ToastManager.class).showEpgSortedBy(sortedBy);
		}
	}

	static void setFilter(int newFilter)
	{
		if (genreFilter != newFilter) {
			genreFilter = newFilter;
			SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
			editor.putInt("genreFilter", genreFilter);
			editor.apply();
			if (currentAdapter != null)
				currentAdapter.update();
			ToastManager toastManager = BeldetroApplication.get(ToastManager.class);
			// Filter 0 means no genre filter.
			if (newFilter == 0) {
				toastManager.showEpgFilterRemoved();
			} else {
				String filterName = BeldetroApplication.get(Epg.class).getGenreName(newFilter);
				toastManager.showEpgFilteredBy(filterName);
			}
		}
	}

	public static void setCustomChannelOrder(List<EpgChannel> channels) {
		// Replaces both the in-memory list and the saved string, using the format the static block
		// reads.
		customChannelOrder.clear();
		StringBuilder orderBuilder = new StringBuilder();
		int c = channels.size();
		for (int i = 0; i < c; i++) {
			EpgChannel channel = channels.get(i);
			String entry;
			if (channel.isHidden())
				entry = "-" + channel.getServiceId();
			else
				entry = channel.getServiceId();
			customChannelOrder.add(entry);
			orderBuilder.append(entry);
			if (i < c - 1)
				orderBuilder.append(",");
		}
		SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
		editor.putString("customChannelOrder", orderBuilder.toString());
		editor.apply();
		if (currentAdapter != null)
			currentAdapter.update();
	}

	public static void resetCustomChannelOrder() {
		customChannelOrder.clear();
		SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
		editor.remove("customChannelOrder");
		editor.apply();
		if (currentAdapter != null)
			currentAdapter.update();
	}

	/**
	 * Apply the current sort order to the supplied channel.
	 *
	 * @param channel
	 * @return True if channel is visible within current sort, false otherwise
	 */
	static boolean applyChannelSortValue(EpgChannel channel) {
		boolean result = false;
		// Channels absent from the custom order get 200000000 + LCN, e.g. LCN 101 gives 200000101.
		// Listed channels get 100000000 + list index, e.g. index 3 gives 100000003, so they sort
		// before every unlisted channel.
		channel.setSortValue(channel.getLCNValue());
		channel.setSortValue(channel.getSortValue() + 200000000);
		channel.setIsHidden(false);
		int customSortIndex = customChannelOrder.indexOf(channel.getServiceId());
		if (customSortIndex < 0) {
			customSortIndex = customChannelOrder.indexOf("-" + channel.getServiceId());
			if (customSortIndex < 0) {
				// Custom channel order doesn't have any reference to this channel at all, leave the sort
				// value as is and return here
				return true;
			} else {
				// Custom channel order marks this channel as hidden
				channel.setIsHidden(true);
				// Hidden channels keep their list position but report false.
				channel.setSortValue(customSortIndex + 100000000);
				return result;
			}
		} else {
			// Custom channel order suggests this channel should be included
			result = true;
		}
		// We have found a custom sort value in the list of channels, so we set this channel's
		// sort value to that value - channels in the list will all have the sort value position
		// they are in the list, channels not in the list will have their sort value unaltered.
		if (customSortIndex >= 0)
			channel.setSortValue(customSortIndex + 100000000);
		return result;
	}

	public static void applyCustomChannelOrder(List<EpgChannel> channels) {
		for (EpgChannel channel : channels)
			applyChannelSortValue(channel);
		doChannelSort(channels);
	}

	static void doChannelSort(List<EpgChannel> channels) {
		Collections.sort(channels, comparator);
	}
}
