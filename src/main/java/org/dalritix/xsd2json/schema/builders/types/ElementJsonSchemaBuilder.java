/*
 * Builds the JSON schema for a single XSD element by handing it, its choice and required-list
 * flags and the shared settings to ElementElementBuilder; the inherited createJsonSchema then lays
 * out the result.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaElement;
import org.dalritix.xsd2json.schema.builders.elements.ElementElementBuilder;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

/**
 * @ClassName:  ElementJsonSchemaBuilder.java
 
 * @Description: This class builds the JsonSchemaObject for Element in XML.
 * 
  */
public class ElementJsonSchemaBuilder extends AbstractJsonSchemaBuilder {

	XmlSchemaElement element;


	/**
	 * Besides the shared fields, fills the choice flag, choice counter and exclusion flag that
	 * addXsdElementToJsonSchema forwards.
	 */
	public ElementJsonSchemaBuilder(XmlSchemaElement element, boolean choiceElem, int choiceCntr, boolean excludeInRequired,
			boolean createDefsOnlyEntry, File xsdFile, Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {
		this.element = element;
		this.choiceElem = choiceElem;
		this.choiceCntr = choiceCntr;
		this.excludeInRequired = excludeInRequired;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	@Override
	BaseJsonElement addXsdElementToJsonSchema() {
		// The element's own getMaxOccurs() is forwarded; no parent occurrence is taken into
		// account here.
		ElementElementBuilder eeb = new ElementElementBuilder(element, choiceElem, choiceCntr, excludeInRequired, element.getMaxOccurs(),
				createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
		BaseJsonElement bje = eeb.build();
		return bje;
	}
}
