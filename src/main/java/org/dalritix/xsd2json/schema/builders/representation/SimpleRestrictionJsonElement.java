/*
 * Turns an XSD simple-type restriction into a JSON schema definition map. The constructor hands
 * the common settings to the base element, passing null for two of its arguments, and keeps the
 * facet map. createDefinitionsMap then writes the inherited type map (or a $ref when that map is
 * null), then every facet, then any description, in that order.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;

/**
 * @ClassName:  SimpleRestrictionJsonElement.java
 
 * @Description: THis class defines a simple type restriction representation of Json Object
 * 
  */
public class SimpleRestrictionJsonElement extends BaseJsonElement {
	
	/**
	 * Facet name to facet value, all as strings; the map is kept by reference and may be null, in
	 * which case no facets are written.
	 */
	private Map<String, String> propList;
	private String jsonSchemaExt;
	private String versionTxt;

	public SimpleRestrictionJsonElement(String name, String type, long minOccurs, long maxOccurs, long parentMaxOccurs, Map<String, String> typeRefAnnex, 
			XmlSchemaAnnotation annotations, Map<String, String> propList, boolean createDefsOnlyEntry, String baseFilePath, String jsonSchemaExt, String versionTxt) {
		// pass all as if it is defined as base.
		super(name, type, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, null, null , createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
		this.propList = propList;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	public Map<String, String> getPropertyList() {
		return propList;
	}

	public void setPropertyList(Map<String, String> propList) {
		this.propList = propList;
	}

	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		if (type != null) {
			defMap.putAll(type);
		} else {
			defMap.put("$ref", ref);
		}
		if (propList != null) {
			for (Map.Entry<String, String> prop : propList.entrySet()) {
				// minLength and maxLength become JSON numbers, e.g. "10" gives 10; a value that is
				// not a decimal int makes Integer.parseInt throw NumberFormatException.
				if (prop.getKey().equals("minLength") || prop.getKey().equals("maxLength")) {
					defMap.put(prop.getKey(), Integer.parseInt(prop.getValue()));
				} else {
					// Every other facet, such as a pattern, is written as its string value.
					defMap.put(prop.getKey(), prop.getValue());
				}
			}
		}
		if (description != null) {
			defMap.put("description", description);
		}
		return defMap;
	}

}
