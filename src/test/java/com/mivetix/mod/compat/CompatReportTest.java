package com.mivetix.mod.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompatReportTest {
	@Test
	void shippedMarkersLoadEveryAxis() {
		CompatReport report = CompatReport.fromResources("2.3.0-beta.1");
		assertEquals("1.21.9", report.targetVersion());
		assertTrue(report.allAxesLoaded(), report.summaryLine());
	}

	@Test
	void unexpandedPlaceholdersCountAsMissing() {
		CompatReport report = CompatReport.parse("${minecraft_version}", "input=a; slot=${slot}", null);
		assertFalse(report.allAxesLoaded());
		assertEquals("unknown", report.rows().get(report.rows().size() - 1).value());
		assertFalse(report.rows().get(0).ok());
		assertTrue(report.rows().stream().allMatch(r -> !r.ok() || r.label().equals("Hero Client")));
	}
}
