/*
 * Holds one sticker category's id, image, icon, title, size and count, and can be passed between
 * Android components as a Parcelable. Only the four strings cat_id, image, icon and title cross a
 * Parcel. A copy rebuilt from a Parcel therefore has size null and count 0, whatever the sender
 * held.
 */
package com.belbetec.valentine.valentinestickers;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class  StickerCategoryModel implements Parcelable
{
    String cat_id;
    String image;
    String icon;
    String title;
    String size;
    long count;

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<StickerCategoryModel> CREATOR = new Creator<StickerCategoryModel>() {
        @Override
        public StickerCategoryModel createFromParcel(Parcel in) {
            return new StickerCategoryModel(in);
        }

        @Override
        public StickerCategoryModel[] newArray(int size) {
            return new StickerCategoryModel[size];
        }
    };

    public StickerCategoryModel() {

    }

    /**
     * The write order must match the reads in the Parcel constructor, because a Parcel keeps no
     * field names. Swapping two writes would swap the two values on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cat_id);
        parcel.writeString(image);
        parcel.writeString(icon);
        parcel.writeString(title);
    }

    public StickerCategoryModel(Parcel in) {
        this.cat_id=in.readString();
        this.image=in.readString();
        this.icon=in.readString();
        this.title=in.readString();


    }

    public int describeContents() {
        return 0;
    }




    public static Creator<StickerCategoryModel> getCREATOR() {
        return CREATOR;
    }



    public String getCat_id ()
    {
        return cat_id;
    }

    public long getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString()
{
   // Leaves out size and count, so two objects that differ only in those fields print the same.
   return "ClassPojo [ cat_id = "+ cat_id+",image="+image+", icon = "+icon+", title = "+title+"]";
}
}
