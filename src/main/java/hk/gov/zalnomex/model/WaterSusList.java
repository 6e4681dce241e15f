/*
 * Serializable group of WaterSuspension cases for one district code, with an int read marker.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterSusList implements Serializable {

	public static final long serialVersionUID = 1L;
	public String districtcode;
	public int isRead;
	public List<WaterSuspension> cases;

	/**
	 * Creates an empty list on the first call when cases is null, then returns the live list, so
	 * callers can add cases without a null check.
	 */
	public List<WaterSuspension> getWaterSuspensions() {
		if(cases == null) {
			cases = new ArrayList<WaterSuspension>();
		}
		return cases;
	}

	public void setDistrictcode(String districtcode) {
		this.districtcode = districtcode;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
