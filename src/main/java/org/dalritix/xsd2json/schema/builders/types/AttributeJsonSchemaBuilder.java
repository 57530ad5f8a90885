/*
 * Builds the JSON schema for a single XSD attribute by handing the attribute and the shared
 * settings to AttributeElementBuilder; the inherited createJsonSchema then lays out the result.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.dalritix.xsd2json.schema.builders.elements.AttributeElementBuilder;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

/**
 * @ClassName:  AttributeJsonSchemaBuilder.java
 
 * @Description: This class builds the JsonSchemaObject for Attribute Element in XML.
 * 
  */
public class AttributeJsonSchemaBuilder extends AbstractJsonSchemaBuilder {

	XmlSchemaAttribute attribute;
	long parentMaxOccurs;

	/**
	 * Only fills fields; no work is done until createJsonSchema calls addXsdElementToJsonSchema.
	 */
	public AttributeJsonSchemaBuilder(XmlSchemaAttribute attribute, File xsdFile, long parentMaxOccurs,
			boolean createDefsOnlyEntry, Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {
		this.attribute = attribute;
		this.xsdFile = xsdFile;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;

	}

	@Override
	BaseJsonElement addXsdElementToJsonSchema() {
		// The instanceof test fails only for a null attribute, which therefore ends in the
		// RuntimeException rather than a builder call.
		if (attribute instanceof XmlSchemaAttribute) {
			AttributeElementBuilder eeb = new AttributeElementBuilder(attribute, parentMaxOccurs,
					createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
			BaseJsonElement bje = eeb.build();
			return bje;
		} else {
			throw new RuntimeException("Wrong Configuration for Attribute!");
		}
	}
}
