package com.weldalia.model;

import java.util.Date;
import java.util.List;

/**
 * Gson model of a receipts or referrals list body. Receipts and referrals share Result; a referral
 * has referringUser and gbForReferringUser instead of a store, amount and images.
 */
public class ReceiptListModel {
    private String next;
    private List<Result> results;

    /** The next page's URL; null on the last page. */
    public String getNext() {
        return next;
    }

    public List<Result> getResults() {
        return results;
    }

    /**
     * Ordered by dateTime, which the screens set from lastEditedOn or createdOn before sorting.
     */
    public static class Result implements Comparable<Result> {
        private String status;
        private String storeEn;
        private String storeAr;
        private String totalAmount;
        private String totalAmountCurrency;
        private Object gbAssigned;
        private String gbForReferringUser;
        private String referringUser;
        private String createdOn;
        private String lastEditedOn;
        private List<Image> images;
        private transient Date dateTime;

        public String getStatus() {
            return status;
        }

        public String getStoreEn() {
            return storeEn;
        }

        public String getStoreAr() {
            return storeAr;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getTotalAmountCurrency() {
            return totalAmountCurrency;
        }

        public Object getGbAssigned() {
            return gbAssigned;
        }

        public String getGbForReferringUser() {
            return gbForReferringUser;
        }

        public String getReferringUser() {
            return referringUser;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public String getLastEditedOn() {
            return lastEditedOn;
        }

        public List<Image> getImages() {
            return images;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        @Override
        public int compareTo(Result other) {
            return dateTime.compareTo(other.dateTime);
        }
    }

    public static class Image {
        private String image;
        private String thumbnail;

        public String getImage() {
            return image;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
