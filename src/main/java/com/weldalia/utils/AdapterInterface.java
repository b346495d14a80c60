/*
 * Callback contract: implementers receive a list of ReceiptHistoryModel.Result entries.
 */
package com.weldalia.utils;

import com.weldalia.model.ReceiptHistoryModel;

import java.util.ArrayList;

public interface AdapterInterface {
    public void fetchPageData(ArrayList<ReceiptHistoryModel.Result> mResultList);

}
