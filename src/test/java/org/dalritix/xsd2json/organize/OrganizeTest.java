/*
 * Runs the file-organizing helpers on the sample schemas and checks the copies only by whether
 * files exist. The first test sorts three schemas into per-kind folders under organizeXsds in
 * user.home. The second copies the .xsd files of the tree into one flat application root folder,
 * then removes them again.
 */
package org.dalritix.xsd2json.organize;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.dalritix.xsd2json.utils.OrganizationUtils;
import org.junit.jupiter.api.Test;

/**
 * The organize library calls, with user.home under target/ (see the Surefire settings).
 */
class OrganizeTest {

	private static final String SCHEMAS = "src/test/resources/Schemas/";

	@Test
	void copiesEachXsdIntoTheFolderOfItsKind() throws Exception {
		// This folder is not cleaned up, so the checks only cover files that must exist or, for
		// Fee.xsd, must not appear under withElements.
		Path organized = Paths.get(System.getProperty("user.home"), "organizeXsds");

		new OrganizeXsdPerTypeUtils(new File(SCHEMAS + "Patent/Fee.xsd")).organizeXsdPerType();
		new OrganizeXsdPerTypeUtils(new File(SCHEMAS + "Common/CurrencyCodeType.xsd")).organizeXsdPerType();
		new OrganizeXsdPerTypeUtils(new File(SCHEMAS + "Common/Remark.xsd")).organizeXsdPerType();

		assertTrue(Files.exists(organized.resolve("complexTypes/sequence/Fee.xsd")));
		assertTrue(Files.exists(organized.resolve("simpleTypes/restriction/CurrencyCodeType.xsd")));
		assertTrue(Files.exists(organized.resolve("withElements/Remark.xsd")));
		// Fee.xsd goes to the sequence folder and must not also land under withElements.
		assertFalse(Files.exists(organized.resolve("withElements/Fee.xsd")));
		// The schemas are copied, not moved, so the source file stays in place.
		assertTrue(Files.exists(Paths.get(SCHEMAS + "Patent/Fee.xsd")));
	}

	@Test
	void copiesXsdsOfATreeFlatIntoTheRootFolderAndClearsThem() throws Exception {
		File root = OrganizationUtils.getAppRootFolder();

		OrganizationUtils.copyXsdsToRootFolder(new File(SCHEMAS));
		assertTrue(new File(root, "Fee.xsd").exists());
		assertTrue(new File(root, "CurrencyCodeType.xsd").exists());
		// Only .xsd files are copied; readme.txt from the same tree is skipped.
		assertFalse(new File(root, "readme.txt").exists());

		// Removes the copies so they do not remain in the root folder after the test.
		OrganizationUtils.clearXSDsFromRootFolder();
		assertFalse(new File(root, "Fee.xsd").exists());
		assertFalse(new File(root, "CurrencyCodeType.xsd").exists());
	}
}
