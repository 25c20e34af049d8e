/*
 * Pairs a picture id with its address. The id can be set but never read back, so only imageURL
 * reaches callers.
 */
package com.dalvavik.aptdlearninghub.model;

// A picture from the server's gallery.
public class ImageModel {

    private String id;
    private String imageURL;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
