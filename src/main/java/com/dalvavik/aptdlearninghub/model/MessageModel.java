package com.dalvavik.aptdlearninghub.model;

// A message row whose name is looked up as a drawable.
public class MessageModel {

    private String name;

    public String getName() {
        return name;
    }
}
