/*
 * Serializable holder for one bill's account number, dates, status, amounts, service address and
 * note, each kept as the string given to its setter.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class Bill implements Serializable {

	public String accountNumber;
    public String billIssueDate;
    public String paymentdueDate;
    public String accountStatus;
    /**
     * Amounts are text, so nothing here parses or checks their format. Any arithmetic on them must
     * parse them first.
     */
    public String totalAmountDue;
    public String autoPayAmount;
    public String serviceAddr;
    public String note;


    /**
     * Sets all eight fields back to null, as in a newly constructed Bill. A field added to the
     * class must also be cleared here to keep that true.
     */
    public void setNull(){
        accountNumber = null;
        serviceAddr = null;
        billIssueDate = null;
        totalAmountDue = null;
        paymentdueDate = null;
        autoPayAmount = null;
        note = null;
        accountStatus = null;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setBillIssueDate(String billIssueDate) {
        this.billIssueDate = billIssueDate;
    }

    public void setTotalAmountDue(String totalAmountDue) {
        this.totalAmountDue = totalAmountDue;
    }

    public void setPaymentdueDate(String paymentdueDate) {
        this.paymentdueDate = paymentdueDate;
    }

    public void setAutoPayAmount(String autoPayAmount) {
        this.autoPayAmount = autoPayAmount;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
