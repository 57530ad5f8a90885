/*
 * Runs whole conversions through the command-line entry point and checks the files it writes. Each
 * test builds its arguments as a user would, lets main write the output, then reads the files back
 * with Jackson to check names, folders and the relative $ref paths between files. Inputs come from
 * a private copy of the sample tree made by schemas() inside the per-test temporary folder.
 */
package org.dalritix.xsd2json.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Conversion runs through InvokerMain.main. Each test converts its own copy of the sample schemas,
 * since InvokerMain.recursiveList is static and never cleared.
 */
class ConvertJobsTest {

	/**
	 * Fresh for each test; it also holds the schema copy, so copies from different tests never
	 * mix.
	 */
	@TempDir
	Path tmp;

	/**
	 * The whole tree is copied, because output subfolders follow the input path and references
	 * span the Patent and Common folders.
	 */
	private String schemas() throws IOException {
		File copy = tmp.resolve("Schemas").toFile();
		FileUtils.copyDirectory(new File("src/test/resources/Schemas"), copy);
		return copy.getAbsolutePath();
	}

	private static JsonNode read(Path json) throws IOException {
		return new ObjectMapper().readTree(json.toFile());
	}

	@Test
	void convertsOneXsdIntoDefaultFolderWithRefToImportedSchema() throws Exception {
		// Without -o, output goes to jsonSchema under user.home, which is not cleared between
		// runs, so any old file is deleted first to stop a leftover from passing the test.
		Path fee = Paths.get(System.getProperty("user.home"), "jsonSchema", "Patent", "fee.json");
		Files.deleteIfExists(fee);

		InvokerMain.main(new String[] { "-i", schemas() + "/Patent/Fee.xsd" });

		JsonNode json = read(fee);
		assertEquals("fee", json.get("required").get(0).asText());
		JsonNode feeType = json.get("$defs").get("feeType");
		// A reference to another file is relative to the folder of fee.json and points into that
		// file's $defs.
		assertEquals("../Common/amount.json#/$defs/amount", feeType.get("properties").get("amount").get("$ref").asText());
		assertEquals("string", feeType.get("properties").get("feeName").get("type").asText());
	}

	@Test
	void recursiveConversionWritesEveryReferencedSchema() throws Exception {
		Path out = tmp.resolve("out");
		// With -r, Fee.xsd is converted, then each schema it references, each written to its
		// matching subfolder.
		InvokerMain.main(new String[] { "-i", schemas() + "/Patent/Fee.xsd", "-r", "-o", out.toString() });

		assertTrue(Files.exists(out.resolve("Patent/fee.json")));
		JsonNode amount = read(out.resolve("Common/amount.json"));
		assertEquals("currencyCodeType.json#/$defs/currencyCodeType",
				amount.get("$defs").get("amountType").get("properties").get("currencyCode").get("$ref").asText());
		JsonNode currency = read(out.resolve("Common/currencyCodeType.json"));
		assertEquals("[\"CHF\",\"EUR\",\"USD\"]", currency.get("$defs").get("currencyCodeType").get("enum").toString());
		// A schema outside Fee.xsd's reference chain is not written.
		assertFalse(Files.exists(out.resolve("Common/title.json")));
	}

	@Test
	void folderConversionWritesEveryXsdUnderItsFolderWithTheExtension() throws Exception {
		Path out = tmp.resolve("out");
		// A folder input converts every .xsd below it, and -e replaces .json both in file names
		// and in $ref values.
		InvokerMain.main(new String[] { "-i", schemas(), "-o", out.toString(), "-e", ".schema.json" });

		try (var files = Files.walk(out)) {
			// Seven matches the number of .xsd files in the sample tree, which also holds other
			// files that are not converted; try-with-resources closes the walk stream.
			assertEquals(7, files.filter(Files::isRegularFile).count());
		}
		assertTrue(Files.exists(out.resolve("Common/currencyCodeType.schema.json")));
		JsonNode fee = read(out.resolve("Patent/fee.schema.json"));
		assertEquals("../Common/amount.schema.json#/$defs/amount",
				fee.get("$defs").get("feeType").get("properties").get("amount").get("$ref").asText());
		assertEquals("currencyCodeType.schema.json#/$defs/currencyCodeType", read(out.resolve("Common/amount.schema.json"))
				.get("$defs").get("amountType").get("properties").get("currencyCode").get("$ref").asText());
	}

	@Test
	void namesFollowBundledOrUserAppendixCTerms() throws Exception {
		String xsd = schemas() + "/Common/WIPOST3CodeType.xsd";
		Path bundled = tmp.resolve("bundled");
		InvokerMain.main(new String[] { "-i", xsd, "-o", bundled.toString() });
		assertTrue(read(bundled.resolve("Common/wipoST3CodeType.json")).get("$defs").has("wipoST3CodeType"));

		Path terms = Files.writeString(tmp.resolve("terms.txt"), "ST\nPCT\n");
		Path user = tmp.resolve("user");
		// With only ST and PCT listed, WIPO is not a term, so the whole capital run WIPOST is
		// lowercased, giving wipost3CodeType.
		InvokerMain.main(new String[] { "-i", xsd, "-o", user.toString(), "-a", terms.toString() });
		assertTrue(read(user.resolve("Common/wipost3CodeType.json")).get("$defs").has("wipost3CodeType"));
	}
}
