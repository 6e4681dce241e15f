package hk.gov.zalnomex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WaterSuspension implements Serializable {
	/**
	 * Fixed serialVersionUID; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -8054381108479735150L;
	public int alert;
    public int read;
    public int receiveAlert;
	public String caseID;
	public int district;
	public String districtAffected;
	public String area;
	public String status;
	public String reason;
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
     * Stores an empty list when arrangements is unset, so this getter never returns null.
     */
    public ArrayList<WaterArrangment> getArrangements() {
		if(arrangements == null) {
			arrangements = new ArrayList<WaterArrangment>();
		}
		return this.arrangements;
	}
	
}
