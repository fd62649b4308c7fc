// Stand-in for the platform's stream helpers: only the members this project calls.
package com.drametia.support.tools;

import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	public static String readStreamAsString(InputStream is, String charset) throws IOException {
		return new String(is.readAllBytes(), charset);
	}
}
