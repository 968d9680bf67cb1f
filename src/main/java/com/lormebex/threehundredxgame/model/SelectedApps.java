/*
 * Sugar ORM record for an app entry (name, package name, first-install date, image) plus an int
 * viewtype. It is also Parcelable, so it can be passed through Intents or Bundles. writeToParcel
 * and the Parcel constructor must handle the same five fields in the same order (name,
 * packagename, firstinstalldate, image, viewtype), or values are read into the wrong fields.
 */
package com.lormebex.threehundredxgame.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class SelectedApps extends SugarRecord implements Parcelable {
    public String name;
    public String packagename;
    public String firstinstalldate;
    public String image;
    public int viewtype;

    public SelectedApps(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position in both methods.
     */
    public SelectedApps(Parcel in) {
        name = in.readString();
        packagename = in.readString();
        firstinstalldate = in.readString();
        image = in.readString();
        viewtype = in.readInt();
    }

    /**
     * Parcelable requires this creator; the platform uses it to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<SelectedApps> CREATOR = new Creator<SelectedApps>() {
        @Override
        public SelectedApps createFromParcel(Parcel in) {
            return new SelectedApps(in);
        }

        @Override
        public SelectedApps[] newArray(int size) {
            return new SelectedApps[size];
        }
    };

    public SelectedApps(String name, String packagename, String firstinstalldate, String image, int viewtype) {
        this.name = name;
        this.packagename = packagename;
        this.firstinstalldate = firstinstalldate;
        this.image = image;
        this.viewtype = viewtype;
    }

    public String getFirstinstalldate() {
        return firstinstalldate;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setFirstinstalldate(String firstinstalldate) {
        this.firstinstalldate = firstinstalldate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(packagename);
        parcel.writeString(firstinstalldate);
        parcel.writeString(image);
        parcel.writeInt(viewtype);
    }
}
