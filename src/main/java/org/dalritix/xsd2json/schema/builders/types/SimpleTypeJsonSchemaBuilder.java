/*
 * Picks the element builder for an XSD simple type by the kind of its content and returns what
 * that builder produces. A restriction becomes an enum when any facet is an enumeration, and a
 * plain restriction otherwise. Unions go to the union builder, lists raise an exception, and any
 * other content yields null.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.dalritix.xsd2json.schema.builders.elements.EnumElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.SimpleRestrictionElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.UnionElementBuilder;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class SimpleTypeJsonSchemaBuilder extends AbstractJsonSchemaBuilder {

	XmlSchemaSimpleType simpleType;

	long parentMaxOccurs;

	public SimpleTypeJsonSchemaBuilder(XmlSchemaSimpleType simpleType, long parentMaxOccurs, boolean createDefsOnlyEntry, File xsdFile,
			Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {
		this.simpleType = simpleType;
		this.parentMaxOccurs = parentMaxOccurs;
		this.xsdFile = xsdFile;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	@Override
	BaseJsonElement addXsdElementToJsonSchema() {
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {

			// One enumeration facet is enough: a restriction with a pattern and two enumeration
			// values is built as an enum, and the loop stops at the first one found.
			boolean enumType = false;
			List<XmlSchemaFacet> facets = ((XmlSchemaSimpleTypeRestriction) simpleType.getContent()).getFacets();
			// An empty facet list keeps enumType false and selects the plain restriction builder.
			if (!facets.isEmpty()) {
				for (XmlSchemaFacet facet : facets) {
					if (facet instanceof XmlSchemaEnumerationFacet) {
						enumType = true;
						break;
					}
				}
			}

			BaseJsonElement bje = null;
			if (enumType) {
				EnumElementBuilder eeb = new EnumElementBuilder(simpleType, parentMaxOccurs, null, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt,
						versionTxt);
				bje = eeb.build();
			} else {
				SimpleRestrictionElementBuilder sreb = new SimpleRestrictionElementBuilder(simpleType, parentMaxOccurs, null, createDefsOnlyEntry, typeRefAnnex,
						xsdFile, jsonSchemaExt, versionTxt);
				bje = sreb.build();
			}
			return bje;
		}
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeUnion) {
			// The union builder takes no parentMaxOccurs, so the occurrence context is not
			// forwarded for unions.
			UnionElementBuilder unionBuilder = new UnionElementBuilder(simpleType, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
			BaseJsonElement bje = unionBuilder.build();
			return bje;
		}
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeList) {
			throw new RuntimeException("Lists are not yet mapped!!!");
		}
		// Reached when content is null or of a kind other than the three checked, so callers must
		// handle a null element.
		return null;
	}

}
