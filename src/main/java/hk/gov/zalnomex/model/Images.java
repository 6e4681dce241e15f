package hk.gov.zalnomex.model;

public class Images{
	public String sequence;
	public String name;
	public String zh;
	public String en;
	public String cn;
	
	/**
	 * Uses zh for Traditional and cn for Simplified; other locales fall back to en.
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
	
}
