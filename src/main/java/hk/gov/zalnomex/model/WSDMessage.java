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
	public String effectiveDate;
	public String expirationDate;
	
	/**
	 * StringBuffer.append turns a null message into the text "null", so this method never returns
	 * null.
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
	 * Same locale rule as getMsgByLocale. A null URL comes back as the string "null".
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
	
}
