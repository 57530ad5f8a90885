/*
 * Converts XSD files into JSON Schema files from the command line. main parses and checks the
 * options with Apache Commons CLI, loads the abbreviation terms into NamingUtils.KNOWN_TERMS, and
 * then calls transformXsdToJsonSchema for each ".xsd" path found. Each transform builds a map with
 * JsonSchemaBuilderFactory and writes it with a Jackson ObjectWriter under the output folder. With
 * -r, recursiveWriting also writes every referenced schema. Afterwards
 * rearrangeAllXSDsToCorrectFolderStructure moves the written files into subfolders that mirror the
 * XSD layout below their common path. The static recursiveList and allXsds carry state between
 * these calls.
 */
package org.dalritix.xsd2json.main;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.dalritix.xsd2json.constants.FolderPaths;
import org.dalritix.xsd2json.converter.JsonSchemaBuilderFactory;
import org.dalritix.xsd2json.schema.writers.JsonSchemaWriterFactory;
import org.dalritix.xsd2json.utils.AppendixC;
import org.dalritix.xsd2json.utils.NamingUtils;
import org.dalritix.xsd2json.utils.OrganizationUtils;

public class InvokerMain {

	/**
	 * Footer text for the help output, shown after the option list that printHelpMessage prints.
	 */
	private static final String USAGE_EXAMPLES = "\nExample: 1 - Help/Usage\tjava -jar Xsd2JsonSchema.jar -help\n\nExample: 2 - Transform one XSD with standard ST.96 Appedix C Terms"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\\abstractNumber.xsd\"\n\nExample: 3 - Transform one XSD with standard ST.96 Appedix C Terms into specific output folder"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\\abstractNumber.xsd\" -o \"C:\\Temp\"\n\nExample: 4 - Transform one XSD with user provided Abbreviations/Terms"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\\abstractNumber.xsd\" -a \"C:\\MyAbbreviations.txt\"\n\nExample: 5 - Transform one XSD with custom JSON schema extension"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\\abstractNumber.xsd\" -e \".json\"\n\nExample: 6 - Transform one XSD with user provided Abbreviations/Terms and custom JSON schema extension"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\\abstractNumber.xsd\" -a \"C:\\MyAbbreviations.txt\" -e \".json\""
			+ "\n\nExample: 7 - Transform one XSD and the included/imported schemas recursively"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Patent\\Applicant.xsd\" -r"
			+ "\n\nExample: 8 - Transform all the XSD schemas from provided directory (the recursive flag cannot be used with directory)"
			+ "\tjava -jar Xsd2JsonSchema.jar -i \"C:\\Schema\\ST.96_V5_0\\Common\"\n";

	/**
	 * Holds the XSD paths already transformed in this run. transformXsdToJsonSchema and
	 * recursiveWriting both add to it, so a schema reached through several references is written
	 * only once.
	 */
	public static List<String> recursiveList = new ArrayList<>();

	/**
	 * Collects every reference map met during recursion, merged by putAll so a repeated key keeps
	 * its last path. The rearranging step reads it once recursion ends.
	 */
	private static Map<String, String> allXsds = new HashMap<>();

	public static void main(String[] args) throws Exception {
		InvokerMain mainObj = new InvokerMain();

		String currentFile = "";
		String inputXsd = null;
		// Stays the output root unless -o is given. Output file paths are later built by plain
		// string concatenation onto it.
		String outputFolder = FolderPaths.exportFolder;
		String apndxCFile = null;
		String jsonSchExt = ".json";
		boolean recursiveTransform = false;

		Options options = new Options();

		// -i is required, so a command line without it fails in parse and lands in the catch
		// below.
		Option iOpt = Option.builder("i").required().argName("Input XSD File/Folder")
				.desc("Input XSD file or folder for transformation)").hasArgs()
				.numberOfArgs(1)
				.valueSeparator(' ')
				.build();

		Option rOpt = Option.builder("r").required(false)
				.desc("Recursively transforms input file and its referenced (included/imported) XSDs (available only with single XSD file transformation)")
				.hasArg(false)
				.build();

		Option oOpt = Option.builder("o").required(false).argName("Output Folder")
				.desc("Output folder for transformed JSON Schema(s), default: User home directory (C:\\Users\\<user-id>\\jsonSchema)")
				.hasArgs()
				.numberOfArgs(1)
				.valueSeparator(' ')
				.build();

		Option aOpt = Option.builder("a").required(false).argName("Appendix-C file with path")
				.desc("Use user supplied Appendix-C known abbreviations file")
				.hasArgs()
				.numberOfArgs(1)
				.valueSeparator(' ')
				.build();
		
		Option eOpt = Option.builder("e").required(false).argName("Custom JSON Schema file extension")
				.desc("Custom JSON Schema file extension (default - \".json\")")
				.hasArgs()
				.numberOfArgs(1)
				.valueSeparator(' ')
				.build();

		Option hOpt = Option.builder("h").required(false).longOpt("help").desc("Command usage help").hasArg(false)
				.build();

		options.addOption(iOpt);
		options.addOption(rOpt);
		options.addOption(oOpt);
		options.addOption(aOpt);
		options.addOption(eOpt);
		options.addOption(hOpt);

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = null;
		try {
			// A parse error, such as a missing -i or an unknown option, prints help and returns
			// early. The completion message at the end of main is then never printed.
			cmd = parser.parse(options, args);
		} catch (ParseException parseException) {
			System.err.println("Invalid usage!!");
			printHelpMessage(options);
			return;
		}

		if (cmd.hasOption("h") || cmd.hasOption("help")) {
			printHelpMessage(options);
			return;
		} else if (args.length == 0) {
			printHelpMessage(options);
			return;
		} else {
			// Checks that each parsed option was registered. Any stray option ends the run with
			// the help text.
			for (Option option : cmd.getOptions()) {
				if (!options.hasOption(option.getOpt())) {
					System.err.println("Invalid usage!!");
					printHelpMessage(options);
					return;
				}
			}
			
			if (cmd.hasOption('i')) {
				inputXsd = cmd.getOptionValue("i");
				if (inputXsd == null) {
					System.err.println("Invalid usage!!");
					System.err.println("Missing input XSD file value");
					printHelpMessage(options);
					return;
				} else {
					File inputXsdFl = new File(inputXsd);
					// A path that does not exist ends main quietly, after printing the error only.
					if (!inputXsdFl.exists()) {
						System.err.println("Invalid usage!!");
						System.err.println("Cannot access ".concat(inputXsd));
						return;
					}
					// Only a file input is checked for the ".xsd" extension. A folder passes here,
					// and its contents are filtered in the transform loop.
					if (inputXsdFl.isFile()) {
						if (!inputXsd.toLowerCase().endsWith(".xsd") ) {
							System.err.println("Invalid usage!!");
							System.err.println("Invalid input file ".concat(inputXsd).concat("\nPlease provide valid XSD file."));
							return;
						} 
					}
				}
			}

			if (cmd.hasOption('r')) {
				// -r works only with a single file, so a folder given with -i is rejected here.
				inputXsd = cmd.getOptionValue("i");
				recursiveTransform = true;
				if (!new File(inputXsd).isFile()) {
					System.err.println("Invalid usage!!");
					System.err.println("Recursive transformation is available only for XSD file input value");
					return;
				}
			}

			if (cmd.hasOption("a")) {
				apndxCFile = cmd.getOptionValue("a", null);
				if (apndxCFile == null) {
					System.err.println("Invalid usage!!");
					System.err.println("Missing user supplied Appendix-C file");
					return;
				}
			}

			// load terms from user supplied or application defaults supplied abbreviations
			AppendixC apndx = null;
			if (apndxCFile != null)
				apndx = new AppendixC(new File(apndxCFile));
			else
				apndx = new AppendixC(null);
			// The term set is assigned before any transformation starts, so every later transform
			// and recursive call sees the same abbreviations.
			NamingUtils.KNOWN_TERMS = apndx.getKnownAbbreviations();

			if (cmd.hasOption("e")) {
				jsonSchExt = cmd.getOptionValue("e");
				if (jsonSchExt == null) {
					System.err.println("Invalid usage!!");
					System.err.println("Missing custom user preferred JSON schema extension value");
					return;
				}
			}

			// output folder option handling
			if (cmd.hasOption("o")) {
				outputFolder = cmd.getOptionValue("o");
				if (outputFolder == null) {
					System.err.println("Invalid usage!!");
					System.err.println("Missing output folder");
					return;
				} else
					if (!outputFolder.endsWith(File.separator))
						outputFolder = outputFolder.concat(File.separator);
			}
			
			try {
				List<String> xsdPaths = null;
				// A folder is walked through all its subfolders. A single file becomes a one-item
				// list.
				if (new File(inputXsd).isDirectory()) {
					xsdPaths = mainObj.findAllXsdsInsideFolder(inputXsd);
				} else {
					xsdPaths = new ArrayList<>();
					xsdPaths.add(inputXsd);
				}

				for (String path : xsdPaths) {
					// The check is case-insensitive and keeps paths ending in ".xsd", so it filters
					// the unfiltered folder listing.
					if (path.toLowerCase().endsWith(".xsd")) {
						currentFile = path;
						mainObj.transformXsdToJsonSchema(currentFile, jsonSchExt, recursiveTransform, outputFolder);
					}
				}
			} catch (IOException | URISyntaxException ex) {
				// An IOException or URISyntaxException stops the whole loop, so the files after
				// currentFile are not transformed, yet the completion message still prints.
				Logger.getLogger(InvokerMain.class.getName()).log(Level.SEVERE,
						"main()- An error was encountered while parsing xsd : " + currentFile, ex);
			}
		}
		System.out.println("XSD -> JSON Transformation completed!");
	}

	/**
	 * Prints the usage line, a header, each registered option and the USAGE_EXAMPLES footer
	 * through HelpFormatter.
	 */
	private static void printHelpMessage(Options options) {
		HelpFormatter formatter = new HelpFormatter();

		String usage = "java -jar Xsd2JsonSchema.jar [[option] <Argument>]";
		String header = "Available options - ";
		String footer = USAGE_EXAMPLES;
		formatter.printHelp(usage, header, options, footer);
	}

	public void transformXsdToJsonSchema(String selectedXsd, String jsonExt, boolean recursiveTransform, String outputFolder) throws IOException, URISyntaxException {
		// The path is recorded before referenced schemas are visited, so a reference back to this
		// file is skipped in recursiveWriting.
		recursiveList.add(selectedXsd);
		File xsdFile = new File(selectedXsd);

		// Call to JsonSchemaBuilderFactory to subject the XSD source
		JsonSchemaBuilderFactory jsonSchemaBuilderFactory = new JsonSchemaBuilderFactory(xsdFile, jsonExt);
		Map<String, Object> finalMap = jsonSchemaBuilderFactory.createJsonSchema();

		// subject it to suitable writer, in the following case, JsonWriter
		JsonSchemaWriterFactory writerFactory = new JsonSchemaWriterFactory();
		ObjectWriter writer = writerFactory.buildWriter();

		// output the results from writer to a JSON file
		File jsonFl = Paths.get(outputFolder + NamingUtils.getJsonFileNameFromXsdFileName(selectedXsd, jsonExt))
				.toFile();
		// The parent folders are created only when the target file is missing. An existing file is
		// simply overwritten by writeValue.
		if (!jsonFl.exists())
			jsonFl.getParentFile().mkdirs();
		writer.writeValue(jsonFl, finalMap);
		// Recursion and rearranging happen only with -r. The rearranging runs once, after the
		// whole reference tree is written, because it needs the complete allXsds map.
		if (recursiveTransform) {
			recursiveWriting(jsonSchemaBuilderFactory.getTypeRefAnnex(), jsonExt, outputFolder);
			rearrangeAllXSDsToCorrectFolderStructure(allXsds, jsonExt, outputFolder);
		}
	}

	/**
	 * recursively processes the XSDs and generates JSON Schemas
	 * 
	 * @param typeRefAnnex the referenced XSDs, keyed by reference, with their file paths as values
	 * @param jsonExt the JSON schema file extension
	 * @param outputFolder the folder the JSON schemas are written to
	 */
	public void recursiveWriting(Map<String, String> typeRefAnnex, String jsonExt, String outputFolder)
			throws IOException, URISyntaxException {
		Set<Map.Entry<String, String>> entrySet;

		// allXsds is filled before descending, so every level of the reference tree adds its
		// entries for the later rearranging.
		allXsds.putAll(typeRefAnnex);

		entrySet = typeRefAnnex.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			// A path already in recursiveList is skipped, and so is any path containing
			// "ExternalStandards". The list check is what ends recursion on cycles. For example,
			// if A imports B and B imports A, then A is already listed, B is written, and B's
			// reference back to A is skipped.
			if (!recursiveList.contains(entry.getValue()) && !entry.getValue().contains("ExternalStandards")) {
				File xsdFile = new File(entry.getValue());

				// Call to JsonSchemaBuilderFactory to subject the XSD source
				JsonSchemaBuilderFactory jsonSchemaBuilderFactory = new JsonSchemaBuilderFactory(xsdFile, jsonExt);
				// The path is added before the recursive call below, so deeper levels will not
				// process it again.
				recursiveList.add(entry.getValue());
				Map<String, Object> finalMap = jsonSchemaBuilderFactory.createJsonSchema();

				// subject it to suitable writer, in the following case, JsonWriter
				JsonSchemaWriterFactory writerFactory = new JsonSchemaWriterFactory();
				ObjectWriter writer = writerFactory.buildWriter();
				File jsonFl = Paths
						.get(outputFolder + NamingUtils.getJsonFileNameFromXsdFileName(entry.getValue(), jsonExt))
						.toFile();
				if (!jsonFl.exists())
					jsonFl.getParentFile().mkdirs();
				writer.writeValue(jsonFl, finalMap);

				// recursive call
				recursiveWriting(jsonSchemaBuilderFactory.getTypeRefAnnex(), jsonExt, outputFolder);
			}
		}
	}

	public void rearrangeAllXSDsToCorrectFolderStructure(Map<String, String> allXsds, String jsonExt,
			String outputFolder) throws IOException {
		// The common prefix of all collected paths, which is stripped from each path to give its
		// place relative to the output root.
		String commonPathForAllXsds = OrganizationUtils.calculateCommonPathForAllXSDs(allXsds);
		String[] tokens;
		String path;
		for (String xsdKey : allXsds.keySet()) {
			String xsd = allXsds.get(xsdKey);
			// Removing the shared prefix leaves a relative path, e.g. common "/Schema/" turns
			// "/Schema/Common/a.xsd" into "Common/a.xsd".
			xsd = xsd.replace(commonPathForAllXsds, "");
			// A path equal to the common prefix leaves an empty string. The break then ends the
			// whole loop, so any remaining entries are not moved.
			if ("".equals(xsd)) {
				break;
			}
			// Splits on the platform's separator. "Common/a.xsd" gives ["Common", "a.xsd"].
			tokens = xsd.split(File.separator.replace("\\", "\\\\"));
			// split takes a regex, so on Windows the backslash separator is doubled on the line
			// above. path starts at the output root and gains one folder for each non-file token.
			path = outputFolder;
			for (String token : tokens) {
				// Tokens without ".xsd" are folder names. They are appended one by one, each
				// folder is created, and a separator is added, giving outputFolder + "Common/".
				if (!token.contains(".xsd")) {
					path = path + token;
					if (!Files.exists(Paths.get(path))) {
						new File(path).mkdirs();
					}
					if (!path.endsWith(File.separator)) {
						path += File.separator;
					}
				}
			}
			// The source is the flat file written earlier directly under outputFolder. Any
			// failure, such as that file not existing, is only logged, and the loop goes on to the
			// next entry.
			try {
				// A file left in the folder by an earlier run is replaced.
				File jsonFl = new File(outputFolder + NamingUtils.getJsonFileNameFromXsdFileName(xsd, jsonExt));
				Files.move(jsonFl.toPath(), Paths.get(path, jsonFl.getName()), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception ex) {
				Logger.getLogger(InvokerMain.class.getName()).log(Level.SEVERE, ex.getMessage());
			}
		}
	}

	/**
	 * Returns every file path under the folder, descending into each subfolder depth-first. Paths
	 * are kept whatever their extension, and the caller keeps only the ".xsd" ones.
	 */
	public List<String> findAllXsdsInsideFolder(String folderPath) {
		List<String> results = new ArrayList<>();
		File[] files = new File(folderPath).listFiles();
		for (File file : files) {
			if (file.isFile()) {
				results.add(file.getPath());
			} else {
				results.addAll(findAllXsdsInsideFolder(file.getPath()));
			}
		}
		return results;
	}

}
