/*
 * Derives JSON-side names from XSD names: lower camel case steered by a shared list of known
 * terms, JSON file names from XSD paths, and the common leading part of two paths.
 * makeLowerCamelCase tries three term passes in order, each returning on a match, then lowercases
 * the first part from getNameParts.
 */
package org.dalritix.xsd2json.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NamingUtils {
	
	/**
	 * Shared by all callers and read in list order; the first matching term decides, so reordering
	 * it can change results, and while empty the term passes are skipped.
	 */
	public static List<String> KNOWN_TERMS = new ArrayList<String>();
	
	/**
	 * Keeps one parent folder, two when it is Document: a/b/Document/FooBar.xsd gives
	 * b/Document/fooBar plus ext, with the platform's separator. Paths with fewer than three
	 * segments get no folder and start with a separator.
	 */
	public static String getJsonFileNameFromXsdFileName(String xsd, String ext) {
		String parentFldr = "";
		String xsdFile = xsd;
		
		if(xsd.contains(File.separator)) {
			// String.split takes a regex, so a Windows backslash separator must be escaped first.
			String[] tokens = xsd.split(File.separator.replace("\\", "\\\\"));
			if(tokens.length>2) {
				if(tokens[tokens.length-2].equals("Document")) {
					parentFldr = tokens[tokens.length-3].concat(File.separator).concat(tokens[tokens.length-2]);
				} else {
					parentFldr = tokens[tokens.length-2];
				}
			} 
			xsdFile = tokens[tokens.length-1].replaceAll(".xsd","");
		} else {
			xsdFile = xsd.replaceAll(".xsd","");
		}
		return parentFldr.concat(File.separator).concat(makeLowerCamelCase(xsdFile)).concat(ext);
	}
	
	public static String makeLowerCamelCase(String name) {
		if(name==null||name.trim().length()==0) {
			return name;
		}
		// A lower-case first letter passes through untouched, so only names starting with an upper
		// case letter, digit or symbol are converted.
		if (Character.isLowerCase(name.charAt(0))) {
			return name;
		} else {
			String lccName = name;
			
			if (!Character.isLowerCase(name.charAt(0))) {
				
				if(!NamingUtils.KNOWN_TERMS.isEmpty()) {
					for (String term : NamingUtils.KNOWN_TERMS) {
						// Pass one: a camel-case term such as FooBar starting the name splits the
						// whole name into parts with the first lowercased, so FooBarBaz gives
						// fooBarBaz.
						if(NamingUtils.isCamelCase(term) && name.startsWith(term)) {
							List<String> nameParts = NamingUtils.getNameParts(name);
							lccName = "";
							for(String part:nameParts) {
								if(lccName == "") {
									lccName += part.toLowerCase();
									continue;
								}
								lccName += part;
							}
							return lccName;
						}
					}	
				}
				
				if(!NamingUtils.KNOWN_TERMS.isEmpty()) {
					for (String term : NamingUtils.KNOWN_TERMS) {
						if(term.length()<=1) {
							continue;
						} else {							
							// Pass two: two known terms of at least two letters back to back at
							// the start; only the first is lowercased. With terms ISO and XML,
							// ISOXMLCode gives isoXMLCode.
							if(name.startsWith(term)) {
								for(String subTerm : NamingUtils.KNOWN_TERMS) {
									if(subTerm.length()<=1) {
										continue;
									} else {
										if(name.substring(term.length()).startsWith(subTerm)) {
											lccName = term.toLowerCase().concat(name.substring(term.length()));
											return lccName;
										}
									}
								}
							}
						}
					}
				}
				
				List<String> nameParts = NamingUtils.getNameParts(name);
				if(!NamingUtils.KNOWN_TERMS.isEmpty()) {
					outerloop: for(String term : NamingUtils.KNOWN_TERMS) {
						String partOne = nameParts.get(0);
						// Pass three: a term and first part of up to three letters must match in
						// full ignoring case, longer ones need the part to start with the term; a
						// short term never matches a long part.
						if(term.length()<=3 && partOne.length()<=3) {
							if(term.equalsIgnoreCase(partOne)) {
								lccName = partOne.toLowerCase();
								break outerloop;
							}
						}
						else if(term.length()>3 && partOne.length()>3) {
								if(partOne.toLowerCase().startsWith(term.toLowerCase())) {
									lccName = term.toLowerCase().concat(partOne.substring(term.length()));
									break outerloop;
							}
						}
					}
				}
				// No term matched, so the first part is lowercased whole: with no terms, XMLFile
				// splits into XML and File and becomes xmlFile.
				if(lccName.equals(name)) {
					lccName = nameParts.get(0).toLowerCase();
				}
				for (int i=1;i<nameParts.size(); i++) {
					lccName += nameParts.get(i);
				}
			}
			return lccName;
		}
	}
	
	/**
	 * True for mixed-case text with a second upper case letter past index 1: FooBar is true, Foo
	 * and ABc are false.
	 */
	private static boolean isCamelCase(String text) {
		
		boolean isCCTxt = false;
		
		if(text!=null) {
			if(!text.equals(text.toLowerCase()) && !text.equals(text.toUpperCase())){
				int lastCTxtIndx = -1;
				for(int i=0; i<text.length();i++) {
					if(Character.isUpperCase(text.charAt(i))) {
						if(lastCTxtIndx==-1) {
							lastCTxtIndx++;
						} else if(i>(lastCTxtIndx+1)) {
							isCCTxt = true;
							break;
						}
					}
				}
			}
		}
		return isCCTxt;
	}

	/**
	 * Splits a name at case changes, keeping runs of capitals together: FooBar gives Foo and Bar,
	 * XMLFile gives XML and File, Party2Id gives Party2 and Id.
	 */
	private static List<String> getNameParts(String name) {
		
		List<String> parts = new ArrayList<String>();
		
		StringBuilder bfr = new StringBuilder();
		String versPart = null;
		char[] chars = name.toCharArray();
		
		// A suffix from the first _v, ignoring case, is cut off before splitting and added back as
		// the last part: Foo_V2 gives Foo and _V2.
		if(name.toLowerCase().contains("_v")) {
			versPart = name.substring(name.toLowerCase().indexOf("_v"));
			chars = name.substring(0,name.toLowerCase().indexOf("_v")).toCharArray();
		}
		
		bfr.append(chars[0]);
		for(int i=1; i<chars.length; i++) {
			if(Character.isLowerCase(chars[i])) {
				if((Character.isUpperCase(chars[i-1])&&(i+1<chars.length)&&Character.isUpperCase(chars[i+1])) ||
						(Character.isLowerCase(chars[i-1])&&(i+1<chars.length)&&Character.isUpperCase(chars[i+1])))  {
					bfr.append(chars[i]);
					if(bfr.toString().trim().length()>0) {
						parts.add(bfr.toString());
						bfr = new StringBuilder();
						continue;
					}
				}
			} else if(Character.isUpperCase(chars[i])) {
				if((Character.isLowerCase(chars[i-1])&&(i+1<chars.length)&&Character.isLowerCase(chars[i+1])) ||
					(Character.isUpperCase(chars[i-1])&&(i+1<chars.length)&&Character.isLowerCase(chars[i+1]))) {
					if(bfr.toString().trim().length()>0) {
						parts.add(bfr.toString());
						bfr = new StringBuilder();
						bfr.append(chars[i]);
						continue;
					}
				}
			} else if(Character.isDigit(chars[i])) {
				if(((i+1<chars.length)&&Character.isUpperCase(chars[i+1]))) {
					if(bfr.toString().trim().length()>0) {
						bfr.append(chars[i]);
						parts.add(bfr.toString());
						bfr = new StringBuilder();
						continue;
					}
				}
				
			} else {
				parts.clear();
				parts.add(name);
				bfr = null;
				
				break;
			}
			bfr.append(chars[i]);
		}
		
		if(bfr!=null && bfr.toString().trim().length()>0) {
			parts.add(bfr.toString());
			bfr = null;
		}
		
		if(versPart!=null) {
			parts.add(versPart);
		}
		
		return parts;
	}
	
	/**
	 * Longest common substring that starts both strings, that is their common prefix, so that
	 * /s/Patent/Fee.xsd and /s/Common/Amount.xsd give /s/ and not .xsd; an empty input gives "".
	 */
	public static String findCommonSubstring(String x, String y) {
		int m = x.length();
		int n = y.length();
		
		// lookup table stores solution to already computed 
		// subproblems, i.e. lookup[i][j] contains length 
		// of the longest common suffix of substrings 
		// x[0…i-1], y[0…j-1];
		
		int[][] lookup = new int[m + 1][n + 1];
		
		int maxLength = 0;
		int maxRow = 0;
		int maxColumn =0;
		
		for(int i =0; i<m; i++) {
			lookup[i][0] = 0;
		}
		
		for(int j =0; j<n; j++) {
			lookup[0][j] = 0;
		}

		for (int i = 1; i <= m; i++) {
			for (int j = 1; j <= n; j++) {
				// if current character of x and y matches, and so do all before it
				if (i == j && lookup[i - 1][j - 1] == i - 1 && x.charAt(i - 1) == y.charAt(j - 1)) {
					lookup[i][j] = lookup[i - 1][j - 1] + 1;
					
					if(maxLength<lookup[i][j]) {
						maxLength = lookup[i][j];
						maxRow=i;
						maxColumn=j;
					}
				} else {
					lookup[i][j] = 0;
				}
			}
		}

		// return longest common substring
		return fetchLCS(x, maxLength, maxRow, maxColumn);
	}
	
	private static String fetchLCS(String x, int maxLength, int maxRow, int maxColumn) {
		StringBuilder longestCommonSubstring = new StringBuilder(maxLength);
		while(maxLength>0) {
			longestCommonSubstring.append(x.charAt(maxRow-1));
			maxRow--;
			maxLength--;
		}
		
		return longestCommonSubstring.reverse().toString();
	}
}
