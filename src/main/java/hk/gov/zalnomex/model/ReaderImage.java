package hk.gov.zalnomex.model;

import java.util.ArrayList;

/**
 * The home banner images. setBaseUrl fills the url field.
 */
public class ReaderImage {
	public String url;
	public String frequency;
	public ArrayList<Images> images;

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setBaseUrl(String url) {
		this.url = url;
	}

	/**
	 * Creates and stores an empty list when images is unset, so this never returns null.
	 */
	public ArrayList<Images> getImages() {
		if (images == null) {
			images = new ArrayList<Images>();
		}
		return images;
	}
}
