/*
 * Serializable record of one reminder: account number, charge ID, service address, note, issue
 * date, amount to pay, status and an int flag.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class Reminder implements Serializable {

	public String accountNumber;
    public String chargeID;
    public String serviceAddr;
    public String note;
    public String reminderIssueDate;
    /**
     * The amount is kept as text, so any arithmetic on it must parse it first.
     */
    public String totalAmountToPayment;
    public String accountStatus;

    /**
     * Stays 0, the default for int fields, until setFlag or a direct assignment changes it.
     */
    public int flag;

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setChargeID(String chargeID) {
        this.chargeID = chargeID;
    }

    public void setReminderIssueDate(String reminderIssueDate) {
        this.reminderIssueDate = reminderIssueDate;
    }

    public void setTotalAmountToPayment(String totalAmountToPayment) {
        this.totalAmountToPayment = totalAmountToPayment;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
