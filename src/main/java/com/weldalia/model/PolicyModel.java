package com.weldalia.model;

import java.util.List;

/**
 * Gson model of the text blocks list: each block's slug with its English and Arabic HTML.
 */
public class PolicyModel {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private String slug;
        private String textEn;
        private String textAr;

        public String getSlug() {
            return slug;
        }

        public String getTextEn() {
            return textEn;
        }

        public String getTextAr() {
            return textAr;
        }
    }
}
