/*
 * Holds one app listing: title, image, package name, category, genre, subtitle, description, a
 * numeric score, and tag and feature lists. MaisApps builds each one with the no-argument
 * constructor and setters from a JSON row. The full constructor is the only way to set the
 * features list.
 */
package org.galvovel.masteriptv.util;

import java.util.ArrayList;

public class AppEntry {
    private String title;
    private String image;
    private String packageName;
    private String category;
    private String genre;
    private String subtitle;
    private String description;
    private int rating;
    private double score;
    private ArrayList<String> tags;

    public String getGenre() {
        return this.genre;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getImage() {
        return this.image;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * getTags and getTagList return the same stored list, and setTags and setTagList both replace
     * it, so either pair can be used interchangeably.
     */
    public ArrayList<String> getTags() {
        return this.tags;
    }

    public ArrayList<String> getTagList() {
        return this.tags;
    }

    /**
     * Reads the double score field, the same one setRating writes and the constructor's score
     * argument fills.
     */
    public double getRating() {
        return this.score;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTagList(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setRating(double rating) {
        this.score = rating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores every argument as given, including the list references for tags and features. The int
     * rating argument goes to its own field, separate from score.
     */
    public AppEntry(String title, String image, String packageName, String category, String genre, String subtitle, String description, int rating, double score, ArrayList<String> tags, ArrayList<String> features) {
        this.title = title;
        this.image = image;
        this.packageName = packageName;
        this.category = category;
        this.genre = genre;
        this.subtitle = subtitle;
        this.description = description;
        this.rating = rating;
        this.score = score;
        this.tags = tags;
        this.features = features;
    }

    public AppEntry() {
    }

    private ArrayList<String> features;
}
