/*
 * Holds an area as a tree, each node with a name, an ids string and its own sub-areas. It is
 * Serializable for Gson-built data and Parcelable for intent extras.
 */
package com.zalterix.ministry.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An area (camera/findArea, read with Gson): its name, the ids it stands for and its sub-areas. */
public class SubAreas implements Serializable, Parcelable {
    private String name;
    private String ids;
    private List<SubAreas> subAreas;

    public SubAreas() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, ids, then the child list.
     * Changing one side without the other mixes up the values.
     */
    protected SubAreas(Parcel in) {
        name = in.readString();
        ids = in.readString();
        // Builds the children with this same CREATOR, so the whole tree is rebuilt recursively; a
        // null list written by writeTypedList comes back as null.
        subAreas = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<SubAreas> CREATOR = new Creator<SubAreas>() {
        @Override
        public SubAreas createFromParcel(Parcel in) {
            return new SubAreas(in);
        }

        @Override
        public SubAreas[] newArray(int size) {
            return new SubAreas[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ids);
        // Writes every child through its own writeToParcel, so the cost grows with the total
        // number of nodes in the tree.
        dest.writeTypedList(subAreas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public List<SubAreas> getSubAreas() {
        return subAreas;
    }

    public void setSubAreas(List<SubAreas> subAreas) {
        this.subAreas = subAreas;
    }
}
