/*
 * Builds the JSON Schema definition of an XSD simple type restricted by enumeration: the base type
 * or a $ref, an "enum" list whose values become numbers or booleans where the type allows it, and
 * the description.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;

/**
 * Json Representation for Enumeration Restriction from Xsd element
 */
public class EnumJsonElement extends BaseJsonElement {

	List<String> enumList;
	Object fixedValue;
	String jsonSchemaExt;

	public EnumJsonElement(String name, String schemaTypeName, long minOccurs, long maxOccurs, long parentMaxOccurs,
			Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations, List<String> enumList, Object fixedValue,
			boolean createDefsOnlyEntry, String baseFilePath, String jsonSchemaExt, String versionTxt) {
		super(name, schemaTypeName, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, enumList, fixedValue,
				createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
		this.enumList = enumList;
		this.fixedValue = fixedValue;
		
		this.jsonSchemaExt  = jsonSchemaExt;
	}

	public List<String> getEnumList() {
		return enumList;
	}

	public void setEnumList(List<String> enumList) {
		this.enumList = enumList;
	}

	/**
	 * When type is null the definition is a $ref to ref, plus enum and description.
	 */
	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		if (type != null) {
			defMap.putAll(type);
		} else {
			defMap.put("$ref", ref);
		}
		if (enumList != null) {
			// For numeric types the values are emitted as JSON numbers, so "2" gives 2 and "1.5"
			// gives 1.5. If any value is not a number, "enum" keeps the original strings for the
			// whole list.
			if(type != null && type.containsKey("type") && (type.get("type").equals("integer") || type.get("type").equals("number")
					 || type.get("type").equals("nonNegativeInteger") || type.get("type").equals("positiveInteger") || 
					  type.get("type").equals("unsignedInteger") || type.get("type").equals("base64") )){
				// A value BigDecimal cannot parse throws out of forEach; the partly filled numEnum
				// is dropped and the original strings are used.
				List<BigDecimal> numEnum = new ArrayList<BigDecimal>();
				try{
					enumList.forEach(strEnt -> numEnum.add(new BigDecimal(strEnt)));
					defMap.put("enum",numEnum);
				} catch(Exception ex){
					defMap.put("enum", enumList);
				}
			} else if(this.getSchemaTypeName().equalsIgnoreCase("boolean")){
				List<Boolean> boolEnum = new ArrayList<Boolean>();
				try{
					enumList.forEach(strEnt -> boolEnum.add(Boolean.parseBoolean(strEnt) || "1".equals(strEnt)));
					defMap.put("enum",boolEnum);
				} catch(Exception ex){
					defMap.put("enum", enumList);
				}
			} else {
				defMap.put("enum", enumList);
			}
		}

		// description comes from the base class and is added last.
		if (description != null) {
			defMap.put("description", description);
		}
		return defMap;
	}
}
