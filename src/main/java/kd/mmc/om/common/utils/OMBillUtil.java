/*
 * Picks one bill's entry ids out of a selection string, splitting first on @@@ and then on a
 * comma.
 */
package kd.mmc.om.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 委外单据通用方法
 */
public class OMBillUtil {

    /**
     * The entry ids that the selection string gives for one bill. The string holds "billno,entryid"
     * pairs joined by "@@@", for example "MO-001,5001@@@MO-002,5003".
     */
    public static List<String> getBillSelectRowInfo(String selectRowStr, String billno) {
        List<String> resultList = new ArrayList<>();
        String[] rowstr = selectRowStr.split("@@@");
        for (String row : rowstr) {
            String[] billstr = row.split(",");
            // A piece without exactly one comma is skipped, so an empty string gives an empty
            // list. For the example and bill MO-001 the result is [5001]. Null arguments throw.
            if (billstr.length == 2 && billno.equals(billstr[0])) {
                resultList.add(billstr[1]);
            }
        }
        return resultList;
    }
}
