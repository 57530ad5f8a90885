/*
 * Represents an XSD union as a JSON schema definition whose schema content is an anyOf over member
 * schemas supplied by the caller, plus the inherited description when one is set. The base element
 * receives the shared settings with null for two of its arguments, and the member list is kept for
 * createDefinitionsMap.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;

/**
 * @ClassName:  UnionJsonElement.java
 
 * @Description: This class defines the Union Json Object for each XSD Element
 * 
  */
public class UnionJsonElement extends BaseJsonElement {
	
	private List<Map<String, Object>> unionList;
	private String jsonSchemaExt;
	private String versionTxt;

	public UnionJsonElement(String name, String schemaTypeName, long minOccurs, long maxOccurs, long parentMaxOccurs, boolean createDefsOnlyEntry, Map<String, String> typeRefAnnex, 
			XmlSchemaAnnotation annotations, List<Map<String, Object>> unionList, String baseFilePath, String jsonSchemaExt, String versionTxt) {
		super(name, schemaTypeName, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, null, null, createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
		this.unionList = unionList;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		// The list object itself is stored, so later changes to it show up in the returned map.
		defMap.put("anyOf", unionList);
		if (description != null) {
			defMap.put("description", description);
		}
		return defMap;
	}
}
