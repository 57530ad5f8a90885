package org.dalritix.xsd2json.utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dalritix.xsd2json.constants.TypeConstants;

public class JsonTypeUtils {
	
	/**
	 * A name listed in typeRefAnnex always becomes a $ref, even if it is also primitive; only
	 * unlisted primitives are inlined.
	 */
	public static Map<String,Object> createRefFromXsd(Map<String,String> typeRefAnnex, String varType, File baseXsdFile, String jsonSchemaExt) {
		String typePath = typeRefAnnex.get(varType);
		Map<String,Object> typeMap = new LinkedHashMap<String,Object>();
		
		if ((typePath == null) && (JsonTypeUtils.primitiveVarType(varType) != null)){
			typeMap.putAll(JsonTypeUtils.primitiveVarType(varType));
		} else {
			String camelCase = NamingUtils.makeLowerCamelCase(varType);
			String jsonFilePath = JsonTypeUtils.createJsonFilePathFromXsdFilePath(baseXsdFile.getPath(), typePath);
			String transformedTypePath = "#/$defs/".concat(camelCase);
			if (!baseXsdFile.getPath().equals(typePath)) {
				transformedTypePath = jsonFilePath.concat(jsonSchemaExt).concat("#/$defs/").concat(camelCase);
			}
			typeMap.put("$ref", transformedTypePath);
		}
		return typeMap;
	}

	
	/**
	 * Relative path from the base file's folder to the type file, without .xsd and with the file
	 * name in lower camel case. Base /a/b/x.xsd and type /a/c/Y.xsd give ../c/y, and so do
	 * C:\a\b\x.xsd and C:\a\c\Y.xsd on Windows.
	 */
	public static String createJsonFilePathFromXsdFilePath(String baseXsdFilePath, String typeXsdFile){

		String commonSubstringBetween = NamingUtils.findCommonSubstring(baseXsdFilePath, typeXsdFile);
		String splitter = File.separator.replace("\\", "\\\\");
		// Cuts back to the last separator so only whole folders count: /ab/x and /ac/y share /a,
		// trimmed to /.
		if(!commonSubstringBetween.endsWith(File.separator)) {
			String[] words = commonSubstringBetween.split(splitter);
			String lastWordAfterLastSlash = words[words.length-1];
			int indexOfLastWord = commonSubstringBetween.lastIndexOf(lastWordAfterLastSlash);
			commonSubstringBetween = commonSubstringBetween.substring(0, indexOfLastWord);
		}
		
		String baseXsdstrippedFromParent = baseXsdFilePath.replace(commonSubstringBetween, "");
		// One "../" per separator left in the base path; the separator is regex-escaped for
		// replaceAll.
		int numOfSeperator = baseXsdstrippedFromParent.length() - baseXsdstrippedFromParent.replaceAll(splitter, "").length();
		String returnString = typeXsdFile.replace(commonSubstringBetween, "");
		returnString = returnString.replace("\\", "/");
		for(int i=0; i<numOfSeperator; i++) {
			returnString = "../"+returnString;
		}
		
		if(returnString.startsWith("/")) {
			returnString = returnString.substring(1);
		}
		returnString = returnString.replace(".xsd", "");
		String [] folders = returnString.split("/");
		String lastFile = folders[folders.length-1];
		String lastFileCamel = NamingUtils.makeLowerCamelCase(("".equals(lastFile)?"baseXsdFile.getName()":lastFile));

		// Only the file name, which ends the path, is camel-cased; folders keep their names.
		return returnString.substring(0, returnString.length() - lastFile.length()).concat(lastFileCamel);
	}
	
	public static Map<String,Object> primitiveVarType(String varType){
		return TypeConstants.primitiveTypeMap.get(varType);
	}

}
