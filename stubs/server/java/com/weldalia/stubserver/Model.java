// In-memory data of the stand-in receipts server (shared/API.md), for tests and local runs; not the
// real server. Field names match weldalia-seed.json, which Gson reads straight into these classes.
package com.weldalia.stubserver;

import java.util.ArrayList;
import java.util.List;

final class Model {
    private Model() {
    }

    /** The whole seed file; lists grow as requests add users, receipts and referrals. */
    static class Seed {
        String referralUrlBase;
        List<User> users = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();
        List<Referral> referrals = new ArrayList<>();
        List<Issuer> giftCardIssuers = new ArrayList<>();
        List<TextBlock> textBlocks = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
    }

    static class User {
        int id;
        String email;
        String password;
        String firstName;
        String lastName;
        int goldBars;
        String referralCode;
        String referralUrl;
        Profile profile = new Profile();
    }

    static class Profile {
        String gender;
        String dateOfBirth;
        String language;
    }

    static class Receipt {
        int id;
        int user;
        String status;
        String storeEn;
        String storeAr;
        String totalAmount;
        String totalAmountCurrency;
        Integer gbAssigned;
        String createdOn;
        String lastEditedOn;
        /** In the seed: resource file names; once loaded: keys of the server's media map. */
        List<String> images = new ArrayList<>();
    }

    /** kind "signup" is listed under referrals/, kind "install" under referral/. */
    static class Referral {
        int id;
        int user;
        String kind;
        String status;
        String gbForReferringUser;
        String createdOn;
    }

    static class Issuer {
        int id;
        String nameEn;
        String nameAr;
        List<GiftCardType> giftCardTypes = new ArrayList<>();
    }

    static class GiftCardType {
        int id;
        String amount;
        String amountCurrency;
        int gbNeeded;
        transient Issuer issuer;
    }

    static class Redemption {
        int id;
        int user;
        GiftCardType type;
        String status;
        String requestedOn;
        String lastEditedOn;
    }

    static class TextBlock {
        int id;
        String slug;
        String textEn;
        String textAr;
    }

    static class Group {
        int id;
        String name;
    }
}
