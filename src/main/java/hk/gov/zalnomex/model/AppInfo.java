/*
 * Serializable container for app-wide configuration: a status, message and version, plus an SInfo
 * holding a district list, a registration URL, contact details and three locale-keyed text maps.
 * The lazy getters create an empty object or collection on first access, so they never return
 * null. Every locale-aware lookup goes through getLocaleStr, which reduces a device locale tag to
 * one of three map keys: zh_Hant, zh_Hans or en. Contact holds three lists of per-locale Enquiry
 * maps that are read by index.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private SInfo info;
	public int	 status;
	public String message;
	public String version;

	/**
	 * Creates an empty SInfo on the first call when none was set. Later calls return that same
	 * instance, so changes made to it persist.
	 */
	public SInfo getInfo() {
		if( info == null ){
			info = new SInfo();
		}
		return info;
	}

	public void setInfo(SInfo info) {
		this.info = info;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Static nested class, serialized with its AppInfo.
	 */
	public static class SInfo implements Serializable {

		private ArrayList<Discrict> discrict;
		private String regUrl;
		private Contact contact;
		/**
		 * These maps are looked up by the keys getLocaleStr returns (zh_Hant, zh_Hans, en). An
		 * entry stored under any other key is never reached through the getLacle methods.
		 */
		private Map<String,String> disclaimer;
		private Map<String,String> newsUrl;
		private Map<String,String> aboutProgram;
		
		
		public Map<String, String> getDisclaimer() {
			if( disclaimer == null ){
				disclaimer = new HashMap<String, String>();
			}
			return disclaimer;
		}

		/**
		 * Returns null when the map lacks the mapped key. For example, locale zh_CN maps to
		 * zh_Hans, and with no zh_Hans entry the result is null.
		 */
		public String getLacleDisclaimer(String locale){
			return getDisclaimer().get(getLocaleStr(locale));
		}
		
		public void setDisclaimer(Map<String, String> disclaimer) {
			this.disclaimer = disclaimer;
		}
		
		public Contact getContact() {
			if( contact == null ){
				contact = new Contact();
			}
			return contact;
		}
		
		public Map<String, String> getNewsUrl() {
			if( newsUrl == null ){
				newsUrl = new HashMap<String, String>();
			}
			return newsUrl;
		}

		public void setNewsUrl(Map<String, String> newsUrl) {
			this.newsUrl = newsUrl;
		}
		
		/**
		 * Uses the same lookup as the disclaimer: the locale tag is reduced first, then the
		 * newsUrl map is read.
		 */
		public String getLacleNewUrl(String locale){
			return getNewsUrl().get(getLocaleStr(locale));
		}

		public String getLacleProgram(String locale){
			return getAboutProgram().get(getLocaleStr(locale));
		}
		
		
		public Map<String, String> getAboutProgram() {
			if( aboutProgram == null ){
				aboutProgram = new HashMap<String, String>();
			}
			return aboutProgram;
		}

		public void setAboutProgram(Map<String, String> aboutProgram) {
			this.aboutProgram = aboutProgram;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}

		public String getRegUrl() {
			return regUrl;
		}

		public void setRegUrl(String regUrl) {
			this.regUrl = regUrl;
		}

		/**
		 * Returns the live list, so adding to it changes this SInfo's districts.
		 */
		public ArrayList<Discrict> getDiscricts() {
			if( discrict == null ){
				discrict = new ArrayList<Discrict>();
			}
			return discrict;
		}
	
	}
	
	/**
	 * Static, so it can be built without an AppInfo instance, unlike Enquiry.
	 */
	public static class Contact implements Serializable {
		public String phone;
		public Enquiry enquiry;
		public String email;
		public String fax;
		public String website;
		
		/**
		 * Each list element maps locale keys to one Enquiry. The position in the list is the index
		 * passed to the matching getLacle*Enquiry method.
		 */
		private List<Map<String, Enquiry>> hkEnquiry;
		private List<Map<String, Enquiry>> klnEnquiry;
		private List<Map<String, Enquiry>> ntEnquiry;
		
		public List<Map<String, Enquiry>> getHkEnquiry() {
			if( hkEnquiry == null ){
				hkEnquiry = new ArrayList<Map<String, Enquiry>>();
			}
			return hkEnquiry;
		}

		public List<Map<String, Enquiry>> getKlnEnquiry() {
			if( klnEnquiry == null ){
				klnEnquiry = new ArrayList<Map<String, Enquiry>>();
			}
			return klnEnquiry;
		}

		public List<Map<String, Enquiry>> getNtEnquiry() {
			if( ntEnquiry == null ){
				ntEnquiry = new ArrayList<Map<String, Enquiry>>();
			}
			return ntEnquiry;
		}
		
		/**
		 * Throws IndexOutOfBoundsException when index is not below the list size, which includes
		 * any index on an empty list. Returns null when that element has no entry for the mapped
		 * locale key.
		 */
		public Enquiry getLacleHkEnquiry(int index, String locale){
			return getHkEnquiry().get(index).get(getLocaleStr(locale));
		}

		public Enquiry getLacleKlnEnquiry(int index, String locale){
			return getKlnEnquiry().get(index).get(getLocaleStr(locale));
		}

		public Enquiry getLacleNtEnquiry(int index, String locale){
			return getNtEnquiry().get(index).get(getLocaleStr(locale));
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setEmail(String email) {
			this.email = email;
		}
		
		
	}
	
	
	/**
	 * Non-static inner class, so each instance needs an enclosing AppInfo, e.g. appInfo.new
	 * Enquiry(). Serializing an Enquiry also writes that AppInfo.
	 */
	public class Enquiry implements Serializable {
		public String region;
		public String regionName;
		public String regionAddress;
		public String officeHour;
		public String workingHour;

		public void setRegion(String region) {
			this.region = region;
		}

		public void setRegionName(String regionName) {
			this.regionName = regionName;
		}

		public void setRegionAddr(String regionAddress) {
			this.regionAddress = regionAddress;
		}

		public void setOfficeHours(String officeHour) {
			this.officeHour = officeHour;
		}

		public void setWorkHours(String workingHour) {
			this.workingHour = workingHour;
		}
	}
	
	
	/**
	 * zh_TW and zh_HK give zh_Hant. Any other tag starting with zh, such as zh_CN or zh-HK, gives
	 * zh_Hans. Everything else, such as en_US or fr, gives en. activeLng must be non-null and at
	 * least two characters long, or substring(0, 2) throws.
	 */
	public static final String getLocaleStr(String activeLng) {
		if ("zh_TW".equals(activeLng) || "zh_HK".equals(activeLng)) {
			return "zh_Hant";
		} else if ("zh".equals(activeLng.substring(0, 2))) {
			return "zh_Hans";
		} else {
			return "en";
		}
	}
}
