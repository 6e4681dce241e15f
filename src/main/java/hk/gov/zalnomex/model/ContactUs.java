/*
 * Serializable text entry with one plain string and three language variants, chosen by device
 * locale tag.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class ContactUs implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String tv_service;
	public String en;
    public String zhHant;
    public String zhHans;
	
	public String getText() {
		return tv_service;
	}
	public void setText(String tv_service) {
		this.tv_service = tv_service;
	}
	
	/**
	 * Returns zhHant for exactly zh_TW or zh_HK, zhHans for any other tag starting with zh, and en
	 * otherwise. The chosen field may itself be null. activeLng must be non-null and at least two
	 * characters long for substring.
	 */
	public String getString(String activeLng){
        String tmpName = "";
        if( "zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)){
            tmpName = this.zhHant;
        }else if( "zh".equals(activeLng.substring(0, 2))){
            tmpName = this.zhHans;
        }else{
            tmpName = this.en;
        }
        return tmpName;
    }
}
