/*
 * Holds five text fields read and written only through getters and setters. Because it is
 * Serializable with no declared serialVersionUID, Java derives one from the class's shape, so
 * adding, removing or renaming a field changes it.
 */
package com.dalvavik.aptdlearninghub.model;

import java.io.Serializable;

// A category; travels in Bundles under "CAT", so it is Serializable.
public class CategoryModel implements Serializable {

    /**
     * The id is a String rather than a number, so callers compare ids with equals, not ==.
     */
    private String categoryID;
    private String name;
    private String description;
    private String imageURL;
    /**
     * The status is kept as raw text; this class gives no value special meaning.
     */
    private String status;

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
