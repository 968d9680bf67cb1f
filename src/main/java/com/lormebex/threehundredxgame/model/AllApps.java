/*
 * Sugar ORM record for one app: its display name, package name, first-install date and image, all
 * stored as strings. The empty constructor lets the ORM create instances when it loads rows. The
 * four-argument constructor fills every field, and the getters and setters read and write the
 * public fields directly.
 */
package com.lormebex.threehundredxgame.model;

import com.orm.SugarRecord;

public class AllApps extends SugarRecord {
    public String name;
    public String packagename;
    public String firstinstalldate;
    public String image;

    public AllApps(){

    }

    public AllApps(String name, String packagename, String firstinstalldate, String image){
        this.name = name;
        this.packagename = packagename;
        this.firstinstalldate = firstinstalldate;
        this.image = image;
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
}
