package hk.gov.zalnomex.model;

/**
 * Not Serializable, unlike most models in this package.
 */
public class Reader {
	public String suspension_case;
	public String suspension_district;
	public String reminder;
}
