package hk.gov.zalnomex.interface1;

public interface RedirectToWeb {
	/**
	 * goToWebsite takes only a URL; go takes a title and an isHeader flag.
	 */
	void goToWebsite(String url);
	void go(String title, boolean isHeader);
}
