/*
 * Ties one chosen option to its question and poll by holding references to those objects. It is
 * not Parcelable, so it stays within one process, and no check ensures the option belongs to the
 * question.
 */
package com.dalvavik.aptdlearninghub.model;

// The option chosen for a question of a poll.
public class PollResponse {

    private Poll poll;
    private PollQuestion question;
    private PollOption option;

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    public PollQuestion getQuestion() {
        return question;
    }

    public void setQuestion(PollQuestion question) {
        this.question = question;
    }

    public PollOption getOption() {
        return option;
    }

    public void setOption(PollOption option) {
        this.option = option;
    }
}
