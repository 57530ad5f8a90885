/*
 * Builds the JSON Schema fragments for one XML Schema element. The constructor resolves the
 * element's type to either a `$ref` or an inline primitive type map. The `$ref` points to a local
 * `$defs` entry or to another generated schema file. The constructor also folds documentation and
 * appinfo annotations into one description and records whether the element is required.
 * `getDefinitions` and `createDefinitionsMap` produce the `$defs` entry, while `getProperties` and
 * `getPropertiesMap` produce the entry a parent puts under "properties". Both wrap the value in an
 * array when maxOccurs exceeds one and add enum values. All builders read the fields set in the
 * constructor, and the setters can change those fields before the maps are built.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAnnotationItem;
import org.apache.ws.commons.schema.XmlSchemaAppInfo;
import org.apache.ws.commons.schema.XmlSchemaDocumentation;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.dalritix.xsd2json.utils.JsonTypeUtils;
import org.dalritix.xsd2json.utils.NamingUtils;
import org.dalritix.xsd2json.utils.XmlUtil;

/**
 * The protected builders `createDefinitionsMap`, `getPropertiesMap`, `getAllRequiredList` and
 * `getPropertyForDefinition` can be overridden by subclasses, and `getDefinitions` and
 * `getPropertyForDefinition` call through them.
 */
public class BaseJsonElement {
    
    /**
     * XMLSchema name attribute value.
     */
    protected String name;
    
    /**
     * In case this reference to a top level uniquely named XMLSchema element, it holds the name for localization of JSON Schema generation
     * taking into account the elements can get different shema type for XSD scope (imported/redefined/included) XSD name space still being the same.
     */
    protected String schemaTypeName;
    
    /**
     * Only the full constructor can set this to true; the three shorter constructors always pass
     * false.
     */
    protected boolean choiceElement;

    /**
     * Json attribute: type
     */
    protected Map<String, Object> type;
    /**
     * True if the schema type is primitive type like string; anyType is not considered as primitive type.
     */
    protected boolean isPrimitivType = false;

    /**
     * Json attribute: description
     */
    protected String description;

    /**
     * Json attribute: $ref
     */
    protected String ref;
    
    /**
     * Json attribute: list of required elements.
     */
    protected List<String> requiredList;

    /**
     * Json attribute: $ref ... or for several elements
     * "type" : "array",
         "items" : [
            {
                "$ref" : "#/$defs/samplingAttributesType"
            },
            {
                "$ref" : "#/$defs/samplingAttributesType"
            },...
            maxItems : ..,
            minItems :..
            ]
     */
    protected long maxOccurs;
    protected long minOccurs;
    /**
     * When this element allows at most one occurrence but its parent allows more, the constructor
     * copies the parent's value into maxOccurs.
     */
    protected long parentMaxOccurs;

    /**
     * Enum values arrive as strings and are converted to integers or booleans when the element's
     * type allows it.
     */
    protected List<String> enumList;

    /**
     * Emitted as the "const" keyword of the definition when not null.
     */
    protected Object fixedValue;
    /**
     * Used for case when there are two schema types with the same name, which are defined in different physical files.
     * If set to true, ignore any creating definitions for the elements and use $ref without file path to creation place.
     * Example: ChemicalStructureTemplate
     */
    protected boolean createDefsOnlyEntry;
    
    /**
     * Counter for multiple choice sequences within one complex type, the value is used to generate final json structure withing "properties" section recursively until no such
     * element found
     * e.g. complexType CriterionType2
        <xs:sequence>
            <xs:choice>
              <xs:element ref="atomCount"/>
            </xs:choice>
            <xs:choice>
              <xs:element ref="numericRange2"/>
            </xs:choice>
            <xs:choice>
              <xs:element ref="namedExpression"/>
            </xs:choice>
        </xs:sequence>
     */
    protected int multipleChoicCntr;
    
    /**
     * Used for correct $ref creation
     */
    protected String baseFilePath;
    
    /**
     * Used for correct $ref creation
     */
    protected String jsonSchemaExt;

    /**
     * When true, the element is kept out of requiredList even if minOccurs is one or more.
     */
    protected boolean excludeInRequired;
    
    /**
     * Version info added to the generated descriptions.
     */
    protected String versionTxt;
    
    /**
     * Delegates with choiceElement false, multipleChoicCntr -1 and excludeInRequired false. A
     * counter of -1 never satisfies the numbered-choice test in getDefinitions, which needs a
     * positive counter.
     */
    public BaseJsonElement(String name, String schemaTypeName, long minOccurs, long maxOccurs,
            long parentMaxOccurs, Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations, List<String> enumList,
            Object fixedValue, boolean createDefsOnlyEntry, String baseFilePath, String jsonSchemaExt, String versionTxt) {
        this(name, schemaTypeName, false, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, enumList, fixedValue, createDefsOnlyEntry,
                -1, false, baseFilePath, jsonSchemaExt, versionTxt);
    }
    
    /**
     * Same as the first constructor, but it takes the counter that getDefinitions matches against
     * a name suffix such as "Choice2".
     */
    public BaseJsonElement(String name, String schemaTypeName, long minOccurs, long maxOccurs,
            long parentMaxOccurs, Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations, List<String> enumList,
            Object fixedValue, boolean createDefsOnlyEntry, int multipleChoicCntr, String baseFilePath, String jsonSchemaExt, String versionTxt) {
        this(name, schemaTypeName, false, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, enumList, fixedValue, createDefsOnlyEntry,
                multipleChoicCntr, false, baseFilePath, jsonSchemaExt, versionTxt);
    }
    
    public BaseJsonElement(String name, String schemaTypeName, long minOccurs, long maxOccurs,
            long parentMaxOccurs, Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations, List<String> enumList,
            Object fixedValue, boolean createDefsOnlyEntry, int multipleChoicCntr, boolean excludeInRequired, String baseFilePath, String jsonSchemaExt, String versionTxt) {
        this(name, schemaTypeName, false, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, enumList, fixedValue, createDefsOnlyEntry,
                multipleChoicCntr, excludeInRequired, baseFilePath, jsonSchemaExt, versionTxt);
    }

    /**
     * typeRefAnnex must not be null because it is always queried. baseFilePath must not be null
     * when the type is found there and is not primitive. versionTxt must not be null when
     * documentation annotations exist, since String.concat throws on a null argument.
     */
    public BaseJsonElement(final String name, final String schemaTypeName, final boolean isChoiceElement, final long minOccurs, 
            final long maxOccurs, final long parentMaxOccurs, final Map<String, String> typeRefAnnex, final XmlSchemaAnnotation annotations, final List<String> enumList,
            final Object fixedValue, final boolean createDefsOnlyEntry, int multipleChoicCntr, boolean excludeInRequired, final String baseFilePath,
            final String jsonSchemaExt, final String versionTxt) {

        this.name = name;
        this.schemaTypeName = schemaTypeName;
        this.choiceElement = isChoiceElement;
        this.maxOccurs = maxOccurs;
        this.minOccurs = minOccurs;
        this.parentMaxOccurs =  parentMaxOccurs;
        this.enumList = enumList;
        this.fixedValue = fixedValue;
        this.createDefsOnlyEntry = createDefsOnlyEntry;
        this.multipleChoicCntr = multipleChoicCntr;
        this.versionTxt = versionTxt;

        //element has no maxCount specified, but the parent has
        if (this.maxOccurs <= 1 && parentMaxOccurs > 1) {
            this.maxOccurs = parentMaxOccurs;
        }
        
        // typeRefAnnex maps a schema type name to the XSD file path that defines it; a null result
        // means the type is not listed there.
        String typePath = typeRefAnnex.get(schemaTypeName);

        // Handle the case where type definition comes from a different file than the one from which this object is created,
        // in that case add the file path reference instead of a local $defs entry
        if (typePath != null && JsonTypeUtils.primitiveVarType(schemaTypeName) == null) {
            String nameInLowerCamel = NamingUtils.makeLowerCamelCase(schemaTypeName);
            String jsonFilePath = JsonTypeUtils.createJsonFilePathFromXsdFilePath(baseFilePath, typePath);
            String transformedTypePath = "#/$defs/".concat(nameInLowerCamel);
            // For a type in the same file, the reference is local, "#/$defs/" plus the lower-camel
            // type name. Otherwise it is the derived JSON file path, then jsonSchemaExt, then that
            // same fragment.
            if (!baseFilePath.equals(typePath)) {
                transformedTypePath = jsonFilePath.concat(jsonSchemaExt).concat("#/$defs/").concat(nameInLowerCamel);
            }
            this.ref = transformedTypePath;
        }
        else {
            this.type = new LinkedHashMap<>();
            Map<String, Object> prim = JsonTypeUtils.primitiveVarType(schemaTypeName);
            // Test if type is primitive
            if (prim != null) {
                this.type.putAll(prim);
                // A primitive mapping that carries an "anyType" key is kept inline but does not
                // count as primitive.
                if (!this.type.containsKey("anyType")) {
                    this.isPrimitivType = true;
                }
                // ref is always still null on this path. A known primitive element therefore also
                // gets a local `$defs` reference named after the element, not its type, and
                // getPropertiesMap uses that reference.
                if (this.ref == null) {
                    this.ref = "#/$defs/".concat(NamingUtils.makeLowerCamelCase(name));
                }
            }
            // unknown schema type, fall back to string
            else {
                // An unknown type falls back to the string mapping with ref left null, so
                // getPropertiesMap inlines the type instead of referencing `$defs`.
                this.type.putAll(JsonTypeUtils.primitiveVarType("string"));
                this.isPrimitivType = true;
            }
        }

        if (annotations != null) {

            for (XmlSchemaAnnotationItem annotation : annotations.getItems()) {
                if (annotation instanceof XmlSchemaDocumentation) {
                    List<Node> doclist = XmlUtil.asList(((XmlSchemaDocumentation) annotation).getMarkup());
                    // Each documentation node is placed before the text gathered so far. Example:
                    // nodes "A" then "B" give "Description: B; Version: v; Description: A;
                    // Version: v".
                    for (Node documentation : doclist) {
                        // Concatenate descriptions from different annotations
                        String currDesc = "";
                        if (description != null) {
                            currDesc = "; ".concat(this.description);
                            description = null;
                        }

                        description = "Description: ".concat(documentation.getTextContent()).concat("; Version: ")
                                .concat(this.versionTxt).concat(currDesc);
                    }
                }

                if (annotation instanceof XmlSchemaAppInfo) {
                    XmlSchemaAppInfo appInfoAntn = ((XmlSchemaAppInfo) annotation);

                    NodeList nodeList = appInfoAntn.getMarkup();

                    if (nodeList != null) {
                        for (Node documentation : XmlUtil.asList(nodeList)) {
                            String lclNm = documentation.getLocalName();
                            String txtCntnt = documentation.getTextContent();

                            // Text that reduces to nothing after trimming is treated as absent.
                            boolean emptyStr = txtCntnt.replace("\\t", "").replace("\\n", "").replace("\\r", "").trim().length() == 0;
                            if (emptyStr) {
                                txtCntnt = null;
                            }

                            // Named appinfo child nodes are added as "localName: text", after "; "
                            // when there is a description already; an empty one adds its name alone.
                            if (lclNm != null) {
                                description = (description == null ? "" : description.concat("; ")).concat(lclNm).concat(": ")
                                        .concat(emptyStr ? "" : txtCntnt);
                            }
                            else if (txtCntnt != null) {
                                // Unnamed appinfo text is appended after "; ", or starts the
                                // description when none exists yet.
                                if (description == null) {
                                    description = "";
                                }
                                else {
                                    description += "; ";
                                }
                                description += txtCntnt;
                            }
                        }
                    }
                    else {
                        // Appinfo without markup falls back to its meta-info map. The description
                        // is seeded with the version only when it is still empty, and each entry
                        // is then appended as "; key: value".
                        if (description == null) {
                            description = "Version: ".concat(versionTxt);
                        }

                        Map<Object, Object> metaMap = appInfoAntn.getMetaInfoMap();
                        for (Map.Entry<Object, Object> mapEntr : metaMap.entrySet()) {
                            description += "; ".concat(mapEntr.getKey().toString()).concat(": ").concat(mapEntr.getValue().toString());
                        }

                    }
                }
            }
        }

        // The required check uses the minOccurs parameter; the parent adjustment above only ever
        // changes maxOccurs. An optional or excluded element leaves an empty list, not null.
        this.excludeInRequired = excludeInRequired;
        this.requiredList = new ArrayList<>();
        if (minOccurs >= 1 && !excludeInRequired) {
            this.requiredList.add(getLowerCamelCaseName());
        }

        // These are stored last, but the reference building above already used the parameters
        // directly.
        this.baseFilePath = baseFilePath;
        this.jsonSchemaExt = jsonSchemaExt;
    }

    /**
     * The name is converted on every call, so after setName all keys produced by the builders
     * change too.
     */
    public String getLowerCamelCaseName() {
        return NamingUtils.makeLowerCamelCase(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrimitivType() {
        return this.isPrimitivType;
    }

    public Map<String, Object> getType() {
        return type;
    }

    public String getSchemaTypeName() {
        return schemaTypeName;
    }

    public void setSchemaTypeName(String schemaTypeName) {
        this.schemaTypeName = schemaTypeName;
    }

    public void setType(Map<String, Object> type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }
    public String getRef() {
        return ref;
    }
    
    /**
     * With createDefsOnlyEntry set, the stored ref is used as it is; it may be file-qualified or
     * null. Otherwise the reference is always the local `$defs` entry named after the element.
     */
    private String getPropertiesRef() {
    	return this.isCreateDefsOnlyEntry() ? this.ref : "#/$defs/".concat(NamingUtils.makeLowerCamelCase(name));
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public List<String> getRequiredList() {
        return requiredList;
    }

    public void setRequiredList(List<String> requiredList) {
        this.requiredList = requiredList;
    }

    public Object getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(Object fixedValue) {
        this.fixedValue = fixedValue;
    }

    public boolean isCreateDefsOnlyEntry() {
        return createDefsOnlyEntry;
    }

    public void setCreateDefsOnlyEntry(boolean createDefsOnlyEntry) {
        this.createDefsOnlyEntry = createDefsOnlyEntry;
    }

    public String getBaseFilePath() {
        return baseFilePath;
    }

    public void setBaseFilePath(String baseFilePath) {
        this.baseFilePath = baseFilePath;
    }

    public String getJsonSchemaExt() {
        return jsonSchemaExt;
    }

    public void setJsonSchemaExt(String jsonSchemaExt) {
        this.jsonSchemaExt = jsonSchemaExt;
    }

    public String getVersionText() {
        return versionTxt;
    }

    public void setVersionText(String verstionTxt) {
        this.versionTxt = verstionTxt;
    }

    /**
     * Returns the element's `$ref` entry keyed by its lower-camel name, plus a sibling
     * "primitiveType" flag in the same map. A caller that merges this map must separate the flag
     * from the property.
     */
    public Map<String, Object> getProperties() {

        Map<String, Object> jsonSchemaProperties = new LinkedHashMap<String, Object>();

        Map<String, Object> elmProps = new LinkedHashMap<String, Object>();
    	// reference to the type (definition) of this element
        elmProps.put("$ref", getPropertiesRef());

        jsonSchemaProperties.put(getLowerCamelCaseName(), elmProps);
        jsonSchemaProperties.put("primitiveType", isPrimitivType);

        return jsonSchemaProperties;
    }
    
    /**
     * Chooses one of three shapes for the definition map. For an element named "sequence", the
     * contents of its "properties" map are unwrapped. For a choice name, the map is merged flat.
     * Any other element is keyed by its lower-camel name.
     */
    public Map<String, Object> getDefinitions() {

        Map<String, Object> definitions = new LinkedHashMap<String, Object>();

        Map<String, Object> definitionsMap = createDefinitionsMap();

        final String lcName = getLowerCamelCaseName();

        // The base createDefinitionsMap never adds "properties", so this branch depends on an
        // override that does, and its value must be a LinkedHashMap or the cast fails.
        if (lcName.equals("sequence") && definitionsMap.containsKey("properties")) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, Object> mapEntrs = (LinkedHashMap<String, Object>) definitionsMap.get("properties");
            definitions.putAll(mapEntrs);
        }
        else if (lcName.endsWith("Choice") || lcName.contains("Choice") && multipleChoicCntr > 0 
                && lcName.endsWith("Choice".concat(String.valueOf(multipleChoicCntr)))) {
            definitions.putAll(definitionsMap);
        }
        else {
            definitions.put(lcName, definitionsMap);
        }

        return definitions;
    }

    /**
     * Example: a string element with minOccurs 1 and maxOccurs 3 gives {type: array, minItems: 1,
     * maxItems: 3, items: <string type map>}. A single-valued element gets its type map merged
     * flat or, lacking one, a bare `$ref`. The type map is put into the items entry by reference.
     */
    protected Map<String, Object> createDefinitionsMap() {

        Map<String, Object> defMap = new LinkedHashMap<String, Object>();

        if (maxOccurs > 1) {
            defMap.put("type", "array");
            defMap.put("minItems", minOccurs);
            if (maxOccurs != Long.MAX_VALUE) {
                defMap.put("maxItems", maxOccurs);
            }
            if (type != null) {
                defMap.put("items", type);
            } else {
                Map<String, String> refMap = new HashMap<>();
                refMap.put("$ref", ref);
                defMap.put("items", refMap);
            }
        } else {
            if (type != null) {
                defMap.putAll(type);
            } else {
                defMap.put("$ref", ref);
            }
        }

        if (enumList != null) {

            // All values must parse as int for the numeric form. Example: ["1","2"] becomes [1,
            // 2], but ["1","2.5"] throws and the whole list is kept as strings.
            if ((type != null && type.containsKey("type"))
                    && (type.get("type").equals("integer") || type.get("type").equals("number")
                            || type.get("type").equals("nonNegativeInteger") || type.get("type").equals("positiveInteger")
                            || type.get("type").equals("unsignedInteger") || type.get("type").equals("base64"))) {
                List<Integer> intEnum = new ArrayList<>();

                try {
                    enumList.forEach((strEnt) -> intEnum.add(Integer.parseInt(strEnt)));
                    defMap.put("enum", intEnum);
                } catch (Exception ex) {
                    defMap.put("enum", enumList);
                }

            }
            else if (getSchemaTypeName().equalsIgnoreCase("boolean")) {
                List<Boolean> boolEnum = new ArrayList<>();

                try {
                    enumList.forEach((strEnt) -> boolEnum.add(Boolean.parseBoolean(strEnt)));
                    defMap.put("enum", boolEnum);
                } catch (Exception ex) {
                    defMap.put("enum", enumList);
                }

            } else {
                defMap.put("enum", enumList);
            }
        }

        if (fixedValue != null) {
            defMap.put("const", fixedValue);
        }

        if (description != null) {
            defMap.put("description", description);
        }

        return defMap;
    }

    /**
     * Builds the entry a parent places under "properties". Elements with a ref, which includes
     * known primitives, point through getPropertiesRef. Only the unknown-type fallback inlines its
     * type map. Multi-valued elements are wrapped in an array with the same minItems and maxItems
     * rules as createDefinitionsMap.
     */
    protected Map<String, Object> getPropertiesMap() {

        Map<String, Object> propertiesMap = new  LinkedHashMap<String, Object>();
        if( maxOccurs > 1)
        {
            Map<String,Object> maxOccursMap = new  LinkedHashMap<String, Object>();
            maxOccursMap.put("type", "array");
            maxOccursMap.put("minItems", minOccurs);
            if(maxOccurs != Long.MAX_VALUE)
                maxOccursMap.put("maxItems", maxOccurs);
            if( getRef() != null )
            {
            	Map<String,String> refMap = new  LinkedHashMap<String, String>();
                refMap.put("$ref", getPropertiesRef());
                maxOccursMap.put("items", refMap);
            }
            else
                maxOccursMap.put("items", getType());

            propertiesMap.put(getLowerCamelCaseName(), maxOccursMap);
        }
        else
        {
            if( getRef() != null )
            {
                Map<String,String> refMap = new  LinkedHashMap<String, String>();
                refMap.put("$ref", getPropertiesRef());
                propertiesMap.put(getLowerCamelCaseName(), refMap);
            }
            else
                propertiesMap.put(getLowerCamelCaseName(), getType());
        }

        // Add enum to properties: it joins the entry built above, in its items for an array, so
        // the array and a $ref stay.
        if (enumList != null) {
            // The entry is whichever map was just stored: the array wrapper, a `$ref` map, or the
            // element's type map. Copying it into enumsMap leaves the element's shared type map
            // unchanged.
            Map<String, Object> entry = (Map<String, Object>) propertiesMap.get(getLowerCamelCaseName());
            Map<String, Object> enumsMap = new LinkedHashMap<String, Object>((Map<String, Object>) (maxOccurs > 1 ? entry.get("items") : entry));

            if ((type != null && type.containsKey("type"))
                    && (type.get("type").equals("integer") || type.get("type").equals("number")
                            || type.get("type").equals("nonNegativeInteger") || type.get("type").equals("positiveInteger")
                            || type.get("type").equals("unsignedInteger") || type.get("type").equals("base64"))) {
                List<Integer> intEnum = new ArrayList<>();

                try {
                    enumList.forEach((strEnt) -> intEnum.add(Integer.parseInt(strEnt)));
                    // The entry is declared "integer" even for number-like types. On a parse
                    // failure no "type" key is added.
                    enumsMap.put("type", "integer");
                    enumsMap.put("enum", intEnum);
                } catch (Exception ex) {
                    enumsMap.put("enum", enumList);
                }

            }
            else if (getSchemaTypeName().equalsIgnoreCase("boolean")) {
                List<Boolean> boolEnum = new ArrayList<>();

                try {
                    enumList.forEach((strEnt) -> boolEnum.add(Boolean.parseBoolean(strEnt)));
                    enumsMap.put("type", "boolean");
                    enumsMap.put("enum", boolEnum);
                } catch (Exception ex) {
                    enumsMap.put("enum", enumList);
                }

            } else {
                // Every other type is declared "string" with the raw values, even when the entry
                // holds a `$ref`.
                enumsMap.put("type", "string");
                enumsMap.put("enum", enumList);
            }

            // Array entries keep their wrapper and only swap in the new items map, while single
            // entries are replaced as a whole.
            if (maxOccurs > 1) {
                entry.put("items", enumsMap);
            } else {
                propertiesMap.put(getLowerCamelCaseName(), enumsMap);
            }
        }

        return propertiesMap;
    }

    /**
     * Returns the element's own list, so callers that add names change this element's
     * requiredList.
     */
    protected List<String> getAllRequiredList() {
    	return this.requiredList;
    }
    
    /**
     * Hook for subclasses; the base version returns the same map as getPropertiesMap.
     */
    protected Map<String, Object> getPropertyForDefinition() {
        return getPropertiesMap();
    }
}
