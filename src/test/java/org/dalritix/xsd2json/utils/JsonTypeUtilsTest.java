/*
 * Checks how a $ref path from one schema's JSON file to another's is built from two XSD paths:
 * climb up to the common folder, then name the target in lower camel case without its extension.
 */
package org.dalritix.xsd2json.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JsonTypeUtilsTest {

	@Test
	void relativeJsonPathBetweenTwoSchemas() {
		assertEquals("../Common/amount",
				JsonTypeUtils.createJsonFilePathFromXsdFilePath("/data/Schemas/Patent/Fee.xsd", "/data/Schemas/Common/Amount.xsd"));
		assertEquals("../../Common/amount", JsonTypeUtils
				.createJsonFilePathFromXsdFilePath("/data/Schemas/Patent/Document/Publication.xsd", "/data/Schemas/Common/Amount.xsd"));
		assertEquals("currencyCodeType", JsonTypeUtils
				.createJsonFilePathFromXsdFilePath("/data/Schemas/Common/Amount.xsd", "/data/Schemas/Common/CurrencyCodeType.xsd"));
		// A shorter common root gives the same result, so only the folders below the shared part
		// count.
		assertEquals("../Common/amount", JsonTypeUtils.createJsonFilePathFromXsdFilePath("/s/Patent/Fee.xsd", "/s/Common/Amount.xsd"));
	}
}
