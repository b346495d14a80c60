/*
 * Callback contract: implementers receive a list of ReceiptListModel.Result entries.
 */
package com.weldalia.utils;

import com.weldalia.model.ReceiptListModel;

import java.util.ArrayList;

public interface AllReceiptAdapterInterface {
    public void fetchPageData(ArrayList<ReceiptListModel.Result> mResultList);

}
