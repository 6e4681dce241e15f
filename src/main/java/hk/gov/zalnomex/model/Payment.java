/*
 * Serializable record of one payment: account number, payment type, service address, due and issue
 * dates, status, amounts and two QR code strings.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class Payment implements Serializable {
	public String accountNumber;
    public String paymentType;
    public String serviceAddr;
    public String paymentdueDate;
    public String accountStatus;
    public String totalAmountDue;
    public String autoPayAmount;
    public String issueDate;
    /**
     * qrCode and fpsQrcode are separate values. setQrCode never changes fpsQrcode.
     */
    public String qrCode;
    /**
     * Starts as an empty string rather than null, so a read before any assignment gets an empty
     * string. It has no setter and is assigned through the public field.
     */
    public String fpsQrcode = "";

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setTotalAmountDue(String totalAmountDue) {
        this.totalAmountDue = totalAmountDue;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentdueDate(String paymentdueDate) {
        this.paymentdueDate = paymentdueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setAutoPayAmount(String autoPayAmount) {
        this.autoPayAmount = autoPayAmount;
    }
}
