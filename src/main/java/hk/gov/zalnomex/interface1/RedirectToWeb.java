package hk.gov.zalnomex.interface1;

public interface RedirectToWeb {
	/**
	 * goToWebsite takes only a URL; go takes a URL and an isNew flag, true for the news page.
	 */
	void goToWebsite(String url);
	void go(String url, boolean isNew);
}
