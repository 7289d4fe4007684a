/*
 * Keeps a wallpaper path and its selected flag as a Sugar ORM row that can also travel in a
 * Parcel. writeToParcel and the Parcel constructor must keep the same order (path, selected byte,
 * row id), or each later value is read from the wrong place.
 */
package com.bridetia.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class SelectedWallpapersModel extends SugarRecord implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this CREATOR, which hands the work to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SelectedWallpapersModel> CREATOR = new Parcelable.Creator<SelectedWallpapersModel>() {
        @Override
        public SelectedWallpapersModel createFromParcel(Parcel in) {
            return new SelectedWallpapersModel(in);
        }

        @Override
        public SelectedWallpapersModel[] newArray(int size) {
            return new SelectedWallpapersModel[size];
        }
    };

    private String wallpaperPath;
    private boolean selected;

    public SelectedWallpapersModel() {
    }

    // Also called with an empty Parcel.obtain(): then every value reads as null/0.
    public SelectedWallpapersModel(Parcel in) {
        wallpaperPath = in.readString();
        selected = in.readByte() != 0;
        // the Sugar id travels along, so a row passed between activities can still be deleted
        long rowId = in.readLong();
        // writeToParcel sends 0 for a row that was never saved. So a row with id 7 comes back with
        // id 7, while an unsaved one keeps a null id.
        if (rowId > 0) {
            setId(rowId);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wallpaperPath);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(getId() == null ? 0L : getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wallpaperPath = wallpaperPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
