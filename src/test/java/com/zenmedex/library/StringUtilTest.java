package com.zenmedex.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URI;
import java.util.Arrays;
import java.util.regex.Pattern;

/** The string helpers. */
public class StringUtilTest {

	@Test
	public void emptinessAndTrimming() {
		assertTrue(StringUtil.isEmpty("  "));
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isNotEmpty(" a "));
		assertEquals("", StringUtil.trim(null));
		assertEquals("a", StringUtil.trim(" a "));
		assertNull(StringUtil.toString(null));
		assertEquals("3", StringUtil.toString(3));
	}

	@Test
	public void paddingNeverTruncates() {
		assertEquals("ab...", StringUtil.padRight("ab", 5, '.'));
		assertEquals("ab ", StringUtil.padRight("ab", 3));
		assertEquals("abcd", StringUtil.padRight("abcd", 2, '.'));
		assertEquals("007", StringUtil.padLeft("7", 3, '0'));
		assertEquals("00", StringUtil.padLeft(null, 2, '0'));
		assertEquals("1234", StringUtil.padLeft("1234", 3, '0'));
	}

	@Test
	public void masksCapitalisesAndExtracts() {
		assertEquals("http://user:***@host/path", StringUtil.maskPasswords(URI.create("http://user:secret@host/path")));
		assertEquals("O'Neil Of The Road", StringUtil.capitalizeWords("o'neil of the road"));
		assertNull(StringUtil.capitalizeWords(null));
		assertEquals("42", StringUtil.extractValue("id=42;id=7", Pattern.compile("id=(\\d+)")));
		assertNull(StringUtil.extractValue("none", Pattern.compile("id=(\\d+)")));
	}

	@Test
	public void yesNoTruncateMatchAndJoin() {
		assertTrue(StringUtil.isYes("y"));
		assertFalse(StringUtil.isYes("N"));
		assertEquals("N", StringUtil.toYesNo(null));
		assertEquals("Y", StringUtil.toYesNo(true));
		assertTrue(StringUtil.isYesOrNo("n"));
		assertFalse(StringUtil.isYesOrNo("x"));
		assertEquals("ab", StringUtil.truncate("abc", 2));
		assertEquals("abc", StringUtil.truncate("abc", -1));
		assertTrue(StringUtil.equalsIgnoreCase("B", new String[] { null, "a", "b" }));
		assertFalse(StringUtil.equalsIgnoreCase(null, new String[] { "a" }));
		assertEquals("a,b", StringUtil.join(Arrays.asList("a", "b"), ","));
		assertEquals("", StringUtil.join(null, ","));
	}
}
