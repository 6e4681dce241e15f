/*
 * Serializable sub-district entry with a file name, alert value, sort order, selection flag, three
 * localized names and two code fields.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class SubDistrict implements Serializable {

	private static final long serialVersionUID = 1L;
	public String filename;

	public int alert;
	public int sortorder;
	private String text;
	public String en;
	public String zhHant;
	public String zhHans;
	public String code;
	/**
	 * Private here, unlike in Discrict, so selection can only be read and changed through
	 * isSelected and setIsSelected.
	 */
	private boolean isSelected;
	/**
	 * getCode and setCode read and write this field, not the public code field. That field changes
	 * only by direct access, so the two values can differ.
	 */
	public String subDistrictCode;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Same locale rule as Discrict.getString: zh_TW gives zhHant and zh_CN gives zhHans. A null or
	 * one-character tag throws from substring.
	 */
	public String getString(String activeLng) {
		String tmpName = "";
		if ("zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)) {
			tmpName = this.zhHant;
		} else if ("zh".equals(activeLng.substring(0, 2))) {
			tmpName = this.zhHans;
		} else {
			tmpName = this.en;
		}
		return tmpName;
	}

	public String getCode() {
		return this.subDistrictCode;
	}

	public void setCode(String code) {
		this.subDistrictCode = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}
}
