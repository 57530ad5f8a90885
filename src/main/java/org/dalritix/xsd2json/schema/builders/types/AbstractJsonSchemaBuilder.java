/*
 * Drives the conversion of one XSD component into a JSON schema fragment: createJsonSchema asks
 * the subclass for a BaseJsonElement through addXsdElementToJsonSchema, then lays it out. With
 * createDefsOnlyEntry set, the result holds only $defs, and the first definition gains a leading
 * description carrying the version text; otherwise it holds properties, an optional required list,
 * and $defs. The package-private fields are shared state that each subclass constructor fills
 * before createJsonSchema is called.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

/**
 * @ClassName:  AbstractJsonSchemaBuilder.java
 
 * @Description: This is an abstract class for building Json Schema Object
 * 
  */
public abstract class AbstractJsonSchemaBuilder {

	File xsdFile;
	Map<String, String> typeRefAnnex;
	String jsonSchemaExt;
	String versionTxt;
	boolean isMixedContent;
	boolean createDefsOnlyEntry;
	boolean choiceElem;
	int choiceCntr;
	boolean excludeInRequired;

	public Map<String, Object> createJsonSchema() {
		Map<String, Object> jsonSchemaMap = new LinkedHashMap<String, Object>();
		BaseJsonElement bje = addXsdElementToJsonSchema();
		jsonSchemaMap.putAll(createJsonSchemaFromJsonElement(bje));
		return jsonSchemaMap;
	}

	private Map<String, Object> createJsonSchemaFromJsonElement(BaseJsonElement bje) {
		Map<String, Object> jsonMap = new LinkedHashMap<String, Object>();
		if (createDefsOnlyEntry) {
			Map<String, Object> defs = bje.getDefinitions();
			String frstKey = null;
			// Takes the key of the first definition in iteration order; an empty map leaves
			// frstKey null, and the definitions are emitted unchanged.
			for (Map.Entry<String, Object> entr : defs.entrySet()) {
				frstKey = entr.getKey();
				break;
			}
			if (frstKey != null) {
				// first get the first entrie's key to later updated the map so that thew
				// description for reference gets added.
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, Object> defsMap = (LinkedHashMap<String, Object>) defs.get(frstKey);
				// A fresh map is filled so that description becomes its first key, ahead of the
				// definition's own entries.
				LinkedHashMap<String, Object> updDefsMap = new LinkedHashMap<>();
				String descTxt = bje.getDescription();
				if (descTxt != null) {
					// For example, description "An order" becomes "An order; Version: " followed
					// by the version text.
					descTxt = descTxt + "; Version: ".concat(bje.getVersionText());
				} else {
					descTxt = "Version: ".concat(bje.getVersionText());
				}
				updDefsMap.put("description", descTxt);
				//add other parts of the map
				updDefsMap.putAll(defsMap);
				defs.put(frstKey, updDefsMap);
			}
			jsonMap.put("$defs", defs);
		} else {
			jsonMap.put("properties", bje.getProperties());
			List<String> reqList = new ArrayList<String>();
			// required then lists only this element's own lower-camel-case name, never the entries
			// of getRequiredList.
			if (!bje.getRequiredList().isEmpty()) {
				reqList.add(bje.getLowerCamelCaseName());
				jsonMap.put("required", reqList);
			}
			jsonMap.put("$defs", bje.getDefinitions());
		}
		return jsonMap;
	}

	abstract BaseJsonElement addXsdElementToJsonSchema();

}
