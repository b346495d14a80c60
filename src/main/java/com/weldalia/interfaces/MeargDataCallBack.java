/*
 * Callback receiving three flags: receipt, referral and app-install.
 */
package com.weldalia.interfaces;

public interface MeargDataCallBack {
    public void allDataFetch(boolean isReceipt, boolean isReferral, boolean isAppInstall);
}
