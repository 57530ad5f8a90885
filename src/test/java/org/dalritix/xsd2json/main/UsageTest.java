/*
 * Redirects standard output and standard error into buffers around each test, calls main with help
 * flags or bad arguments, and checks the printed text. The error cases also check that no output
 * folder was created.
 */
package org.dalritix.xsd2json.main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help and usage errors through InvokerMain.main.
 */
class UsageTest {

	@TempDir
	Path tmp;

	/**
	 * These are instance fields, and JUnit makes a new instance for each invocation, so every case
	 * starts with empty buffers.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream stdOut;
	private PrintStream stdErr;

	@BeforeEach
	void capture() {
		// The real streams are saved before being replaced so restore can put them back; without
		// that, later tests would write into these buffers.
		stdOut = System.out;
		stdErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void restore() {
		System.setOut(stdOut);
		System.setErr(stdErr);
	}

	@ParameterizedTest
	@ValueSource(strings = { "-h", "--help", "" })
	void helpAndNoArgumentsPrintTheUsage(String arg) throws Exception {
		// The empty value stands for running with no arguments at all, not for passing an
		// empty-string argument.
		InvokerMain.main(arg.isEmpty() ? new String[0] : new String[] { arg });

		assertTrue(out.toString().contains("usage: java -jar Xsd2JsonSchema.jar"));
		assertTrue(out.toString().contains("-i <Input XSD File/Folder>"));
	}

	/**
	 * Each row gives an input, an optional extra option ('' for none) and the text expected on
	 * either stream: a missing file, a non-XSD file, -r with a folder, and an unknown option.
	 */
	@ParameterizedTest
	@CsvSource({ "src/test/resources/Schemas/Common/Missing.xsd, '', Cannot access",
			"pom.xml, '', Invalid input file",
			"src/test/resources/Schemas, -r, Recursive transformation is available only for XSD file input value",
			"src/test/resources/Schemas, -x, usage:" })
	void usageErrorsWriteNothing(String input, String option, String reason) throws Exception {
		Path output = tmp.resolve("out");
		String[] args = option.isEmpty()
				? new String[] { "-i", new File(input).getAbsolutePath(), "-o", output.toString() }
				: new String[] { "-i", new File(input).getAbsolutePath(), option, "-o", output.toString() };
		InvokerMain.main(args);

		assertTrue(err.toString().contains("Invalid usage!!"));
		// The reason may go to either stream, so both are searched together.
		assertTrue((err.toString() + out.toString()).contains(reason));
		// Each error must be caught before anything is written.
		assertFalse(Files.exists(output));
	}
}
