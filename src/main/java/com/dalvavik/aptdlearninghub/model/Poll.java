/*
 * Carries a poll or survey across a Bundle by flattening itself and its questions into a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and as
 * the same types, and the nested questions, and through them their options, are written and
 * rebuilt with their own CREATORs. Outside parceling it is a plain mutable holder with getters and
 * setters.
 */
package com.dalvavik.aptdlearninghub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

// A poll (type 1) or survey with its questions; travels in Bundles as a Parcelable.
public class Poll implements Parcelable {

    private int poll_id;
    private String poll_title;
    private int poll_type;
    private boolean poll_running;
    private boolean poll_taken;
    private String poll_start_date;
    private String poll_end_date;
    private int result_type;
    /**
     * getPollQuestions hands out this same list, so a caller's edits to it change the poll.
     */
    private List<PollQuestion> pollQuestions;

    public Poll() {
    }

    /**
     * Reads each value in exactly the order and type that writeToParcel writes it; a single
     * mismatch shifts every later read and corrupts the rest of the object.
     */
    protected Poll(Parcel in) {
        poll_id = in.readInt();
        poll_title = in.readString();
        poll_type = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false. On reading, any nonzero
        // byte counts as true.
        poll_running = in.readByte() != 0;
        poll_taken = in.readByte() != 0;
        poll_start_date = in.readString();
        poll_end_date = in.readString();
        result_type = in.readInt();
        // A list written as null by writeTypedList comes back null from createTypedArrayList, so a
        // poll sent with no question list arrives with pollQuestions null, not empty.
        pollQuestions = in.createTypedArrayList(PollQuestion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(poll_id);
        dest.writeString(poll_title);
        dest.writeInt(poll_type);
        // A boolean is stored as a byte so the constructor can rebuild it with readByte.
        dest.writeByte((byte) (poll_running ? 1 : 0));
        dest.writeByte((byte) (poll_taken ? 1 : 0));
        dest.writeString(poll_start_date);
        dest.writeString(poll_end_date);
        dest.writeInt(result_type);
        // Each question is flattened through PollQuestion.writeToParcel, which in turn writes its
        // options.
        dest.writeTypedList(pollQuestions);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The factory Android uses to rebuild a Poll from a Parcel or Bundle; newArray lets typed
     * arrays of polls be created too.
     */
    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };

    public int getPoll_id() {
        return poll_id;
    }

    public void setPoll_id(int poll_id) {
        this.poll_id = poll_id;
    }

    public String getPoll_title() {
        return poll_title;
    }

    public void setPoll_title(String poll_title) {
        this.poll_title = poll_title;
    }

    public int getPoll_type() {
        return poll_type;
    }

    public void setPoll_type(int poll_type) {
        this.poll_type = poll_type;
    }

    public boolean isPoll_running() {
        return poll_running;
    }

    public void setPoll_running(boolean poll_running) {
        this.poll_running = poll_running;
    }

    public boolean isPoll_taken() {
        return poll_taken;
    }

    public void setPoll_taken(boolean poll_taken) {
        this.poll_taken = poll_taken;
    }

    public String getPoll_start_date() {
        return poll_start_date;
    }

    public void setPoll_start_date(String poll_start_date) {
        this.poll_start_date = poll_start_date;
    }

    public String getPoll_end_date() {
        return poll_end_date;
    }

    public void setPoll_end_date(String poll_end_date) {
        this.poll_end_date = poll_end_date;
    }

    public int getResult_type() {
        return result_type;
    }

    public void setResult_type(int result_type) {
        this.result_type = result_type;
    }

    public List<PollQuestion> getPollQuestions() {
        return pollQuestions;
    }

    public void setPollQuestions(List<PollQuestion> pollQuestions) {
        this.pollQuestions = pollQuestions;
    }
}
