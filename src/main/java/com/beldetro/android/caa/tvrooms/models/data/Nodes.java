/*
 * Holds brand, programme and episode entries returned together, each kind in its own list, and
 * each entry type can be passed between components as a Parcelable. The three lists are written to
 * a Parcel one after another and read back in the same order, each entry through its own CREATOR.
 * Only brands have a getter, and it creates the list when absent. getSize counts entries of every
 * kind. NodeToCreate separately bundles three ids into one object.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Nodes implements Parcelable {

	/**
	 * Any of the three lists may be null until set, and getSize treats null as empty.
	 */
	private List<NodeBrand> brands;
	private List<NodeProgramme> programmes;
	private List<NodeEpisode> episodes;
	
	Nodes() {}
	
	/**
	 * The Nodes class loader lets readArrayList find the CREATORs of the nested entry types. A
	 * list written as null reads back as null, which the null-tolerant getters handle.
	 */
	Nodes(Parcel in) {
		brands = in.readArrayList(Nodes.class.getClassLoader());
		programmes = in.readArrayList(Nodes.class.getClassLoader());
		episodes = in.readArrayList(Nodes.class.getClassLoader());
	}

	/**
	 * Never returns null. A missing list is replaced by an empty one stored in the field, so
	 * additions made through the returned list are kept.
	 */
	public List<NodeBrand> getBrands() {
		if (brands == null) {
			brands = new ArrayList<NodeBrand>();
		}
		return brands;
	}

	/**
	 * Sums the three list sizes, counting a null list as zero: 2 brands, no programme list and 3
	 * episodes give 2 + 0 + 3 = 5.
	 */
	public int getSize() {
		return (brands == null ? 0 : brands.size())
			+ (programmes == null ? 0 : programmes.size())
			+ (episodes == null ? 0 : episodes.size());
	}

	/**
	 * A brand together with its masterbrand, each given by id, image template and name.
	 */
	public static class NodeBrand implements Parcelable {

		private String brand_id;
		private String brand_image_template;
		private String brand_name;

		private String masterbrand_id;
		private String masterbrand_image_template;
		private String masterbrand_name;

		NodeBrand() {}

		/**
		 * Reads the six strings in the order writeToParcel writes them.
		 */
		private NodeBrand(Parcel in) {
			brand_id = in.readString();
			brand_image_template = in.readString();
			brand_name = in.readString();
			masterbrand_id = in.readString();
			masterbrand_image_template = in.readString();
			masterbrand_name = in.readString();
		}
		
		public String getBrandId() {
			return brand_id;
		}

		public String getMasterbrandId() {
			return masterbrand_id;
		}

		public String getBrandImageTemplate() {
			return brand_image_template;
		}

		public String getBrandName() {
			return brand_name;
		}

		public String getMasterbrandImageTemplate() {
			return masterbrand_image_template;
		}

		public String getMasterbrandName() {
			return masterbrand_name;
		}

		/**
		 * Two brands are equal when both the brand id and the masterbrand id match, with null
		 * matching only null. Names and image templates are ignored, so lists and sets treat
		 * entries that differ only in those as duplicates.
		 */
		@Override
		public boolean equals(Object compare) {
			boolean result = false;
			if (compare instanceof NodeBrand) {
				NodeBrand compare_cast = (NodeBrand) compare;
				result =
					 (brand_id == null ? compare_cast.getBrandId() == null : brand_id.equals(compare_cast.getBrandId()))
					 && (masterbrand_id == null ? compare_cast.getMasterbrandId() == null : masterbrand_id.equals(compare_cast.getMasterbrandId()));
			}
			return result;
		}

		@Override
		public int hashCode() {
			// Uses the same two ids as equals, so equal brands share a hash: 31 times the brand id
			// hash plus the masterbrand id hash, with null counting as 0.
			return 31 * (brand_id == null ? 0 : brand_id.hashCode())
				+ (masterbrand_id == null ? 0 : masterbrand_id.hashCode());
		}
		
		@Override
		public int describeContents() { 
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(brand_id);
			out.writeString(brand_image_template);
			out.writeString(brand_name);
			out.writeString(masterbrand_id);
			out.writeString(masterbrand_image_template);
			out.writeString(masterbrand_name);
		}
		
		public static final Parcelable.Creator<NodeBrand> CREATOR
			= new Parcelable.Creator<NodeBrand>() {

			public NodeBrand createFromParcel(Parcel in) {
				return new NodeBrand(in);
			}

			public NodeBrand[] newArray(int size) {
				return new NodeBrand[size];
			}
		};

	}
	
	/**
	 * A programme entry with its channel, ids, image template, and start and end times, all kept
	 * as strings.
	 */
	static class NodeProgramme implements Parcelable {

		private String programme_name;
		private String channel_name;
		private String broadcast_event_id;
		private String channel_broadcast_id;
		private String episode_id;
		private String brand_id;
		private String image_template;
		private String start_time;
		private String end_time;

		/**
		 * The only constructor reads from a Parcel, in the field order writeToParcel uses.
		 */
		private NodeProgramme(Parcel in) {
			programme_name = in.readString();
			channel_name = in.readString();
			broadcast_event_id = in.readString();
			channel_broadcast_id = in.readString();
			episode_id = in.readString();
			brand_id = in.readString();
			image_template = in.readString();
			start_time = in.readString();
			end_time = in.readString();
		}

		public String getProgrammeName() {
			return programme_name;
		}
		
		public String getChannelName() {
		    return channel_name;
		}

		public String getBroadcastEventId() {
			return broadcast_event_id;
		}

		public String getChannelBroadcastId() {
			return channel_broadcast_id;
		}

		public String getEpisodeId() {
			return episode_id;
		}

		public String getBrandId() {
			return brand_id;
		}

		public String getImageTemplate() {
			return image_template;
		}

		public String getStartTime() {
			return start_time;
		}

		public String getEndTime() {
			return end_time;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(programme_name);
			out.writeString(channel_name);
			out.writeString(broadcast_event_id);
			out.writeString(channel_broadcast_id);
			out.writeString(episode_id);
			out.writeString(brand_id);
			out.writeString(image_template);
			out.writeString(start_time);
			out.writeString(end_time);
		}
		
		public static final Parcelable.Creator<NodeProgramme> CREATOR
			= new Parcelable.Creator<NodeProgramme>() {

			public NodeProgramme createFromParcel(Parcel in) {
				return new NodeProgramme(in);
			}

			public NodeProgramme[] newArray(int size) {
				return new NodeProgramme[size];
			}
		};
		
	}
	
	/**
	 * An episode with its brand's id, image template and name.
	 */
	static class NodeEpisode implements Parcelable {
		
		private String episode_id;
		private String episode_name;
		private String episode_image_template;
		private String brand_id;
		private String brand_image_template;
		private String name_brand;

		/**
		 * Field order must match writeToParcel: the episode fields first, then the brand fields.
		 */
		private NodeEpisode(Parcel in) {
			episode_id = in.readString();
			episode_name = in.readString();
			episode_image_template = in.readString();
			brand_id = in.readString();
			brand_image_template = in.readString();
			name_brand = in.readString();
		}

		public String getEpisodeId() {
			return episode_id;
		}

		public String getEpisodeName() {
			return episode_name;
		}

		public String getEpisodeImageTemplate() {
			return episode_image_template;
		}

		public String getBrandId() {
			return brand_id;
		}

		public String getBrandImageTemplate() {
			return brand_image_template;
		}

		public String getNameBrand() {
			return name_brand;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(episode_id);
			out.writeString(episode_name);
			out.writeString(episode_image_template);
			out.writeString(brand_id);
			out.writeString(brand_image_template);
			out.writeString(name_brand);
		}
		
		public static final Parcelable.Creator<NodeEpisode> CREATOR
			= new Parcelable.Creator<NodeEpisode>() {

			public NodeEpisode createFromParcel(Parcel in) {
				return new NodeEpisode(in);
			}

			public NodeEpisode[] newArray(int size) {
				return new NodeEpisode[size];
			}
		};
	}
	
	/**
	 * Bundles a brand id, an episode id and a broadcast-event id, each set once in the
	 * constructor.
	 */
	public static class NodeToCreate {
		
		private String brand_id;
		private String episode_id;
		private String broadcastevent_id;
		
		public NodeToCreate(String brand_id, String episode_id, String broadcastevent_id) {
			this.brand_id = brand_id;
			this.episode_id = episode_id;
			this.broadcastevent_id = broadcastevent_id;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lists are written in brand, programme, episode order, which the Parcel constructor reads
	 * back in the same order. writeList also writes each entry's class name so that readArrayList
	 * can rebuild it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(brands);
		dest.writeList(programmes);
		dest.writeList(episodes);
	}
	
	/**
	 * Hands the Parcel to the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<Nodes> CREATOR
		= new Parcelable.Creator<Nodes>() {

        public Nodes createFromParcel(Parcel in) {
            return new Nodes(in);
        }

        public Nodes[] newArray(int size) {
            return new Nodes[size];
        }
	};

}
