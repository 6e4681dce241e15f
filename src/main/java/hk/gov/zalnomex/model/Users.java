/*
 * Plain holder of a status flag, a user ID, an access token and a device ID.
 */
package hk.gov.zalnomex.model;

public class Users {
	public boolean status;
	public String user_id;
	public String access_token;
	public String deviceID;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
