/*
 * Holds one reply to a survey question in three mutable fields, each set separately through its
 * setter, with no constructor or check that ties the answer's form to question_type.
 */
package com.dalvavik.aptdlearninghub.model;

// One survey answer: the question and the option id or text given.
public class Answer {

    private int question_id;
    private int question_type;
    /**
     * Kept as text whatever the question type, so a numeric choice must be turned into a String
     * before it is set here.
     */
    private String answer;

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
