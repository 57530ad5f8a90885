/*
 * Gathers XSD files into the application's root folder, removes them again, and computes a shared
 * leading path for a map of XSD paths.
 */
package org.dalritix.xsd2json.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dalritix.xsd2json.main.InvokerMain;

public class OrganizationUtils {
	
	public static void copyFileToFolder(File fileEntry, File folder) throws IOException {
		FileUtils.copyFileToDirectory(fileEntry, folder);
	}
	
	public static void copyXsdsToRootFolder(File folderName) throws IOException {

		File rootFolder = getAppRootFolder();

		// Recurses into subfolders and copies every file whose name contains xsd,
		// case-sensitively, into one flat root folder.
		for (final File fileEntry : folderName.listFiles()) {
		    if (fileEntry.isDirectory()) {
		    	copyXsdsToRootFolder(fileEntry);
		    } else if(fileEntry.getName().contains("xsd")){
		    	copyFileToFolder(fileEntry, rootFolder);
		    }
		}
	}
	
	public static File getAppRootFolder() {
		// Root is where InvokerMain's classes were loaded from, with /target/classes removed, so a
		// run from build output resolves to the project folder.
		return new File(FileUtils.toFile(InvokerMain.class.getProtectionDomain().getCodeSource().getLocation()).getPath().replace("/target/classes", ""));
	}
	
	public static void clearXSDsFromRootFolder() throws IOException {
		File rootFolder = getAppRootFolder();
		for (final File fileEntry : rootFolder.listFiles()) {
			// Only the root's direct entries are checked, and this match ignores case, unlike the
			// copy step.
			if(fileEntry.getName().toLowerCase().contains("xsd")) {
				FileUtils.delete(fileEntry);
			}
		}
	}
	
	/**
	 * Folds pairwise common prefixes in map order, so the result may end inside a name; an empty
	 * map gives "".
	 */
	public static String calculateCommonPathForAllXSDs(Map<String, String> allXsds) {
		String commonPathForAllXsds = "";
		for(String xsd : allXsds.keySet()) {
			if("".equals(commonPathForAllXsds)) {
				commonPathForAllXsds = allXsds.get(xsd);
			} else {
				commonPathForAllXsds = NamingUtils.findCommonSubstring(commonPathForAllXsds, allXsds.get(xsd));
			}
		}
		
		return commonPathForAllXsds;
	}
}
