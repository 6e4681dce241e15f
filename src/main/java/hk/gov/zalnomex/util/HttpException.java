package hk.gov.zalnomex.util;

/**
 * Thrown by HttpUtil for every failed request; the message is the text shown to the user.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getStringException() {
		return getMessage();
	}
}
