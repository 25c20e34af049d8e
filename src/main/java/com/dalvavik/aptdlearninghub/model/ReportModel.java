package com.dalvavik.aptdlearninghub.model;

// A kind of abuse that a topic or comment can be reported for.
public class ReportModel {

    private String id;
    private String abuseType;

    public ReportModel(String id, String abuseType) {
        this.id = id;
        this.abuseType = abuseType;
    }

    public String getId() {
        return id;
    }

    public String getAbuseType() {
        return abuseType;
    }
}
