/*
 * Checks the JSON Schema the converter builds from small sample schemas by turning each result
 * into a Jackson tree and reading keywords from it. Most tests share one tree, converted once
 * before any test runs and held in the static defs field, so they only read the $defs section of
 * Rules.xsd and must not change it. Tests that need another input convert it themselves. The two
 * tests that check written files run the command-line entry point into a per-test temporary folder
 * and read the output back.
 */
package org.dalritix.xsd2json.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dalritix.xsd2json.main.InvokerMain;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The conversion rules, through JsonSchemaBuilderFactory as InvokerMain joins it, on Rules.xsd;
 * the restricted base type and xsd:positiveInteger through InvokerMain.main.
 */
class ConversionRulesTest {

	/**
	 * The path is relative to the working directory, so these tests only work when run from the
	 * project root.
	 */
	private static final String RULES = "src/test/resources/Rules/Rules.xsd";

	/**
	 * Set once by convertRules before the first test and only read after that; it holds the $defs
	 * object, not the whole document.
	 */
	private static JsonNode defs;

	/**
	 * JUnit gives each test method a fresh, empty folder here and deletes it afterwards, so the
	 * two runs through main cannot see each other's output.
	 */
	@TempDir
	Path tmp;

	private static JsonNode convert(String xsd) throws Exception {
		// The input path is made absolute before the builder sees it, and the extension given here
		// is the one that appears in $id. valueToTree turns the built object into a tree so tests
		// can compare keywords and serialized arrays as text.
		return new ObjectMapper().valueToTree(new JsonSchemaBuilderFactory(new File(xsd).getAbsoluteFile(), ".json").createJsonSchema());
	}

	private static JsonNode read(Path json) throws IOException {
		return new ObjectMapper().readTree(json.toFile());
	}

	@BeforeAll
	static void convertRules() throws Exception {
		// Only $defs is kept; the test that needs top-level keys of another file calls convert
		// again.
		defs = convert(RULES).get("$defs");
	}

	@Test
	void enumerationsKeepTheirValueTypesAndDocumentation() {
		// toString gives compact JSON, so [1,2] proves the enumeration values are numbers, not
		// quoted strings.
		assertEquals("[1,2]", defs.get("levelType").get("enum").toString());
		assertEquals("integer", defs.get("levelType").get("type").asText());
		assertTrue(defs.get("levelType").get("description").asText().contains("1: Low"));
		assertEquals("[true,false]", defs.get("flagType").get("enum").toString());
		// [1.5,2] shows that a decimal enumeration also stays numeric.
		assertEquals("[1.5,2]", defs.get("rateType").get("enum").toString());
	}

	@Test
	void anonymousBaseTypesAndMarkupInDocumentation() {
		assertEquals("string", defs.get("shortType").get("type").asText());
		assertEquals(1, defs.get("shortType").get("minLength").asInt());
		// Documentation entries are joined as Key: value pairs separated by semicolons, and the
		// exact match also fixes their order.
		assertEquals("Version: V2_0; AB: Alpha", defs.get("codeType").get("description").asText());
		assertEquals("Description: Bold; Version: V2_0", defs.get("note").get("description").asText());
	}

	@Test
	void schemaAppinfoGoesToTheFirstElement() {
		// Appinfo of the schema element lands on the first global element, record; an empty entry
		// still gives its key, followed by nothing.
		assertEquals("SchemaCreatedDate: 2020-01-01; SchemaNote: ", defs.get("record").get("description").asText());
	}

	@Test
	void gYearAndGYearMonthTakeEveryTimezoneOffset() {
		// The gYear and gYearMonth definitions are checked the same way, through the first anyOf
		// branch; 840 minutes is 14 hours, the widest timezone offset XML Schema allows.
		for (String date : new String[] { "year", "month" }) {
			JsonNode timezone = defs.get(date).get("anyOf").get(0).get("properties").get("timezone");
			assertEquals(-840, timezone.get("minimum").asInt());
			assertEquals(840, timezone.get("maximum").asInt());
		}
	}

	@Test
	void unionOfABuiltInAndAUserType() {
		JsonNode anyOf = defs.get("dateOrLevelType").get("anyOf");
		// The built-in date branch is expressed as a format, and the user type as a local $ref
		// into $defs.
		assertEquals("date", anyOf.get(0).get("format").asText());
		assertEquals("#/$defs/levelType", anyOf.get(1).get("$ref").asText());
	}

	@Test
	void extensionsCarryTheirAttributesRequiredByUse() throws Exception {
		JsonNode measure = defs.get("measureType");
		// Simple content becomes a property named $ that holds the value, with attributes as
		// sibling properties.
		assertEquals("number", measure.get("properties").get("$").get("type").asText());
		assertTrue(measure.get("properties").has("note"));
		assertEquals("[\"unit\"]", measure.get("required").toString());

		JsonNode record = defs.get("recordType").get("properties");
		// The base of an extension appears as a property named after that base and refers to its
		// definition, while the extension's own attributes, such as lang, sit beside it.
		assertEquals("#/$defs/baseRecordType", record.get("baseRecordType").get("$ref").asText());
		assertTrue(record.has("lang"));
		// The expected text fixes the order id then level, so a change in the emitted order fails
		// the test.
		assertEquals("[\"id\",\"level\"]", defs.get("recordType").get("required").toString());

		assertEquals("boolean", defs.get("flagValueType").get("properties").get("$").get("type").asText());
		JsonNode length = defs.get("lengthType");
		assertEquals("#/$defs/measureType", length.get("properties").get("measureType").get("$ref").asText());
		// An extension of measureType keeps unit required, even though the attribute comes through
		// its base reference.
		assertEquals("[\"unit\"]", length.get("required").toString());

		// Calling get on a missing key returns null, so toString would throw here; the check
		// therefore also proves the required key is present, as an empty array.
		assertEquals("[]", convert("src/test/resources/Rules/Attribute.xsd").get("required").toString());
	}

	@Test
	void repeatedElementsBecomeArrays() {
		JsonNode record = defs.get("recordType").get("properties");
		// A repeated element becomes an array; a missing maxItems means there is no upper bound.
		assertEquals("array", record.get("level").get("type").asText());
		assertEquals(1, record.get("level").get("minItems").asInt());
		assertFalse(record.get("level").has("maxItems"));
		assertEquals(0, record.get("measure").get("minItems").asInt());
		// minItems 0 and maxItems 3 carry the occurrence bounds, and items holds the reference
		// that each entry must match.
		assertEquals(3, record.get("measure").get("maxItems").asInt());
		assertEquals("#/$defs/measureType", record.get("measure").get("items").get("$ref").asText());
		// A non-repeated element keeps its own type instead of being wrapped in an array.
		assertEquals("string", record.get("remark").get("type").asText());
	}

	@Test
	void choiceIsOneOfAndARepeatedChoiceAnyOf() {
		JsonNode contact = defs.get("contactType");
		assertEquals("[{\"required\":[\"phone\"]},{\"required\":[\"email\"]}]", contact.get("oneOf").toString());
		// Each oneOf branch requires exactly one alternative, so the type itself has no required
		// list.
		assertFalse(contact.has("required"));

		JsonNode list = defs.get("contactListType");
		assertEquals("[{\"required\":[\"phone\"]},{\"required\":[\"email\"]}]", list.get("anyOf").toString());
		// When the choice repeats, anyOf lets several alternatives appear together, and each
		// property may be a single value or, in the second branch, an array.
		assertEquals("array", list.get("properties").get("phone").get("anyOf").get(1).get("type").asText());
		assertEquals(1, defs.get("extraListType").get("properties").get("other_LAX").get("anyOf").get(1).get("minItems").asInt());
	}

	@Test
	void mixedTypeGroupsAndWildcards() {
		JsonNode paragraph = defs.get("paragraphType");
		assertEquals("[\"object\",\"array\"]", paragraph.get("type").toString());
		assertEquals("string", paragraph.get("properties").get("$").get("type").asText());

		assertEquals("[\"street\",\"city\"]", defs.get("addressGroup").get("required").toString());
		JsonNode place = defs.get("placeType").get("properties");
		assertEquals("#/$defs/addressGroup", place.get("addressGroup").get("$ref").asText());
		// contains is used instead of equals because the wildcard's type may list other types
		// beside object.
		assertTrue(place.get("other_LAX").get("type").toString().contains("object"));
	}

	@Test
	void typesOnlySchemaGivesADefsOnlyDocument() throws Exception {
		JsonNode doc = convert("src/test/resources/Schemas/Common/CurrencyCodeType.xsd");
		// A schema with types but no global element gets no top-level type or properties.
		assertFalse(doc.has("properties"));
		assertFalse(doc.has("type"));
		// $id is the lower-camel-case file name plus the extension passed to convert.
		assertEquals("currencyCodeType.json", doc.get("$id").asText());
		assertEquals("Version: V1_0; CHF: Swiss franc", doc.get("$defs").get("currencyCodeType").get("description").asText());
	}

	@Test
	void restrictedTypeKeepsItsBaseTypeFromAnIncludedSchema() throws Exception {
		String title = new File("src/test/resources/Schemas/Common/Title.xsd").getAbsolutePath();
		Path out = tmp.resolve("out");
		InvokerMain.main(new String[] { "-i", title, "-o", out.toString() });

		// Output lands under the name of the input's parent folder, Common.
		JsonNode titleType = read(out.resolve("Common/title.json")).get("$defs").get("titleType");
		assertEquals("textType.json#/$defs/textType", titleType.get("$ref").asText());
		assertEquals(1, titleType.get("minLength").asInt());
		// Without -r, the restricted type refers to its base in a sibling file and adds only its
		// own facets and no type; the base file itself is not written.
		assertFalse(titleType.has("type"));
		assertFalse(Files.exists(out.resolve("Common/textType.json")));

		Path recursive = tmp.resolve("recursive");
		InvokerMain.main(new String[] { "-i", title, "-r", "-o", recursive.toString() });
		// With -r, the included schema is converted too, so its maxLength of 50 can be read.
		assertEquals(50, read(recursive.resolve("Common/textType.json")).get("$defs").get("textType").get("maxLength").asInt());
	}

	@Test
	void positiveIntegerStartsAtOne() throws Exception {
		// Reusing the folder name from the previous test is fine, because each test gets its own
		// tmp.
		Path out = tmp.resolve("out");
		InvokerMain.main(new String[] { "-i", new File(RULES).getAbsolutePath(), "-o", out.toString() });

		// positiveInteger excludes zero, so the expected minimum is 1.
		assertEquals(1, read(out.resolve("Rules/rules.json")).get("$defs").get("count").get("minimum").asInt());
	}
}
