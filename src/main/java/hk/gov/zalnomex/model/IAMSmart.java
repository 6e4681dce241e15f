/*
 * Serializable holder of alert and error messages in several languages, an app scheme, an action,
 * QR code links, and token, status, request, open and ticket identifiers, all public strings.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class IAMSmart implements Serializable {

    public String alertMessage;
    public String esdID;
    public String errorMsg;

    public String alertMessageZh;
    public String alertMessageSc;
    public String errorMsgZh;
    public String appScheme;
    public String action;
    public String qrCodeAppLink;


    public String tokenID;
    public String iamSmartToken;
    public String iamSmartStatus;
    public String requestID;
    public String qrCodeUrl;
    public String openID;
    public String ticketID;

    /**
     * Clears only qrCodeUrl and qrCodeAppLink. Tokens, IDs and messages keep their values, so a
     * reused object still carries them.
     */
    public void setNull(){
        qrCodeUrl = null;
        qrCodeAppLink= null;
    }

    public void setIamSmartToken(String iamSmartToken) {
        this.iamSmartToken = iamSmartToken;
    }

    public void setIamSmartStatus(String iamSmartStatus) {
        this.iamSmartStatus = iamSmartStatus;
    }
}
