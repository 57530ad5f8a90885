/*
 * Resolves a base directory, preferring the user.home system property and falling back to the
 * directory holding a newly created temporary file, then fixes folder locations beneath it. Every
 * static field calls getUserHome during class initialization, so on the fallback path one temp
 * file is created per field.
 */
package org.dalritix.xsd2json.constants;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FolderPaths {

    /**
     * Returns null only when user.home is unset and the temp file cannot be created.
     */
    public static String getUserHome() {
        String usrHome = System.getProperty("user.home");
        if (usrHome == null) {
            try {
                // createTempFile writes an empty file to disk; only its parent directory, the
                // platform temp folder, is kept.
                usrHome = File.createTempFile("xml2json", "conv").getParentFile().getAbsolutePath();
            } catch (IOException ex) {
                // The exception is logged and swallowed, so the method then returns null.
                Logger.getLogger(FolderPaths.class.getName()).log(Level.SEVERE, "FolderPaths-Static", ex);
            }
        }
        return usrHome;
    }

    /**
     * The child starts with a separator and File joins it under the home, so a home of /home/u
     * gives /home/u/organizeXsds/withElements.
     */
    public static final File elementsFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("withElements")));
    public static final File complexTypeFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("complexTypes")));
    public static final File simpleTypeFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("simpleTypes")));
    public static final File attributesFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("attributes")));

    /**
     * These four folders nest one level deeper, inside the complexTypes folder.
     */
    public static final File simpleTypeExtensionFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("complexTypes").concat(File.separator).concat("simple-type-extension")));
    public static final File complexTypeExtensionFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("complexTypes").concat(File.separator).concat("complex-type-extension")));
    public static final File sequenceTypeFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("complexTypes").concat(File.separator).concat("sequence")));
    public static final File choiceTypeFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("complexTypes").concat(File.separator).concat("choice")));

    public static final File simpleTypeRestrictionFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("simpleTypes").concat(File.separator).concat("restriction")));
    public static final File simpleTypeUnionFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("simpleTypes").concat(File.separator).concat("union")));
    public static final File simpleTypeListFolder = new File(getUserHome(), (File.separator.concat("organizeXsds").concat(File.separator).concat("simpleTypes").concat(File.separator).concat("list")));

    /**
     * A String ending in a separator rather than a File, and not final, so it can be reassigned at
     * run time.
     */
    public static String exportFolder = getUserHome().concat(File.separator).concat("jsonSchema").concat(File.separator);

    public static final String readFolder = "ST96XMLSchema_V4_0\\ST96XMLSchema_V4_0\\Common";
}
