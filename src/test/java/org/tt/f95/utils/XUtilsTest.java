/*
 * Pins XUtils' line indenting: each output line ends in a newline, and a flag can exempt the first
 * line.
 */
package org.tt.f95.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XUtilsTest {

	@Test
	public void startSpacesIndentsEachLineButTheFirstWhenAsked() {
		assertEquals("  a\n  b\n", XUtils.startSpaces("a\nb", 2, false));
		assertEquals("a\n  b\n", XUtils.startSpaces("a\nb", 2, true));
	}

	@Test
	public void removeSpacesCutsEachLineButTheFirstWhenAsked() {
		assertEquals("a\nb\n", XUtils.removeSpaces("  a\n  b", 2, false));
		assertEquals("  a\nb\n", XUtils.removeSpaces("  a\n  b", 2, true));
	}

	@Test
	public void adjustIndentShiftsByLevelsAndLeavesTabsAlone() {
		// One level of 4 spaces is added to every line but the first; -1 removes it.
		assertEquals("do i\n    x=1\n    end do\n", XUtils.adjustIndent("do i\nx=1\nend do", 1, 4));
		assertEquals("do i\nx=1\nend do\n", XUtils.adjustIndent("do i\n    x=1\n    end do", -1, 4));
		// A line indented with a tab is returned unchanged, with no trailing newline added.
		assertEquals("do i\n\tx=1", XUtils.adjustIndent("do i\n\tx=1", 1, 4));
	}
}
