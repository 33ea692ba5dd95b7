package com.pritevio.boysskinsforminecraft.api;

import java.util.List;

/**
 * The answer of Api.getPromotionApp: the list of promotions, null until it is set.
 */
public class Promotion {

    public List<PromotionData> data;

    public List<PromotionData> getData() {
        return data;
    }
}
