/*
 * Serializable record of one suspension case: a case ID, district values, area, status, reason,
 * timing strings, type codes, remarks, supply type and a list of WaterArrangment entries, plus int
 * alert, read and receive-alert markers.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WaterSuspension implements Serializable {
	/**
	 * With a fixed serialVersionUID, earlier serialized instances still deserialize while the
	 * field layout stays compatible. Changing this value makes them fail to load.
	 */
	private static final long serialVersionUID = -8054381108479735150L;
	/**
	 * alert, read and receiveAlert stay 0, the default for int fields, until they are set.
	 */
	public int alert;
    public int read;
    public int receiveAlert;
	public String caseID;
	/**
	 * An int, while districtAffected is a string. It has no setter, so it is assigned through the
	 * public field.
	 */
	public int district;
	public String districtAffected;
	public String area;
	public String status;
	public String reason;
    /**
     * expectedResumption and resumptionTime are separate strings with separate setters. Setting
     * one leaves the other unchanged.
     */
    public String expectedResumption;
	public String effectiveTime;
	public ArrayList<WaterArrangment> arrangements;
    public String stcode;
    public String wtcode;
    public String suspensionType;
    public String ntcode;
    public String remarks;
    public String resumptionTime;
    public String supplyType;


    /**
     * Creates an empty list when arrangements is null, then returns the live list, so adding to it
     * changes this case.
     */
    public ArrayList<WaterArrangment> getArrangements() {
		if(arrangements == null) {
			arrangements = new ArrayList<WaterArrangment>();
		}
		return this.arrangements;
	}

	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	public void setDistrictAffected(String districtAffected) {
		this.districtAffected = districtAffected;
	}

	public void setReceiveAlert(int receiveAlert) {
		this.receiveAlert = receiveAlert;
	}

	public void setSupplyType(String supplyType) {
		this.supplyType = supplyType;
	}

	public void setSuspensionType(String suspensionType) {
		this.suspensionType = suspensionType;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public void setResumptionTime(String resumptionTime) {
		this.resumptionTime = resumptionTime;
	}

	public void setExpectedResumption(String expectedResumption) {
		this.expectedResumption = expectedResumption;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setStcode(String stcode) {
		this.stcode = stcode;
	}

	public void setWtcode(String wtcode) {
		this.wtcode = wtcode;
	}

	public void setNtcode(String ntcode) {
		this.ntcode = ntcode;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
