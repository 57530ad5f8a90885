/*
 * Represents an XSD complex type as a JSON Schema object, or as an array when its content is
 * mixed. createDefinitionsMap merges the definitions of the child elements and flattens each child
 * choice: the choice's properties become this object's properties and its oneOf and anyOf rules
 * are gathered into one list each at this level. getPropertiesMap gives the inline form, pointing
 * to complex children by $ref when they have one, and getAllRequiredList joins the children's
 * required names.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;

/**
 * Json Representation for Xsd Complex Elements
 */
public class ComplexJsonElement extends BaseJsonElement {

	private boolean extendOrRestrictType;

	private boolean isMixedContent;

	private List<BaseJsonElement> elementsList;

	private String jsonSchemaExt;

	private String versionTxt;

	public ComplexJsonElement(String name, String schemaTypeName, boolean extendOrRestrictType, long minOccurs,
			long maxOccurs, long parentMaxOccurs, boolean isMixedContent, Map<String, String> typeRefAnnex,
			XmlSchemaAnnotation annotations, List<BaseJsonElement> elementsList, String baseFilePath, boolean createDefsOnlyEntry, String jsonSchemaExt, String versionTxt) {
		super(name, schemaTypeName, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, null, null, createDefsOnlyEntry, -1,
				true, baseFilePath, jsonSchemaExt, versionTxt);
		
		this.isMixedContent = isMixedContent;
		// A parent's getPropertiesMap uses this map for this element when it has no ref.
		type = new LinkedHashMap<String, Object>();
		if (isMixedContent) {
			type.put("type", "array");
			
		} else {
			type.put("type", "object");
		}
		this.extendOrRestrictType = extendOrRestrictType;
		this.elementsList = elementsList;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	public List<BaseJsonElement> getElementsList() {
		return elementsList;
	}

	public void setElementsList(List<BaseJsonElement> elementsList) {
		this.elementsList = elementsList;
	}

	/**
	 * Returns the definition body itself, not keyed by the element's name: type,
	 * additionalProperties false, properties, any gathered oneOf/anyOf, and required. With a null
	 * elementsList the result is empty.
	 */
	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		if (elementsList != null) {
			Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();

			for (BaseJsonElement elem : elementsList) {
				propertiesMap.putAll(elem.getDefinitions());
			}

			if (isMixedContent) {
				List<String> typeEntrs = new ArrayList<String>();
				typeEntrs.add("object");
				typeEntrs.add("array");
				defMap.put("type", typeEntrs);
			} else {
				defMap.put("type", "object");
			}
			defMap.put("additionalProperties", false);

			List<Map<String, Object>> oneOfEntrs = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> anyOfEntrs = new ArrayList<Map<String, Object>>();
			Map<String, Object> propertiesMapNew = new LinkedHashMap<String, Object>();

			for (Map.Entry<String, Object> entr : propertiesMap.entrySet()) {
				String compName = entr.getKey();
				// Choice entries are found by name: ending in "Choice", or ending in "Choice" plus
				// this element's multipleChoicCntr when that is above zero.
				if (compName.endsWith("Choice")
						|| (compName.contains("Choice")
								&& multipleChoicCntr > 0 && compName
									.endsWith("Choice" + multipleChoicCntr))) {

					// The casts rely on the entry being a LinkedHashMap with a "properties" map,
					// as ChoiceJsonElement.createDefinitionsMap builds it.
					LinkedHashMap<String, Object> compMapEntrs = (LinkedHashMap<String, Object>) entr
							.getValue();
					LinkedHashMap<String, Object> mapEntrs = (LinkedHashMap<String, Object>) compMapEntrs
							.get("properties");

					// Rules from every child choice land in the same list, so two choices yield
					// one oneOf holding the entries of both.
					if (compMapEntrs.containsKey("oneOf")) {
						oneOfEntrs.addAll((List<Map<String, Object>>) compMapEntrs
								.get("oneOf"));
					}
					if (compMapEntrs.containsKey("anyOf")) {
						anyOfEntrs.addAll((List<Map<String, Object>>) compMapEntrs
								.get("anyOf"));
					}

					propertiesMapNew.putAll(mapEntrs);
				} else {
					propertiesMapNew.put(compName, entr.getValue());
				}
			}

			defMap.put("properties", propertiesMapNew);

			if (!oneOfEntrs.isEmpty()) {
				defMap.put("oneOf", oneOfEntrs);
			}
			if (!anyOfEntrs.isEmpty()) {
				defMap.put("anyOf", anyOfEntrs);
			}

			// required is written only when the children report at least one name.
			List<String> reqList = getAllRequiredList();
			if (reqList != null && !reqList.isEmpty()) {
				defMap.put("required", reqList);
			}

			
		}
		return defMap;
	}

	@Override
	protected Map<String, Object> getPropertiesMap() {
		Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();

		// Needs a non-null elementsList. A complex child appears as {"$ref": ref} when it has a
		// ref, otherwise as its type map such as {"type":"object"}.
		for (BaseJsonElement elem : elementsList) {
			if (elem instanceof ComplexJsonElement) {
				if (elem.getRef() != null) {
					Map<String, String> refMap = new LinkedHashMap<String, String>();
					refMap.put("$ref", elem.getRef());
					propertiesMap.put(elem.getLowerCamelCaseName(), refMap);
				} else {
					propertiesMap.put(elem.getLowerCamelCaseName(),
							elem.getType());
				}
			} else {
				propertiesMap.putAll(elem.getPropertiesMap());
			}

		}
		return propertiesMap;
	}

	@Override
	public List<String> getAllRequiredList() {
		List<String> allRequiredList = new ArrayList<String>();
		for (BaseJsonElement elem : elementsList) {
			List<String> elemReqList = elem.getAllRequiredList();
			if (elemReqList != null) {
				for (String elemReq : elemReqList) {
					if (!allRequiredList.contains(elemReq)) {
						allRequiredList.add(elemReq);
					}
				}
			}
		}
		return allRequiredList;

	}

}
