/*
 * Flattens a question and its option list into a Parcel as part of a Poll. It writes three scalar
 * fields and then the options through PollOption's own writeToParcel, and the Parcel constructor
 * reads them back in the same order, so any field added here must be added to both methods at the
 * same position.
 */
package com.dalvavik.aptdlearninghub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

// A question of a poll or survey with its options; Parcelable inside a Poll.
public class PollQuestion implements Parcelable {

    private int question_id;
    private String question;
    private int question_type;
    /**
     * getPollOptions returns this list itself, so changes a caller makes show up in the question
     * and in any later parcel.
     */
    private List<PollOption> pollOptions;

    public PollQuestion() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, question text, type, then the
     * options.
     */
    protected PollQuestion(Parcel in) {
        question_id = in.readInt();
        question = in.readString();
        question_type = in.readInt();
        // Returns null when the options list was written as null, so callers must allow for a
        // question with no list.
        pollOptions = in.createTypedArrayList(PollOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(question_id);
        dest.writeString(question);
        dest.writeInt(question_type);
        // Writes each option with PollOption.writeToParcel.
        dest.writeTypedList(pollOptions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds questions for Poll's createTypedArrayList.
     */
    public static final Creator<PollQuestion> CREATOR = new Creator<PollQuestion>() {
        @Override
        public PollQuestion createFromParcel(Parcel in) {
            return new PollQuestion(in);
        }

        @Override
        public PollQuestion[] newArray(int size) {
            return new PollQuestion[size];
        }
    };

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public List<PollOption> getPollOptions() {
        return pollOptions;
    }

    public void setPollOptions(List<PollOption> pollOptions) {
        this.pollOptions = pollOptions;
    }
}
