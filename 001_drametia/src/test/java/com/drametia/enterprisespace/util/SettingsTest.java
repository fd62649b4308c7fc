/*
 * Checks how OrbServiceUtil.getLoginTimeOut converts the orbLoginTimeOut system property, and how
 * PropertyReader falls back to an empty string for a missing key or file.
 */
package com.drametia.enterprisespace.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OrbServiceUtil's login timeout setting and PropertyReader. */
class SettingsTest {

	@Test
	void loginTimeOutIsMinutesOr2000Ms() {
		try {
			System.setProperty("orbLoginTimeOut", "2");
			// The property is read as minutes and may be fractional: 2 × 60000 = 120000 ms, and
			// 0.5 gives 30000 ms.
			assertEquals(120000, OrbServiceUtil.getLoginTimeOut());
			System.setProperty("orbLoginTimeOut", "0.5");
			assertEquals(30000, OrbServiceUtil.getLoginTimeOut());
			System.clearProperty("orbLoginTimeOut");
			// Without the property the fixed default is 2000 ms, not a minute count.
			assertEquals(2000, OrbServiceUtil.getLoginTimeOut());
		} finally {
			// Cleared again so that a failed assertion cannot leave the property set for other
			// tests.
			System.clearProperty("orbLoginTimeOut");
		}
	}

	@Test
	void propertyReaderGivesTheValueOrEmpty(@TempDir Path dir) throws IOException {
		Path file = Files.writeString(dir.resolve("orb.properties"), "orb.root.path=http://127.0.0.1:18080\n");
		PropertyReader reader = new PropertyReader(file.toString());
		assertEquals("http://127.0.0.1:18080", reader.getProperyValue("orb.root.path"));
		// A missing key and a missing file both give an empty string rather than null or an
		// exception.
		assertEquals("", reader.getProperyValue("none"));
		assertEquals("", new PropertyReader(dir.resolve("none.properties").toString()).getProperyValue("orb.root.path"));
	}
}
