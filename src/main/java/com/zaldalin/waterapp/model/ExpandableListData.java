/*
 * Bundles start and end times, an interval, a reminder flag, first and last day numbers and a list
 * of integers, and flattens them into an Android Parcel so the object can be passed between
 * components. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel is read back by position, not by name.
 */
package com.zaldalin.waterapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExpandableListData implements Parcelable {


    private int startTime = 0, endTime = 0, interval = 0, isReminderSet = 0, firstDayNumber = 0, lastDayNumber = 0;
    ArrayList<Integer> arrayList = null;

    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFirstDayNumber() {
        return firstDayNumber;
    }

    public int getInterval() {
        return interval;
    }

    public int getIsReminderSet() {
        return isReminderSet;
    }

    public int getLastDayNumber() {
        return lastDayNumber;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setArrayList(ArrayList<Integer> arrayList) {
        this.arrayList = arrayList;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFirstDayNumber(int firstDayNumber) {
        this.firstDayNumber = firstDayNumber;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setIsReminderSet(int isReminderSet) {
        this.isReminderSet = isReminderSet;
    }

    public void setLastDayNumber(int lastDayNumber) {
        this.lastDayNumber = lastDayNumber;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor or any other special Parcel
        // content.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.interval);
        dest.writeInt(this.isReminderSet);
        // The list is written fifth, between isReminderSet and firstDayNumber, and the constructor
        // reads it at that same position. Moving it on one side only would shift every later read.
        dest.writeList(this.arrayList);
        dest.writeInt(this.firstDayNumber);
        dest.writeInt(this.lastDayNumber);
    }

    /**
     * Leaves every int at 0 and the list null. The Parcel constructor below is package-private and
     * is reached through CREATOR.
     */
    public ExpandableListData(){}

    ExpandableListData(Parcel in) {
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.interval = in.readInt();
        this.isReminderSet = in.readInt();
        // A null class loader is passed here because the elements are Integer values, which Parcel
        // can rebuild without loading an app class.
        this.arrayList = in.readArrayList(null);
        this.firstDayNumber = in.readInt();
        this.lastDayNumber = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. newArray only allocates an
     * array of the given size and leaves its slots null.
     */
    public static final Creator<ExpandableListData> CREATOR = new Creator<ExpandableListData>() {
        @Override
        public ExpandableListData createFromParcel(Parcel source) {
            return new ExpandableListData(source);
        }

        @Override
        public ExpandableListData[] newArray(int size) {
            return new ExpandableListData[size];
        }
    };
}
