// Stand-in for the host framework's task handed to a handler.
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

public class BankReceiptHandleRequest {
    private final long taskId;
    private final Integer taskStatus;
    private final LocalDate transDate;
    private final String bankLoginId;

    public BankReceiptHandleRequest(long taskId, Integer taskStatus, LocalDate transDate, String bankLoginId) {
        this.taskId = taskId;
        this.taskStatus = taskStatus;
        this.transDate = transDate;
        this.bankLoginId = bankLoginId;
    }

    public long getTaskId() {
        return taskId;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }
}
