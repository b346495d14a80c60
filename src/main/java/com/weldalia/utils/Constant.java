/*
 * Holds the API base URL as a single app-wide constant.
 */
package com.weldalia.utils;

public class Constant {

    public static final String BASE_URL = "https://receipts.example/api/";
}
