/*
 * Gson fills the private fields by name from the issuers response: a count and a list of issuers,
 * each with English and Arabic names and its gift card types. There are getters only, so nothing
 * sets values after parsing. GiftCardType is also embedded in ReceiptHistoryModel.Result.
 */
package com.weldalia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the gift card issuers list. An issuer's gift card types travel between screens as
 * a Serializable extra, so the list and GiftCardType are Serializable.
 */
public class IssuerListModel {
    private Integer count;
    private List<Result> results;

    public Integer getCount() {
        return count;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private String nameEn;
        private String nameAr;
        /**
         * An ArrayList, which is itself Serializable, so the list can go straight into an intent
         * extra, which GoldBarDetailActivity casts back to ArrayList.
         */
        private ArrayList<GiftCardType> giftCardTypes;

        public String getNameEn() {
            return nameEn;
        }

        public String getNameAr() {
            return nameAr;
        }

        public ArrayList<GiftCardType> getGiftCardTypes() {
            return giftCardTypes;
        }
    }

    /**
     * All fields are String or Integer, so an instance serializes with no further work.
     */
    public static class GiftCardType implements Serializable {
        private String url;
        private String issuerEn;
        private String issuerAr;
        private String amount;
        private String amountCurrency;
        /**
         * A boxed Integer, so it is null when the field is missing from the response.
         */
        private Integer gbNeeded;

        public String getUrl() {
            return url;
        }

        public String getIssuerEn() {
            return issuerEn;
        }

        public String getIssuerAr() {
            return issuerAr;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmountCurrency() {
            return amountCurrency;
        }

        public Integer getGbNeeded() {
            return gbNeeded;
        }
    }
}
