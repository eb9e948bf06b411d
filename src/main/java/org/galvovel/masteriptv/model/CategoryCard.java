/*
 * Holds an image URL and a category name for one category entry, with getters and setters that
 * apply no checks.
 */
package org.galvovel.masteriptv.model;

public class CategoryCard {

    String imageUrl;
    String category;

    /**
     * Fills both fields with fixed placeholder values, so a card built without arguments starts
     * with non-null text.
     */
    public CategoryCard() {
        this.imageUrl = "https://assets.example/cloud/masterIPTV/5121.png";
        this.category = "sem categ";
    }

    public CategoryCard(String imageUrl, String category) {
        this.imageUrl = imageUrl;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
