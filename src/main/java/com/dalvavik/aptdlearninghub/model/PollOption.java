/*
 * Flattens one poll option into a Parcel so it can travel inside its question's list. The
 * constructor reads option_id, option and total in the same order and types writeToParcel writes
 * them.
 */
package com.dalvavik.aptdlearninghub.model;

import android.os.Parcel;
import android.os.Parcelable;

// An option of a poll question, with its vote total; Parcelable inside a Poll.
public class PollOption implements Parcelable {

    private int option_id;
    private String option;
    /**
     * The vote count; it defaults to 0, and setTotal accepts any int.
     */
    private int total;

    public PollOption() {
    }

    /**
     * Must mirror writeToParcel read for read: int, String, int. Swapping any two would mix the id
     * and the total.
     */
    protected PollOption(Parcel in) {
        option_id = in.readInt();
        option = in.readString();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(option_id);
        dest.writeString(option);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by PollQuestion's createTypedArrayList to rebuild each option.
     */
    public static final Creator<PollOption> CREATOR = new Creator<PollOption>() {
        @Override
        public PollOption createFromParcel(Parcel in) {
            return new PollOption(in);
        }

        @Override
        public PollOption[] newArray(int size) {
            return new PollOption[size];
        }
    };

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
