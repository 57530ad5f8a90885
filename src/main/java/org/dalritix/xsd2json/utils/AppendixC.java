/*
 * Holds abbreviations read line by line from a given file, or from the AppendixC.txt classpath
 * resource when the file is null, and answers exact membership queries.
 */
package org.dalritix.xsd2json.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppendixC {
	
	private List<String> knownAbbrv = new ArrayList<String>();
	
	public AppendixC(File appendixCFile) throws IOException {
		this.loadList(appendixCFile);
	}
	
	private void loadList(File appendixCFile) throws FileNotFoundException, IOException {
		InputStream stream = null;
		if (appendixCFile != null) {
			stream = new FileInputStream(appendixCFile);
		} else {
			stream = this.getClass().getClassLoader().getResourceAsStream("AppendixC.txt");
		}
		try (InputStreamReader reader = new InputStreamReader(stream); BufferedReader bufferedReader = new BufferedReader(reader)) {
	        
			knownAbbrv.clear();
	        
	        String entry = null;
	        // Each line is stored as is, blank lines included and untrimmed, so a trailing space
	        // stops a match.
	        while ((entry = bufferedReader.readLine()) != null) {
	        	knownAbbrv.add(entry);
	        }
	    }
	}
	
	public List<String> getKnownAbbreviations(){
		// Returns the internal list itself, so changes by callers affect later lookups.
		return this.knownAbbrv;
	}
	
	public boolean isKnownAbbreviation(String abrvTxt) {
		// Case-sensitive match against whole lines.
		return knownAbbrv.contains(abrvTxt);
	}
	
}
