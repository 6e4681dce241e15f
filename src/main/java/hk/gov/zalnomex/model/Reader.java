/*
 * Plain holder of three strings, a suspension case, a suspension district and a reminder, each
 * with its own setter.
 */
package hk.gov.zalnomex.model;

public class Reader {
	public String suspension_case;
	public String suspension_district;
	public String reminder;

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public void setSuspension_case(String suspension_case) {
		this.suspension_case = suspension_case;
	}

	public void setSuspension_district(String suspension_district) {
		this.suspension_district = suspension_district;
	}
}
