// Stand-in for the platform's HTTP failure: unchecked, carries where it came from and the server's description.
package com.drametia.support.http;

public class HttpRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String source;

	private final String description;

	public HttpRuntimeException(String source, String description, String message) {
		super(message);
		this.source = source;
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public String getDescription() {
		return description;
	}
}
