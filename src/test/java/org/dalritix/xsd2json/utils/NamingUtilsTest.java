package org.dalritix.xsd2json.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NamingUtilsTest {

	@Test
	void termPassesOfLowerCamelCase() {
		NamingUtils.KNOWN_TERMS = new ArrayList<>(List.of("DocDB", "WIPO", "ST"));
		// first pass: a camel-case term at the start lowercases only the first name part
		assertEquals("docDBSTCode", NamingUtils.makeLowerCamelCase("DocDBSTCode"));
		// second pass: a term followed by another term is lowercased whole
		assertEquals("wipoST3CodeType", NamingUtils.makeLowerCamelCase("WIPOST3CodeType"));
		// third pass: a longer first part keeps what follows the matching term
		assertEquals("wipoXCode", NamingUtils.makeLowerCamelCase("WIPOXCode"));
		// no term: the whole first part is lowercased; a lower-case name is kept
		assertEquals("abcdCode", NamingUtils.makeLowerCamelCase("ABCDCode"));
		assertEquals("amountType", NamingUtils.makeLowerCamelCase("amountType"));
	}

	@Test
	void namePartsSplitAfterDigitsAndKeepTheVersionSuffix() {
		NamingUtils.KNOWN_TERMS = new ArrayList<>();
		assertEquals("id2Type", NamingUtils.makeLowerCamelCase("Id2Type"));
		assertEquals("fooBar_V1", NamingUtils.makeLowerCamelCase("FooBar_V1"));
	}

	@Test
	void jsonFileNameKeepsOneParentFolderOrTwoForDocument() {
		assertEquals("Patent/fee.json", NamingUtils.getJsonFileNameFromXsdFileName("/data/Schemas/Patent/Fee.xsd", ".json"));
		assertEquals("Patent/Document/patentPublication.json",
				NamingUtils.getJsonFileNameFromXsdFileName("/data/Schemas/Patent/Document/PatentPublication.xsd", ".json"));
	}
}
