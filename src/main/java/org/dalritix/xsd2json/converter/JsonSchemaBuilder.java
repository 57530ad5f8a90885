/*
 * Parses one XSD with Apache XmlSchema and merges the JSON Schema fragments produced for its
 * top-level elements, attributes, named simple and complex types and groups into a single draft
 * 2020-12 root map. createJsonSchema reads the file, records the schema version, decides the
 * defs-only mode, and runs one type-specific builder per global component, each receiving that
 * mode, the file, the type-reference annex, the extension and the version.
 * createFinalMapFromAllElements then folds their properties, required names and $defs into the
 * root, or only their $defs in defs-only mode.
 */
package org.dalritix.xsd2json.converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAnnotationItem;
import org.apache.ws.commons.schema.XmlSchemaAppInfo;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.dalritix.xsd2json.schema.builders.types.AttributeJsonSchemaBuilder;
import org.dalritix.xsd2json.schema.builders.types.ComplexTypeJsonSchemaBuilder;
import org.dalritix.xsd2json.schema.builders.types.ElementJsonSchemaBuilder;
import org.dalritix.xsd2json.schema.builders.types.GroupTypeJsonSchemaBuilder;
import org.dalritix.xsd2json.schema.builders.types.SimpleTypeJsonSchemaBuilder;
import org.dalritix.xsd2json.utils.NamingUtils;

public class JsonSchemaBuilder {

    /**
     * These fields are handed unchanged to every component builder; versionTxt is filled only by
     * createJsonSchema.
     */
    private File xsdFile;
    private Map<String,String> typeRefAnnex;
    private String jsonSchemaExt; 
    private String versionTxt;

    /**
     * Set true by createJsonSchema when the schema declares types but no global elements or
     * attributes; it decides both the builders' mode and the shape of the merged root.
     */
    private boolean createDefsOnlyEntry;

    public JsonSchemaBuilder(File xsd, Map<String,String> typeRefAnnex, String jsonSchemaExt) {
        this.xsdFile = xsd;
        this.typeRefAnnex = typeRefAnnex;
        this.jsonSchemaExt = jsonSchemaExt;
        this.createDefsOnlyEntry = false;
    }

    public Map<String,Object> createJsonSchema() throws IOException {

        InputStream is = new FileInputStream(xsdFile);

        XmlSchemaCollection schemaCol = new XmlSchemaCollection();
        
        // Setting the base URI to the XSD's folder lets relative schemaLocation paths in includes
        // and imports resolve against it.
        schemaCol.setBaseUri(xsdFile.getParent());

        XmlSchema schema = schemaCol.read(new StreamSource(is));
        
        // Captured before any builder is made, since each builder receives it in its constructor.
        versionTxt = schema.getVersion();
        
        // Collects fragments in the order elements, attributes, types, groups; that order decides
        // which fragment wins when the merge meets the same key twice.
        List<Map<String, Object>> jsonSchemaList = new ArrayList<>();

        // A schema with only type definitions is emitted as a pure $defs document
        if ((schema.getElements() == null || schema.getElements().isEmpty())
                && (schema.getAttributes() == null || schema.getAttributes().isEmpty())
                && (schema.getSchemaTypes() != null && !schema.getSchemaTypes().entrySet().isEmpty())) {
            // For example, a file with only xs:complexType definitions sets this, while one global
            // xs:element keeps it false.
            createDefsOnlyEntry = true;
        }

        if (schema.getElements() != null && schema.getElements().size() > 0) {
            // Tracks the first element in map iteration order, the only one that receives the
            // schema-level annotation.
            XmlSchemaElement frstElmnt = null;

            for (Map.Entry<QName, XmlSchemaElement> entry : schema.getElements().entrySet()) {

                ElementJsonSchemaBuilder elementBuilder = null;
                if (frstElmnt == null) {
                    frstElmnt = entry.getValue();
                    XmlSchemaAnnotation schmAntns = schema.getAnnotation();
                    if (schmAntns != null) {
                        // Attach the schema-level appinfo to the first element
                        for (XmlSchemaAnnotationItem schmAntn : schmAntns.getItems()) {
                            if (schmAntn instanceof XmlSchemaAppInfo) {
                                // Mutates the parsed element's annotation, made first when it has
                                // none. Only the first appinfo item is added, because of the break.
                                if (frstElmnt.getAnnotation() == null) {
                                    frstElmnt.setAnnotation(new XmlSchemaAnnotation());
                                }
                                // The appinfo is added to the element before its builder is
                                // created, so the builder sees it as the element's own annotation.
                                frstElmnt.getAnnotation().getItems().add(schmAntn);
                                elementBuilder = new ElementJsonSchemaBuilder(entry.getValue(),
                                        false, 0, 
                                        false, this.createDefsOnlyEntry, this.xsdFile, this.typeRefAnnex,
                                        this.jsonSchemaExt,this.versionTxt);
                                break;
                            }
                        }
                    }
                } else {
                    // Every element after the first gets a plain builder with the same arguments.
                    elementBuilder = new ElementJsonSchemaBuilder(entry.getValue(),
                            false, 0, 
                            false, this.createDefsOnlyEntry, this.xsdFile, this.typeRefAnnex, 
                            this.jsonSchemaExt,this.versionTxt);
                }
                // Covers the first element when the schema has no annotation or no appinfo item,
                // so every element gets exactly one builder.
                if (elementBuilder == null) {
                    elementBuilder = new ElementJsonSchemaBuilder(entry.getValue(),
                            false, 0, 
                            false, this.createDefsOnlyEntry, this.xsdFile, this.typeRefAnnex,
                            this.jsonSchemaExt,this.versionTxt);
                }
                jsonSchemaList.add(elementBuilder.createJsonSchema());
            }
        }
        
        if (schema.getAttributes() != null && schema.getAttributes().size() > 0) {

            for (Map.Entry<QName, XmlSchemaAttribute> entry : schema.getAttributes().entrySet()) {

                AttributeJsonSchemaBuilder attributeBuilder = new AttributeJsonSchemaBuilder(entry.getValue(),
                        this.xsdFile, 1L, 
                        this.createDefsOnlyEntry, this.typeRefAnnex, this.jsonSchemaExt,this.versionTxt);
                jsonSchemaList.add(attributeBuilder.createJsonSchema());
            }
        }
        
        if (schema.getSchemaTypes() != null && schema.getSchemaTypes().entrySet().size() > 0) {
            
            for (Map.Entry<QName, XmlSchemaType> entry : schema.getSchemaTypes().entrySet()) {
                
                // A type is handled by one of the two branches below according to its runtime
                // class; a type that is neither adds nothing.
                if (entry.getValue() instanceof XmlSchemaSimpleType) {
                    SimpleTypeJsonSchemaBuilder simpleTypeBuilder = new SimpleTypeJsonSchemaBuilder((XmlSchemaSimpleType)entry.getValue(),
                            1L, this.createDefsOnlyEntry, this.xsdFile, this.typeRefAnnex, this.jsonSchemaExt,this.versionTxt);
                    jsonSchemaList.add(simpleTypeBuilder.createJsonSchema());
                }

                if (entry.getValue() instanceof XmlSchemaComplexType) {
                    XmlSchemaComplexType compTyp = (XmlSchemaComplexType)entry.getValue();
                    
                    ComplexTypeJsonSchemaBuilder complexTypeBuilder = new ComplexTypeJsonSchemaBuilder(compTyp,compTyp.getName(),
                            1L, this.createDefsOnlyEntry, this.xsdFile, this.typeRefAnnex, this.jsonSchemaExt,this.versionTxt);
                    jsonSchemaList.add(complexTypeBuilder.createJsonSchema());
                }
            }
        }
        
        if (schema.getGroups() != null && schema.getGroups().entrySet().size() > 0) {
            
            for (Map.Entry<QName, XmlSchemaGroup> entry : schema.getGroups().entrySet()) {
                
                if (entry.getValue() instanceof XmlSchemaGroup) {
                    // The group's own particle supplies the occurrence bound passed to the
                    // builder.
                    GroupTypeJsonSchemaBuilder groupTypeBuilder = new GroupTypeJsonSchemaBuilder(entry.getValue(),
                            entry.getValue().getParticle().getMaxOccurs(), this.createDefsOnlyEntry,
                            this.xsdFile, this.typeRefAnnex, this.jsonSchemaExt,this.versionTxt);
                    jsonSchemaList.add(groupTypeBuilder.createJsonSchema());
                }
            }
        }
        
        return createFinalMapFromAllElements(jsonSchemaList);
    }

    private Map<String, Object> createFinalMapFromAllElements(List<Map<String, Object>> jsonSchemaList) {
        Map<String, Object> jsonSchemaMap = new LinkedHashMap<>();
        // $id is the file name cut at the last .xsd, matched case-insensitively, passed to
        // NamingUtils.makeLowerCamelCase, then suffixed with jsonSchemaExt; for Address.XSD the
        // cut leaves Address. A name without .xsd makes lastIndexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        jsonSchemaMap.put("$id", NamingUtils.makeLowerCamelCase(xsdFile.getName().substring(0, xsdFile.getName().toLowerCase().lastIndexOf(".xsd"))).concat(jsonSchemaExt));
        jsonSchemaMap.put("$schema", "https://json-schema.org/draft/2020-12/schema");
        jsonSchemaMap.put("type", "object");
        jsonSchemaMap.put("additionalProperties", false);
        jsonSchemaMap.put("properties", new LinkedHashMap<String, Object>());
        jsonSchemaMap.put("required", new ArrayList<String>());
        jsonSchemaMap.put("$defs", new LinkedHashMap<String, Object>());

        for (Map<String, Object> individualMap : jsonSchemaList) {
            
            // In defs-only mode the root loses type, additionalProperties, properties and
            // required, so the output holds $id, $schema and $defs only; with an empty list the
            // loop never runs and these keys remain.
            if (createDefsOnlyEntry) {
     
                jsonSchemaMap.remove("type");
                jsonSchemaMap.remove("additionalProperties");
                jsonSchemaMap.remove("properties");
                jsonSchemaMap.remove("required");
     
                ((Map<String, Object>) jsonSchemaMap.get("$defs")).putAll(((Map<String, Object>) individualMap.get("$defs")));
            } else {
     
                // Each non-defs fragment must supply properties and $defs maps, or the calls below
                // fail with a NullPointerException.
                Map<String,Object> indvProps = ((Map<String,Object>)individualMap.get("properties"));
                // primitiveType is a flag stored among the properties; when true and it sits
                // beside exactly one real property, the root type keyword is dropped, and in every
                // case the flag is removed before merging.
                if(indvProps.containsKey("primitiveType")) {
                    if((boolean)indvProps.get("primitiveType") && indvProps.size() == 2) {
                        // The removal lasts for the rest of the loop, so later fragments cannot
                        // restore type.
                        jsonSchemaMap.remove("type");
                    }
                    indvProps.remove("primitiveType");
                }
     
                ((Map<String,Object>)jsonSchemaMap.get("properties")).putAll(indvProps);
     
     
                // Required names are appended in first-seen order and a name already present is
                // skipped, e.g. [a,b] then [b,c] gives [a,b,c].
                if (individualMap.get("required") != null && (((List<String>)individualMap.get("required")).size()>0)) {
               for (String reqName : ((List<String>)individualMap.get("required"))) {
                   if (!((List<String>)jsonSchemaMap.get("required")).contains(reqName)) {
                       ((List<String>)jsonSchemaMap.get("required")).add(reqName);
                   }
               }
                }
     
                ((Map<String,Object>)jsonSchemaMap.get("$defs")).putAll(((Map<String,Object>)individualMap.get("$defs")));
            }
        
        }

        return jsonSchemaMap;
    }

    public File getXsdFile() {
        return xsdFile;
    }

    /**
     * Changes the file read, and the $id derived from it, on the next createJsonSchema call.
     */
    public void setXsdFile(File xsdFile) {
        this.xsdFile = xsdFile;
    }

}
