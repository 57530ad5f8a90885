/*
 * Turns an XSD simple type whose content is a restriction into a SimpleRestrictionJsonElement. The
 * constructor stores the type and the conversion context, and build runs the rest. It works out a
 * base type local name, collects the length, minLength and pattern facets into an ordered map, and
 * passes both to the element along with the annotation and the stored context. The content is cast
 * to a restriction without a check, so callers must only pass restriction types.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMaxLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaMinLengthFacet;
import org.apache.ws.commons.schema.XmlSchemaPatternFacet;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.SimpleRestrictionJsonElement;

public class SimpleRestrictionElementBuilder {

	XmlSchemaSimpleType simpleType;

	File xsdFile;

	long parentMaxOccurs;

	Object fixedValue;

	boolean createDefsOnlyEntry;

	Map<String, String> typeRefAnnex;

	String jsonSchemaExt;
	
	String versionTxt;

	public SimpleRestrictionElementBuilder(XmlSchemaSimpleType simpleType, long parentMaxOccurs, Object fixedValue,
			boolean createDefsOnlyEntry, Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {
		super();
		this.simpleType = simpleType;
		this.parentMaxOccurs = parentMaxOccurs;
		this.fixedValue = fixedValue;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt=versionTxt;
	}

	/**
	 * Builds the JSON element for the restricted simple type.
	 */
	public BaseJsonElement build() {

		return addPropertiesToDefinitions(simpleType);

	}

	private BaseJsonElement addPropertiesToDefinitions(XmlSchemaSimpleType simpleType) {
		String name = simpleType.getName();

		String type = null;
		// A null base type name means the restriction's base is declared inline, so the resolved
		// base type object is examined instead.
		if (((XmlSchemaSimpleTypeRestriction) simpleType.getContent()).getBaseTypeName() == null) {
			XmlSchemaSimpleTypeRestriction cont = (XmlSchemaSimpleTypeRestriction) simpleType.getContent();
			XmlSchemaSimpleType baseType = cont.getBaseType();
			// Without a base type name, the type is taken from the item type of an anonymous list
			// base type, from the base of an anonymous restriction, or is anySimpleType for a union.
			if (baseType.getContent() instanceof XmlSchemaSimpleTypeList) {
				QName itemTypeName = ((XmlSchemaSimpleTypeList) baseType.getContent()).getItemTypeName();
				type = itemTypeName.getLocalPart();
			} else if (baseType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {
				// Only one level of nesting is followed here: the inline restriction's own named
				// base supplies the type.
				type = ((XmlSchemaSimpleTypeRestriction) baseType.getContent()).getBaseTypeName().getLocalPart();
			} else {
				type = "anySimpleType";
			}

		} else {
			type = ((XmlSchemaSimpleTypeRestriction) simpleType.getContent()).getBaseTypeName().getLocalPart();
		}

		XmlSchemaAnnotation annotation = simpleType.getAnnotation();

		// The two literal 1 arguments are fixed for every restricted type. The facet map built
		// below may be null, and the file is passed as its path string.
		BaseJsonElement bjs = new SimpleRestrictionJsonElement(name, type, 1, 1, parentMaxOccurs, typeRefAnnex,
				annotation, addPropertiesToSimpleTypeJsonSchema(simpleType), createDefsOnlyEntry, xsdFile.getPath(), jsonSchemaExt,versionTxt);

		return bjs;
	}

	/**
	 * Collects the maxLength (from length or maxLength), minLength and pattern
	 * facets of a restriction.
	 * 
	 * @param simpleType
	 * @return the facet properties, or null if the type is no restriction or has
	 *         no facets
	 */

	private Map<String, String> addPropertiesToSimpleTypeJsonSchema(XmlSchemaSimpleType simpleType) {

		// Null stays the result when the content is not a restriction or has no facets. If facets
		// exist but none are of the handled kinds, the result is an empty map instead.
		Map<String, String> propList = null;

		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {

			XmlSchemaSimpleTypeRestriction content = (XmlSchemaSimpleTypeRestriction) simpleType.getContent();
			List<XmlSchemaFacet> facets = content.getFacets();
			if (!facets.isEmpty()) {
				// LinkedHashMap keeps the keys in the order their facets first appear in the
				// schema.
				propList = new LinkedHashMap<>();
				for (XmlSchemaFacet facet : facets) {
					// length and maxLength write to the same key, so a later facet overwrites an
					// earlier one. For example, length 5 followed by maxLength 10 leaves maxLength
					// "10". Several pattern facets likewise leave only the last.
					if (facet instanceof XmlSchemaLengthFacet || facet instanceof XmlSchemaMaxLengthFacet) {
						propList.put("maxLength", facet.getValue().toString());
					} else if (facet instanceof XmlSchemaMinLengthFacet) {
						propList.put("minLength", facet.getValue().toString());
					} else if (facet instanceof XmlSchemaPatternFacet) {
						propList.put("pattern", facet.getValue().toString());
					}
				}
			}

		}
		return propList;
	}

}
