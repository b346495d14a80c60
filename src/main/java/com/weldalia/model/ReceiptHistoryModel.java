/*
 * Gson fills the fields by name. Each result reuses IssuerListModel.GiftCardType for the redeemed
 * card and keeps amounts and dates as the raw strings sent.
 */
package com.weldalia.model;

import java.util.List;

/**
 * Gson model of one page of the user's gift card redemption requests.
 */
public class ReceiptHistoryModel {
    private Integer count;
    private List<Result> results;

    public Integer getCount() {
        return count;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private IssuerListModel.GiftCardType giftCardType;
        private String amount;
        private String amountCurrency;
        /**
         * Both dates stay unparsed strings; any formatting or ordering is up to the screen that
         * reads them.
         */
        private String requestedOn;
        private String lastEditedOn;

        public IssuerListModel.GiftCardType getGiftCardType() {
            return giftCardType;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmountCurrency() {
            return amountCurrency;
        }

        public String getRequestedOn() {
            return requestedOn;
        }

        public String getLastEditedOn() {
            return lastEditedOn;
        }
    }
}
