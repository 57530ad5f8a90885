/*
 * Turns one XSD attribute into a JSON element representation. The constructor only stores its
 * arguments, and build() does the conversion. An attribute with an anonymous inline simple type
 * whose content is a restriction is passed to EnumElementBuilder if any facet is an enumeration,
 * and to SimpleRestrictionElementBuilder otherwise. Every other attribute becomes a plain
 * BaseJsonElement built from its name, type, use and fixed value.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class AttributeElementBuilder {

	XmlSchemaAttribute attribute;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	File xsdFile;
	Map<String, String> typeRefAnnex;
	String jsonSchemaExt;
	String versionTxt;

	public AttributeElementBuilder(XmlSchemaAttribute attribute, long parentMaxOccurs, boolean createDefsOnlyEntry, File xsdFile, 
			Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {
		this.attribute = attribute;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {
		return this.addAttributeToDefinitions(this.attribute);
	}

	private BaseJsonElement addAttributeToDefinitions(XmlSchemaAttribute attribute) {
		// A declared name is used when there is one; otherwise the local part of the referenced
		// attribute is used, so ref="xml:lang" yields "lang".
		String name = attribute.getName() != null? attribute.getName() : attribute.getRefBase().getTargetQName().getLocalPart();
		// The type is the local part of the declared type, so type="xs:string" gives "string".
		// Failing that it is the ref target's local part, and "anySimpleType" when neither is
		// present.
		String type = attribute.getSchemaTypeName() != null && attribute.getSchemaTypeName().getLocalPart() != null? attribute.getSchemaTypeName().getLocalPart() : 
			(attribute.getRefBase() != null && attribute.getRefBase().getTargetQName() != null ? attribute.getRefBase().getTargetQName().getLocalPart() : "anySimpleType");
		// Only use="required" makes the attribute required, compared case-insensitively.
		boolean required = "required".equalsIgnoreCase(attribute.getUse().toString());
		String fixedVal = attribute.getFixedValue();
		XmlSchemaAnnotation annotation = attribute.getAnnotation();
		XmlSchemaSimpleType simpleType = attribute.getSchemaType();
		// Named simple types, and inline types whose content is a list or union, fall through to
		// the plain element built at the end.
		if (simpleType != null && simpleType.isAnonymous()){ // inline simple type
			XmlSchemaSimpleTypeContent simpleTypeContent = simpleType.getContent();
			if (simpleTypeContent instanceof XmlSchemaSimpleTypeRestriction) {
				// an enumeration facet makes the restriction an enum
				boolean enumType = false;
				List<XmlSchemaFacet> facets = ((XmlSchemaSimpleTypeRestriction) simpleTypeContent).getFacets();
				if (!facets.isEmpty()) {
					for(XmlSchemaFacet facet : facets) {
						if(facet instanceof XmlSchemaEnumerationFacet) {
							enumType = true;
							break;
						}
					}
				}
				BaseJsonElement bje = null;
				// The anonymous type is given the attribute's name before it is handed on, so the
				// delegated builder labels its output after the attribute. This changes the schema
				// object itself.
				simpleType.setName(name);
				if(enumType) {
					// The enum path passes a fixed 1 where the restriction path below passes
					// parentMaxOccurs.
					EnumElementBuilder eeb = new EnumElementBuilder(simpleType, 1, fixedVal, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
					bje = eeb.build();					
				}else {
					SimpleRestrictionElementBuilder sreb = new SimpleRestrictionElementBuilder(simpleType, parentMaxOccurs, fixedVal, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
					bje = sreb.build();					
				}
				return bje;
			}
		}
		// The minimum is 1 for a required attribute and 0 otherwise. The maximum is 1, and
		// parentMaxOccurs is passed through unchanged.
		BaseJsonElement bjs = new BaseJsonElement(name, type, required? 1 : 0, 1, parentMaxOccurs, typeRefAnnex, annotation, null, fixedVal, createDefsOnlyEntry, xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return bjs;
	}
}
