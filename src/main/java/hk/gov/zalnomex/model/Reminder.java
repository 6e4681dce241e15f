package hk.gov.zalnomex.model;

import java.io.Serializable;

public class Reminder implements Serializable {

	public String accountNumber;
    public String chargeID;
    public String serviceAddr;
    public String note;
    public String reminderIssueDate;
    public String totalAmountToPayment;
    public String accountStatus;

    /**
     * Defaults to 0 when never assigned.
     */
    public int flag;

}
