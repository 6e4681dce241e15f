/*
 * Callback contract for opening a detail view by string id, or login.
 */
package hk.gov.zalnomex.interface1;

public interface GetDetail {
	void goToDetailPage(String id);
    void goToLogin();
}
