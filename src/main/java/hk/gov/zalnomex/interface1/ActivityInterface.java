/*
 * Callback contract with four page and menu navigation methods.
 */
package hk.gov.zalnomex.interface1;

public interface ActivityInterface {
	void goSetting(int page);
	void goToRegister(int page);
    void refuseMainMenu();
    void btnListener(int page, boolean isNeedBack);
}
