package hk.gov.zalnomex.model;

import java.io.Serializable;

public class Bill implements Serializable {

	public String accountNumber;
    public String billIssueDate;
    public String paymentdueDate;
    public String accountStatus;
    public String totalAmountDue;
    public String autoPayAmount;
    public String serviceAddr;
    public String note;


    /**
     * Resets all eight fields to null, leaving an empty Bill.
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

}
