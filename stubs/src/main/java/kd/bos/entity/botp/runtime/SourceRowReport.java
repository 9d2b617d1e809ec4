// Stand-in of the host platform's push report of one failed source row.
package kd.bos.entity.botp.runtime;

public class SourceRowReport {

    private final int entrySeq;
    private final String failMessage;

    public SourceRowReport(int entrySeq, String failMessage) {
        this.entrySeq = entrySeq;
        this.failMessage = failMessage;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public int getEntrySeq() {
        return entrySeq;
    }
}
