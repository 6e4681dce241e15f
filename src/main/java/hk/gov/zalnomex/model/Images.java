/*
 * Image entry with a sequence, a name and three localized strings, chosen by device locale tag.
 */
package hk.gov.zalnomex.model;

public class Images{
	public String sequence;
	public String name;
	public String zh;
	public String en;
	public String cn;
	
	/**
	 * zh_TW or zh_HK selects zh, any other tag starting with zh selects cn, and anything else
	 * selects en; e.g. zh_SG gives cn. The tag must be non-null and at least two characters long.
	 */
	public String getString(String activeLng){
    	String tmpName = "";
    	if( "zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)){
    		tmpName = this.zh;
    	}else if( "zh".equals(activeLng.substring(0, 2))){
    		tmpName = this.cn;
    	}else{
    		tmpName = this.en;
    	}
		return tmpName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}
}
