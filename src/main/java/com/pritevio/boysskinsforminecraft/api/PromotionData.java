/*
 * One entry of Promotion.data, with a getter per field that returns the field as stored. Unset
 * strings read as null and star as 0.
 */
package com.pritevio.boysskinsforminecraft.api;

/**
 * One promoted app. An empty name marks a banner entry.
 */
public class PromotionData {

    public String name;
    public String description;
    public int star;
    public String logo;
    public String pakage;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getStar() {
        return star;
    }

    public String getLogo() {
        return logo;
    }

    public String getPakage() {
        return pakage;
    }
}
