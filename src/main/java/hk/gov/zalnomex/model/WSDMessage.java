/*
 * Serializable message in three languages, with matching URLs and effective and expiration date
 * strings. getMsgByLocale and getUrlByLocale choose the variant that fits a device locale tag.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class WSDMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String msgID;
	public String zhMsg;
	public String enMsg;
	public String cnMsg;
	public String zhUrl;
	public String enUrl;
	public String cnUrl;
	/**
	 * Both dates stay strings, and nothing here compares them with the current time.
	 */
	public String effectiveDate;
	public String expirationDate;
	
	/**
	 * The chosen field goes into a StringBuffer, so a null field comes back as the four-letter
	 * string "null", not as null. For example, zh_HK gives zhMsg, zh_CN gives cnMsg and en_US
	 * gives enMsg. The tag must be non-null and at least two characters long for substring.
	 */
	public String getMsgByLocale(String activeLng){
		StringBuffer tmpMsg = new StringBuffer();
		if( "zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)){
			tmpMsg.append(this.zhMsg);
		}else if( "zh".equals(activeLng.substring(0, 2))){
			tmpMsg.append(this.cnMsg);
		}else{
			tmpMsg.append(this.enMsg);
		}
		return tmpMsg.toString();
	}
	
	/**
	 * URLs use the same choice and the same null handling: with tag zh_CN and no cnUrl set, the
	 * result is the text "null".
	 */
	public String getUrlByLocale(String activeLng){
		StringBuffer tmpUrl = new StringBuffer();
		if( "zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)){
			tmpUrl.append(this.zhUrl);
		}else if( "zh".equals(activeLng.substring(0, 2))){
			tmpUrl.append(this.cnUrl);
		}else{
			tmpUrl.append(this.enUrl);
		}
		return tmpUrl.toString();
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public void setEnMsg(String enMsg) {
		this.enMsg = enMsg;
	}

	public void setZhMsg(String zhMsg) {
		this.zhMsg = zhMsg;
	}

	public void setCnMsg(String cnMsg) {
		this.cnMsg = cnMsg;
	}

	public void setEnUrl(String enUrl) {
		this.enUrl = enUrl;
	}

	public void setZhUrl(String zhUrl) {
		this.zhUrl = zhUrl;
	}

	public void setCnUrl(String cnUrl) {
		this.cnUrl = cnUrl;
	}
}
