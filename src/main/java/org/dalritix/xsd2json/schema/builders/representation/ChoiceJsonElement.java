/*
 * Turns an XSD choice into JSON Schema fragments in two shapes. createDefinitionsMap gives the
 * members as properties plus a oneOf (or anyOf) list of single-key "required" rules.
 * getPropertiesMap gives an inline oneOf over the members, wrapped in an array when the choice
 * repeats or has mixed content. The constructor fixes the choice's name, which both methods use as
 * the only key of the map they return. Sequence members are kept apart from the others and placed
 * after them, and mixed content adds a "$" text member ahead of the first non-sequence member.
 */
package org.dalritix.xsd2json.schema.builders.representation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.dalritix.xsd2json.utils.NamingUtils;

/**
 * Json Representation for Xsd Choice Element
 */
public class ChoiceJsonElement extends BaseJsonElement {

	/**
	 * Members of the choice in schema order; when null, both builder methods return an empty map.
	 */
	private List<BaseJsonElement> choiceList;
	private boolean mixedContent;
	/**
	 * Kept so the "$" member built for mixed content gets the same type reference table as the
	 * other members.
	 */
	private Map<String, String> typeRefAnnex;
	private String baseFilePath;
	private String jsonSchemaExt;
	private String versionTxt; 

	public ChoiceJsonElement(String name, String schemaTypeName, boolean mixedContent, long minOccurs, long maxOccurs, long parentMaxOccurs,
			Map<String, String> typeRefAnnex, XmlSchemaAnnotation annotations, List<BaseJsonElement> choiceList,
			String baseFilePath, String choiceName, int multipleChoiceEntryCounter, boolean createDefsOnlyEntry, String jsonSchemaExt, String versionTxt) {
		super(name, schemaTypeName, true, minOccurs, maxOccurs, parentMaxOccurs, typeRefAnnex, annotations, null, null,
				createDefsOnlyEntry, multipleChoiceEntryCounter, true, baseFilePath, jsonSchemaExt, versionTxt);
		this.choiceList = choiceList;
		this.mixedContent = mixedContent;
		this.typeRefAnnex = typeRefAnnex;
		this.baseFilePath = baseFilePath;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
		// Without an explicit name, the members' names are joined, so members "a" and "b" give
		// "aOrbOr", which is trimmed below to "aOrb" before "Choice" is added.
		if (choiceName == null && choiceList != null) {
			choiceName = "";
			for (BaseJsonElement elem : choiceList) {
				choiceName += elem.getName() + "Or";
			}
		}
		if (choiceName.endsWith("Or")) {
			choiceName = choiceName.substring(0, choiceName.length() - 2);
		}
		// The counter is appended after camel-casing, so a second choice gets a name ending like
		// "Choice2"; ComplexJsonElement picks out choice entries by a name ending in "Choice" or
		// in "Choice" plus a counter.
		this.name = NamingUtils.makeLowerCamelCase(choiceName.concat("Choice"))
				.concat(multipleChoiceEntryCounter > 0 ? String.valueOf(multipleChoiceEntryCounter) : "");
		// requiredList comes from the base class; it is made non-null here and "name" is taken
		// out, so the choice's name is not listed as required.
		if (requiredList == null) {
			requiredList = new ArrayList<String>();
		}
		if (requiredList.contains("name")) {
			requiredList.remove("name");
		}
	}

	/**
	 * Builds {name: wrapper}, where wrapper has "properties" for every member and a rule list with
	 * one {"required":[key]} per member. For members a and b with minOccurs 0 the list is
	 * [{required:[a]}, {required:[b]}, {not:{anyOf:[{required:[a]}, {required:[b]}]}}], so under
	 * oneOf an object has exactly one of them or neither.
	 */
	@Override
	protected Map<String, Object> createDefinitionsMap() {
		Map<String, Object> defMap = new LinkedHashMap<String, Object>();
		if (choiceList != null) {
			Map<String, Object> choicesElemList = new LinkedHashMap<String, Object>();
			Map<String, Object> nonChoicesElemList = new LinkedHashMap<String, Object>();
			// Counts sequence members so that a second renamed sequence gets a suffix, e.g.
			// "xChoiceSequence2".
			int nestedSeqCnt = 0;
			for (BaseJsonElement elem : choiceList) {
				if (elem instanceof SequenceJsonElement) {
					nestedSeqCnt++;
					Map<String, Object> definitionsMap = elem
							.createDefinitionsMap();
					// A sequence still named "sequence" that produced properties is stored under a
					// name built from this choice, because several such sequences would otherwise
					// share one key.
					if (elem.getLowerCamelCaseName().equals("sequence")
							&& definitionsMap.containsKey("properties")) {
						String seqWrapperName = getLowerCamelCaseName().concat(
								"Sequence");
						if (nestedSeqCnt > 1) {
							seqWrapperName += String.valueOf(nestedSeqCnt);
						}
						nonChoicesElemList.put(seqWrapperName, definitionsMap);
					} else {
						nonChoicesElemList.put(elem.getLowerCamelCaseName(),
								elem.createDefinitionsMap());
					}
				} else if (elem instanceof ChoiceJsonElement) { //used for nested Choices
					// The "$" text member is inserted once, before the first non-sequence member,
					// because it is only added while choicesElemList is still empty.
					if (mixedContent && choicesElemList.isEmpty()) {
						BaseJsonElement dlrStrElm = new BaseJsonElement("$", "$", 0L, 1L,
								parentMaxOccurs <= 1 ? 1 : parentMaxOccurs,
								typeRefAnnex, null, null, null, createDefsOnlyEntry, multipleChoicCntr, true, baseFilePath, jsonSchemaExt, versionTxt);

						choicesElemList.put(dlrStrElm.getLowerCamelCaseName(),
								dlrStrElm.createDefinitionsMap());
					}
					// A nested choice returns a one-entry map keyed by its own name, so putAll
					// adds it here as a single member.
					choicesElemList.putAll(elem.createDefinitionsMap());
				} else {
					if (mixedContent && choicesElemList.isEmpty()) {
						BaseJsonElement dlrStrElm = new BaseJsonElement("$", "$", 0L, 1L,
								parentMaxOccurs <= 1 ? 1 : parentMaxOccurs,
								typeRefAnnex, null, null, null, createDefsOnlyEntry, multipleChoicCntr, true, baseFilePath, jsonSchemaExt, versionTxt);
						
						choicesElemList.put(dlrStrElm.getLowerCamelCaseName(),
								dlrStrElm.createDefinitionsMap());
					}
					choicesElemList.put(elem.getLowerCamelCaseName(),
							elem.createDefinitionsMap());
				}
			}

			Map<String, Object> choiceWrapMap = new LinkedHashMap<String, Object>();

			// Sequence members go after all other members, so they come last in "properties" and
			// in the rule list.
			if (!nonChoicesElemList.isEmpty()) {
				choicesElemList.putAll(nonChoicesElemList);
			}

			Map<String, Object> choiceElmPropsMap = new LinkedHashMap<String, Object>(); //the properties of all choice entries

			List<Map<String, Object>> oneOfList = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Object> choiceEntr : choicesElemList.entrySet()) {
				if (mixedContent || maxOccurs > 1) {//array level is needed for mixed content or when the choice is multiple
					List<Map<String, Object>> anyOfList = new ArrayList<Map<String, Object>>();//holds the 2 options: single entry or array
	
					Map<String, Object> currEntrVal = (Map<String, Object>) choiceEntr
							.getValue();
	
					Map<String, Object> itmsMap = new LinkedHashMap<String, Object>();
					// A member that already has "items" supplies those items as the single form
					// and itself as the array form; any other member is the single form as is and
					// is wrapped as {"type":"array","items": member} for the array form.
					if (!currEntrVal.containsKey("items")) {
						Map<String, Object> itmOnlyMap = new LinkedHashMap<String, Object>();
						itmOnlyMap.putAll(currEntrVal);
						anyOfList.add(itmOnlyMap);
	
						itmsMap.put("type", "array");
						itmsMap.put("items", currEntrVal);//since the entry had no array level we add it to the itemsMap value
					} else {
						//entry has already an items array level, its items are taken as first entry in the anyOf list
						Map<String, Object> currItms = (Map<String, Object>) currEntrVal
								.get("items");
						anyOfList.add(currItms);
	
						itmsMap.putAll(currEntrVal);
					}
					anyOfList.add(itmsMap);
	
					Map<String, Object> anyOfMap = new LinkedHashMap<String, Object>();
					// The "$" member also gets "type": ["string","array"] beside its anyOf.
					if (choiceEntr.getKey().equals("$")) {
						//anyOf entry is type string array when the initial entry is the DlrString on mixed content
						List<String> typeEntrs = new ArrayList<String>();
						typeEntrs.add("string");
						typeEntrs.add("array");
						anyOfMap.put("type", typeEntrs);
					}
					anyOfMap.put("anyOf", anyOfList);
	
					choiceElmPropsMap.put(choiceEntr.getKey(),
							anyOfMap);
				} else{//non mixed without array wrapper 
					choiceElmPropsMap.put(choiceEntr.getKey(),
							choiceEntr.getValue());
				}

				Map<String, Object> oneOfReqMap = new LinkedHashMap<String, Object>();
				List<String> reqList = new ArrayList<String>(); // each oneOf
																// entry will
																// have one
																// required-list
				reqList.add(choiceEntr.getKey());// each element
															// property has only
															// one required
															// item
				oneOfReqMap.put("required", reqList);
				oneOfList.add(oneOfReqMap);
			}

			if (minOccurs == 0) {
				// optional choice: also allow none of the entries to be present
				Map<String, Object> optAnyOfMap = new LinkedHashMap<String, Object>();

				List<Map<String, Object>> optAnyOfList = new ArrayList<Map<String, Object>>();
				// The not clause gets its own list holding the rules added so far, so appending it
				// to oneOfList does not put it inside itself.
				optAnyOfList.addAll(oneOfList);

				optAnyOfMap.put("anyOf", optAnyOfList);

				Map<String, Object> optNotMap = new LinkedHashMap<String, Object>();
				optNotMap.put("not", optAnyOfMap);

				oneOfList.add(optNotMap);
			}

			choiceWrapMap.put("properties", choiceElmPropsMap);

			// With maxOccurs above 1 the rules go under anyOf, which accepts an object matching
			// several of them; otherwise oneOf demands exactly one match.
			if (maxOccurs > 1) {
				choiceWrapMap.put("anyOf", oneOfList);
			} else {
				choiceWrapMap.put("oneOf", oneOfList);
			}
			

			defMap.put(name, choiceWrapMap);
		
			
		}

		return defMap;
	}

	/**
	 * Builds the inline form {name: schema}. Sequence members merge the keys of their
	 * getPropertyForDefinition maps into one map that becomes a second oneOf alternative; other
	 * members' property maps are merged into the "properties" of the first alternative.
	 */
	@Override
	protected Map<String, Object> getPropertiesMap() {
		Map<String, Object> choiceMap = new LinkedHashMap<String, Object>();
		if (choiceList != null) {
			Map<String, Object> choicesElemList = new LinkedHashMap<String, Object>();
			Map<String, Object> nonChoicesElemList = new LinkedHashMap<String, Object>();
			for (BaseJsonElement elem : choiceList) {
				if (elem instanceof SequenceJsonElement) {
					nonChoicesElemList.putAll(elem.getPropertyForDefinition());
				} else {
					if (mixedContent && choicesElemList.isEmpty()) {
						// This "$" member uses a fixed parent maxOccurs of 1, unlike the one built
						// in createDefinitionsMap.
						BaseJsonElement dlrStrElm = new BaseJsonElement("$", "$", 0L, 1L,
								1L, typeRefAnnex, null, null, null,
								createDefsOnlyEntry, baseFilePath, jsonSchemaExt, versionTxt);
						
						choicesElemList.putAll(dlrStrElm.getPropertyForDefinition());
					}
					choicesElemList.putAll(elem.getPropertyForDefinition());
				}
			}

			Map<String, Object> choiceElmPropsMap = new LinkedHashMap<String, Object>();
			if (!mixedContent) {//simple references or array
				choiceElmPropsMap.put("properties", choicesElemList);
				
				List<Map<String, Object>> oneOfList = new ArrayList<Map<String, Object>>();
				oneOfList.add(choiceElmPropsMap);
				
				if (!nonChoicesElemList.isEmpty()) {
					oneOfList.add(nonChoicesElemList);
				}
				
				Map<String, Object> oneOfMap = new LinkedHashMap<String, Object>();
				oneOfMap.put("oneOf", oneOfList);
				
				Map<String, Object> maxOccursMap = oneOfMap;
				// For minOccurs 0 and maxOccurs 3 this gives
				// {"type":"array","minItems":0,"maxItems":3,"additionalItems":false,"items":{"type":"object","oneOf":[...]}};
				// an unbounded choice, held as Long.MAX_VALUE, has no maxItems.
				if (maxOccurs > 1) {
					maxOccursMap = new LinkedHashMap<String, Object>();
					maxOccursMap.put("type", "array");
					maxOccursMap.put("minItems", minOccurs);
					if (maxOccurs != Long.MAX_VALUE) {
						maxOccursMap.put("maxItems", maxOccurs);
					}
					maxOccursMap.put("additionalItems", false);
					
					// One schema for every item, so up to maxItems items are accepted.
					Map<String, Object> oneItem =new LinkedHashMap<String, Object>();
					oneItem.put("type", "object");
					oneItem.putAll(oneOfMap);
					
					maxOccursMap.put("items", oneItem);
				}
				
				choiceMap.put(name, maxOccursMap);
				
				
			}else{//mixed content element so use array of the oneOf properties
				// Mixed content becomes an array of objects whose properties hold every member,
				// sequence keys and the "$" entry, with no oneOf, so any member may appear in any
				// item.
				choiceElmPropsMap.put("type", "object");
				choiceElmPropsMap.put("additionalProperties", false);
				
				if (!nonChoicesElemList.isEmpty()) {
					choicesElemList.putAll(nonChoicesElemList);
				}
				choiceElmPropsMap.put("properties", choicesElemList);
				
				Map<String, Object> choiceElmPropsWrapperMap = new LinkedHashMap<String, Object>();
				choiceElmPropsWrapperMap.put("type", "array");
				choiceElmPropsWrapperMap.put("additionalItems", false);
				choiceElmPropsWrapperMap.put("items", choiceElmPropsMap);
				
				choiceMap.put(name, choiceElmPropsWrapperMap);
			}
		}

		return choiceMap;
	}
}
