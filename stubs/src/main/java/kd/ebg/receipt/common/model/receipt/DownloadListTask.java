// Stand-in for the host framework's download task.
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;

public class DownloadListTask {
    private long id;
    private final String accNo;
    private final LocalDate transDate;
    private final String bankLoginId;
    private final String bankVersionId;
    private int status;

    public DownloadListTask(String accNo, LocalDate transDate, String bankLoginId, String bankVersionId, int status) {
        this.accNo = accNo;
        this.transDate = transDate;
        this.bankLoginId = bankLoginId;
        this.bankVersionId = bankVersionId;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
