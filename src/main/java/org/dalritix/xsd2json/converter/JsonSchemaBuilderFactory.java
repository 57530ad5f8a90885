/*
 * Computes the schema-location annex for the source XSD once, in the constructor through
 * SchemaAnnexUtils, then creates a fresh JsonSchemaBuilder per createJsonSchema call sharing that
 * annex and the extension.
 */
package org.dalritix.xsd2json.converter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.dalritix.xsd2json.utils.annex.SchemaAnnexUtils;

public class JsonSchemaBuilderFactory {
    
    private File sourceXsdFile;
    private Map<String,String> typeRefAnnex;
    
    private String jsonSchemaExt;
    
    public JsonSchemaBuilderFactory(File sourceXsdFile,String jsonSchemaExt) throws IOException, URISyntaxException {
        
        this.sourceXsdFile = sourceXsdFile;
        this.jsonSchemaExt = jsonSchemaExt;
        
        //Get type annex for source xsd
        SchemaAnnexUtils annexUtils = new SchemaAnnexUtils(this.sourceXsdFile);
        this.typeRefAnnex = annexUtils.getSchemaLocationsMap();
    }
    
    /**
     * Each call returns a new builder, so no builder state such as the defs-only flag carries over
     * between calls.
     */
    private JsonSchemaBuilder create(File xsd) {
        
        return new JsonSchemaBuilder(xsd,this.typeRefAnnex,this.jsonSchemaExt);
    }
    
    public File getSourceXsdFile() {
        return sourceXsdFile;
    }
    
    public Map<String, Object> createJsonSchema() throws IOException {

        JsonSchemaBuilder schemaBuilder = create(sourceXsdFile);
        Map<String, Object> finalMap = schemaBuilder.createJsonSchema();

        return finalMap;
     }

     /**
      * Returns the stored map itself, not a copy, so changes made through it reach later builders.
      */
     public Map<String,String> getTypeRefAnnex() {
         return this.typeRefAnnex;
     }
}
