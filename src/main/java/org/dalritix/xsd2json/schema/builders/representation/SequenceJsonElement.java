/*
 * Represents an XSD sequence as a JSON Schema object whose properties are those of its members.
 * createDefinitionsMap builds the definition and lifts the oneOf/anyOf rules of member choices to
 * the sequence level. getPropertiesMap and getPropertyForDefinition give the inline form, which
 * ChoiceJsonElement merges into its own maps. getAllRequiredList gathers required names from
 * members that must occur and stores them in this element's own requiredList.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;

/**
 * Json Representation for Xsd Sequence Element
 */
public class SequenceJsonElement extends BaseJsonElement {

	private boolean mixedContent;
	private boolean nestedInSequenceComplexType;

	private Map<String, String> typeRefAnnex;

	private List<BaseJsonElement> elementsList;

	private String jsonSchemaExt;
	private String versionTxt;

	public SequenceJsonElement(String name, String schemaTypeName, boolean mixedContent, boolean nestedInSequenceComplexType, long minOccurs,
			long maxOccurs, long parentMaxOccurs, Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations,
			List<BaseJsonElement> elementsList, boolean createDefsOnlyEntry, String baseFilePath, String jsonSchemaExt,
			String versionTxt) {
		super(name, schemaTypeName, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, null, null, createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
		
		// Takes "sequence" out of requiredList so the sequence's own name is not listed as
		// required.
		if (requiredList != null && requiredList.contains("sequence")) {
			requiredList.remove("sequence");
		}
		type = new LinkedHashMap<String, Object>();
		type.put("type", "object");
		
		this.mixedContent = mixedContent;
		this.typeRefAnnex = typeRefAnnex;
		this.nestedInSequenceComplexType = nestedInSequenceComplexType;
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

	//Map to Definitions
	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		if (elementsList != null) {
			if (mixedContent) {
				// The "$" element is appended to elementsList itself, so it stays for
				// getPropertiesMap, getAllRequiredList and later calls, and each further call of
				// this method appends another.
				BaseJsonElement dlrStrElm = new BaseJsonElement("$", "$", 0L, 1L,
						parentMaxOccurs <=1 ? 1:parentMaxOccurs, typeRefAnnex, null, null, null, createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
				elementsList.add(dlrStrElm);
			}

			Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> oneOfEntrs = null;
			List<Map<String, Object>> anyOfEntrs = null;

			for (BaseJsonElement elem : elementsList) {

				// For a choice, oneOf and anyOf found at the top of its definitions map are
				// removed there and set at this sequence's level, and the remaining entries become
				// properties; each assignment replaces the list taken from an earlier choice.
				if (elem instanceof ChoiceJsonElement) {

					Map<String, Object> compMapEntrs = elem.getDefinitions();
					if (compMapEntrs.containsKey("oneOf")) {
						oneOfEntrs = (List<Map<String, Object>>) compMapEntrs
								.get("oneOf");
						compMapEntrs.remove("oneOf");
					}
					if (compMapEntrs.containsKey("anyOf")) {
						anyOfEntrs = (List<Map<String, Object>>) compMapEntrs
								.get("anyOf");
						compMapEntrs.remove("anyOf");
					}

					propertiesMap.putAll(compMapEntrs); // adding the
														// choiceElementList
														// children
														// instead of the
														// intermediate
														// choiceLevel
				} else {
					propertiesMap.putAll(elem.getDefinitions());
				}
			}

			defMap.put("type", "object");
			defMap.put("additionalProperties", false);

			defMap.put("properties", propertiesMap);

			// The rules are written only when a member choice supplied them.
			if (oneOfEntrs != null) {
				defMap.put("oneOf", oneOfEntrs);
			}
			if (anyOfEntrs != null) {
				defMap.put("anyOf", anyOfEntrs);
			}

			List<String> reqList = getAllRequiredList();
			if (reqList != null && !reqList.isEmpty()) {
				defMap.put("required", reqList);
			}

		}
		return defMap;
	}

	//Map to Properties inside a definition
	@Override
	protected Map<String, Object> getPropertiesMap() {
		// Needs a non-null elementsList. A complex member appears as {"$ref": ref} when it has
		// one, otherwise as its type map; other members add their own property maps.
		Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();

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

	/**
	 * Adds each member's own required list, and only for members with minOccurs above 0, so names
	 * from an optional member are left out. Names go into this element's requiredList without
	 * repeats, and that same list is returned, so callers share it.
	 */
	@Override
	public List<String> getAllRequiredList() {
		for (BaseJsonElement elem : elementsList) {
			List<String> elemReqList = elem.getRequiredList();
			if (elemReqList != null && elem.minOccurs > 0) {
				for (String elemReq : elemReqList) {
					if (!requiredList.contains(elemReq)) {
						requiredList.add(elemReq);
					}
				}
			}
		}
		return requiredList;
	}

	//Map to Property inside a definition that is used as entry in another element's properties 
	@Override
	protected Map<String, Object> getPropertyForDefinition() {
		// Inline object form
		// {"type":"object","additionalProperties":false,"properties":...,"required":...}, with
		// required left out when empty; ChoiceJsonElement.getPropertiesMap merges these keys into
		// its alternative for sequence members.
		Map<String, Object> propDefMap = new LinkedHashMap<String, Object>();
		propDefMap.put("type", "object");
		propDefMap.put("additionalProperties", false);
		propDefMap.put("properties", getPropertiesMap());

		List<String> reqList = getAllRequiredList();
		if (reqList != null && !reqList.isEmpty()) {
			propDefMap.put("required", reqList);
		}
		return propDefMap;
	}

}
