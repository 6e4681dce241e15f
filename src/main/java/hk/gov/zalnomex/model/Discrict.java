/*
 * Serializable district entry with a code, sort order, alert value, selection flag, three
 * localized names and a list of SubDistrict entries.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Discrict implements Serializable {

	private static final long serialVersionUID = 1L;
	public int alert;
    public int sortorder;
	/**
	 * Private and separate from the localized names: getText returns only what setText stored,
	 * never a locale-chosen name.
	 */
	private String text;
	public String en;
	public String zhHant;
	public String zhHans;
	public String code;
	/**
	 * Public, and also reachable through isSelected and setIsSelected, so both paths read and
	 * write the same value.
	 */
	public boolean isSelected;
	/**
	 * Not created lazily: getSubDistrictList returns null until a list is supplied by the setter
	 * or by direct assignment.
	 */
	public ArrayList<SubDistrict> subDistrictList;
	
	
	/**
	 * Follows the same tag rule as AppInfo.getLocaleStr: zh_HK gives zhHant, zh_CN gives zhHans
	 * and en_GB gives en. A null or one-character activeLng throws from substring.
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
	
	
	

	
	public ArrayList<SubDistrict> getSubDistrictList() {
		return subDistrictList;
	}
	public void setSubDistrictList(ArrayList<SubDistrict> subDistrictList) {
		this.subDistrictList = subDistrictList;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setZhHans(String zhHans) {
		this.zhHans = zhHans;
	}

	public void setZhHant(String zhHant) {
		this.zhHant = zhHant;
	}
}
