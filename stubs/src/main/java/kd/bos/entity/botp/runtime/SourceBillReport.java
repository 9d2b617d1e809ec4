// Stand-in of the host platform's push report of one source bill: its rows that failed.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {

    private final String billNo;
    private final Object billId;
    private final List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

    public SourceBillReport(String billNo, Object billId) {
        this.billNo = billNo;
        this.billId = billId;
    }

    public int getFailRowCount() {
        return linkEntityRowReports.size();
    }

    public List<SourceRowReport> getLinkEntityRowReports() {
        return linkEntityRowReports;
    }

    public String getBillNo() {
        return billNo;
    }

    public Object getBillId() {
        return billId;
    }
}
