/*
 * Holds one album's display settings: a name, sort mode and order stored as raw ints, a media
 * filter, and a hidden-items flag. It can travel through a Parcel or Java serialization, and the
 * getters turn the stored ints back into enums.
 */
package org.renmelix.videoplayer.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.renmelix.videoplayer.data.filter.FilterMode;
import org.renmelix.videoplayer.data.sort.SortingMode;
import org.renmelix.videoplayer.data.sort.SortingOrder;

public class AlbumSettings implements Serializable, Parcelable {

	String name;
	int sortingMode;
	int sortingOrder;

	FilterMode filterMode = FilterMode.VIDEO;

	boolean includeHidden;

	/**
	 * Fields are read in the same order writeToParcel writes them. A filter value of -1 restores
	 * null, and any other value is an index into FilterMode.values().
	 */
	protected AlbumSettings(Parcel in) {
		name = in.readString();
		sortingMode = in.readInt();
		sortingOrder = in.readInt();
		includeHidden = in.readByte() != 0;
		int tmpFilterMode = in.readInt();
		filterMode = tmpFilterMode == -1 ? null : FilterMode.values()[tmpFilterMode];
	}

	/**
	 * includeHidden is true only for 1, so 0 or 2 give false. filterMode keeps its VIDEO default.
	 */
	AlbumSettings(String name, int sortingMode, int sortingOrder, int includeHidden){
		this.name = name;
		this.sortingMode = sortingMode;
		this.sortingOrder = sortingOrder;
		this.includeHidden = includeHidden == 1;
	}

	public static AlbumSettings createDefault() {
		// Defaults are sort by date, descending order, no name, and hidden items excluded.
		return new AlbumSettings(null, SortingMode.DATE.getValue(), SortingOrder.DESCENDING.getValue(), 0);
	}

	public SortingMode getSortingMode() {
		return SortingMode.fromValue(sortingMode);
	}

	public SortingOrder getSortingOrder() {
		return SortingOrder.fromValue(sortingOrder);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(sortingMode);
		dest.writeInt(sortingOrder);
		dest.writeByte((byte) (includeHidden ? 1 : 0));
		// Null is written as -1 so the reading constructor can tell it apart from ordinal 0.
		dest.writeInt(filterMode == null ? -1 : filterMode.ordinal());
	}

	public static final Creator<AlbumSettings> CREATOR = new Creator<AlbumSettings>() {
		@Override
		public AlbumSettings createFromParcel(Parcel in) {
			return new AlbumSettings(in);
		}

		@Override
		public AlbumSettings[] newArray(int size) {
			return new AlbumSettings[size];
		}
	};
}
