package hk.gov.zalnomex.model;

import java.io.Serializable;

/**
 * Amounts and dates are kept as Strings, with no parsing in this class.
 */
public class Payment implements Serializable {
	public String accountNumber;
    public String paymentType;
    public String serviceAddr;
    public String paymentdueDate;
    public String accountStatus;
    public String totalAmountDue;
    public String autoPayAmount;
    public String issueDate;
    public String qrCode;
    public String fpsQrcode;
}
