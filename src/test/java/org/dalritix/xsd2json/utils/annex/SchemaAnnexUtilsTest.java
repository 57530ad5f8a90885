/*
 * Checks the map from a type name to the schema file that declares it, built by reading one XSD
 * together with the files it imports or includes. Keys are unprefixed type names, and values are
 * paths as File.getPath returns them.
 */
package org.dalritix.xsd2json.utils.annex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SchemaAnnexUtilsTest {

	/**
	 * Absolute files, so the expected paths and the input paths have the same form.
	 */
	private static final File COMMON = new File("src/test/resources/Schemas/Common").getAbsoluteFile();
	private static final File PATENT = new File("src/test/resources/Schemas/Patent").getAbsoluteFile();

	@Test
	void typeFromAnImportOrAnIncludeMapsToThatFile() throws Exception {
		Map<String, String> fee = new SchemaAnnexUtils(new File(PATENT, "Fee.xsd")).getSchemaLocationsMap();
		assertEquals(new File(COMMON, "Amount.xsd").getPath(), fee.get("Amount"));

		Map<String, String> title = new SchemaAnnexUtils(new File(COMMON, "Title.xsd")).getSchemaLocationsMap();
		assertEquals(new File(COMMON, "TextType.xsd").getPath(), title.get("TextType"));
	}

	@Test
	void typeDeclaredInTheFileMapsToTheFileItself() throws Exception {
		File fee = new File(PATENT, "Fee.xsd");
		// A type declared in the input file maps to that file's own path.
		assertEquals(fee.getPath(), new SchemaAnnexUtils(fee).getSchemaLocationsMap().get("FeeType"));
	}
}
