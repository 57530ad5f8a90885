/*
 * Converts the content of a complex type (a simpleContent or complexContent extension or
 * restriction) into a ComplexJsonElement. Its properties are, in order: one entry for the base
 * type, one entry per directly declared attribute, and, for complex content extensions only, the
 * converted sequence or choice. Built-in XSD base types are collapsed into an entry named "$",
 * while user-defined bases keep their own name. The occurrence value handed to the children
 * follows one rule throughout: 1 for mixed content, otherwise parentMaxOccurs when it exceeds 1,
 * otherwise 1. A constructor stores all inputs, and build() runs the conversion once per call.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.ComplexJsonElement;

public class BaseExtensionElementBuilder {

	XmlSchemaContent baseExtension;
	String baseName;
	boolean mixedContent;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	File xsdFile;
	Map<String, String> typeRefAnnex;
	String jsonSchemaExt;
	String versionTxt;

	public BaseExtensionElementBuilder(XmlSchemaContent baseExtension, String baseName, boolean mixedContent, long parentMaxOccurs, boolean createDefsOnlyEntry, Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {
		this.baseExtension = baseExtension;
		this.baseName = baseName;
		this.mixedContent = mixedContent;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	public BaseJsonElement build() {
		return this.addBaseExtension(this.baseExtension);
	}

	private BaseJsonElement addBaseExtension(XmlSchemaContent extensionElement) {
		List<BaseJsonElement> properties = new ArrayList<BaseJsonElement>();
		String baseTypeName = null;
		// The base entry always gets minimum 0 and maximum 1, whatever the content kind.
		long minOcrs = 0;
		long maxOcrs = 1;
		if(extensionElement instanceof XmlSchemaComplexContentExtension){
			XmlSchemaComplexContentExtension extCont = (XmlSchemaComplexContentExtension) extensionElement;
			baseTypeName = extCont.getBaseTypeName().getLocalPart();
		}else if(extensionElement instanceof XmlSchemaComplexContentRestriction){
			XmlSchemaComplexContentRestriction restCont = (XmlSchemaComplexContentRestriction) extensionElement;
			baseTypeName = restCont.getBaseTypeName().getLocalPart();
		}else if(extensionElement instanceof XmlSchemaSimpleContentExtension){
			XmlSchemaSimpleContentExtension extCont = (XmlSchemaSimpleContentExtension) extensionElement;
			baseTypeName = extCont.getBaseTypeName().getLocalPart();
		}else if(extensionElement instanceof XmlSchemaSimpleContentRestriction){
			XmlSchemaSimpleContentRestriction restCont = (XmlSchemaSimpleContentRestriction) extensionElement;
			baseTypeName = restCont.getBaseTypeName().getLocalPart();
		}
		// The comparison is case-insensitive against the XSD built-in datatype names, so any
		// match, or a missing base, is renamed "$". For example, base "xs:decimal" gives "$" while
		// "AddressType" stays "AddressType". A user type that happens to be called "Name" or "ID"
		// is also renamed.
		if(baseTypeName == null || baseTypeName.toLowerCase().equals("anytype")
				|| baseTypeName.toLowerCase().equals("anyuri")
				|| baseTypeName.toLowerCase().equals("base64binary")
				|| baseTypeName.toLowerCase().equals("duration")
				|| baseTypeName.toLowerCase().equals("entities")
				|| baseTypeName.toLowerCase().equals("entity")
				|| baseTypeName.toLowerCase().equals("hexbinary")
				|| baseTypeName.toLowerCase().equals("id")
				|| baseTypeName.toLowerCase().equals("idref")
				|| baseTypeName.toLowerCase().equals("idrefs")
				|| baseTypeName.toLowerCase().equals("language")
				|| baseTypeName.toLowerCase().equals("name")
				|| baseTypeName.toLowerCase().equals("ncname")
				|| baseTypeName.toLowerCase().equals("nmtoken")
				|| baseTypeName.toLowerCase().equals("nmtokens")
				|| baseTypeName.toLowerCase().equals("normalizedstring")
				|| baseTypeName.toLowerCase().equals("notation")
				|| baseTypeName.toLowerCase().equals("qname")
				|| baseTypeName.toLowerCase().equals("string")
				|| baseTypeName.toLowerCase().equals("token")
				|| baseTypeName.toLowerCase().equals("boolean")
				|| baseTypeName.toLowerCase().equals("decimal")
				|| baseTypeName.toLowerCase().equals("float")
				|| baseTypeName.toLowerCase().equals("double")
				|| baseTypeName.toLowerCase().equals("byte")
				|| baseTypeName.toLowerCase().equals("int")
				|| baseTypeName.toLowerCase().equals("integer")
				|| baseTypeName.toLowerCase().equals("long")
				|| baseTypeName.toLowerCase().equals("negativeinteger")
				|| baseTypeName.toLowerCase().equals("nonnegativeinteger")
				|| baseTypeName.toLowerCase().equals("nonpositiveinteger")
				|| baseTypeName.toLowerCase().equals("positiveinteger")
				|| baseTypeName.toLowerCase().equals("short")
				|| baseTypeName.toLowerCase().equals("unsignedbyte")
				|| baseTypeName.toLowerCase().equals("unsignedint")
				|| baseTypeName.toLowerCase().equals("unsignedlong")
				|| baseTypeName.toLowerCase().equals("unsignedshort")
				|| baseTypeName.toLowerCase().equals("time")
				|| baseTypeName.toLowerCase().equals("date")
				|| baseTypeName.toLowerCase().equals("datetime")
				|| baseTypeName.toLowerCase().equals("gyear")
				|| baseTypeName.toLowerCase().equals("gday")
				|| baseTypeName.toLowerCase().equals("gmonth")
				|| baseTypeName.toLowerCase().equals("gyearmonth")
				|| baseTypeName.toLowerCase().equals("gmonthday")){
			baseTypeName = "$";
		}
		// The entry's type comes from getType and keeps the real base name even when its name
		// became "$". The occurrence value is 1 for mixed content; otherwise parentMaxOccurs 5
		// gives 5, while 0 or 1 gives maxOcrs, which is 1.
		BaseJsonElement bje = new BaseJsonElement(baseTypeName,
				getType(extensionElement),
				minOcrs, 
				maxOcrs,
				mixedContent ? 1 : (parentMaxOccurs > 1 ? parentMaxOccurs : maxOcrs),
						typeRefAnnex, null, null, null, createDefsOnlyEntry, xsdFile.getPath(), jsonSchemaExt, versionTxt);
		properties.add(bje);
		List<XmlSchemaAttributeOrGroupRef> attributes = getAttributesOfContent(extensionElement);
		for (XmlSchemaAttributeOrGroupRef attr : attributes) {
			// Attribute group references in the list are skipped, so only directly declared
			// attributes become properties.
			if (attr instanceof XmlSchemaAttribute) {
				// The attribute gets the same occurrence value as the base entry, so repeated
				// parents propagate their count to each attribute.
				AttributeElementBuilder aeb = new AttributeElementBuilder((XmlSchemaAttribute) attr, mixedContent ? 1 : 
					(parentMaxOccurs > 1? parentMaxOccurs : maxOcrs), createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
				properties.add(aeb.build());
			}
		}
		// Only extensions contribute a particle here. A complex content restriction adds only its
		// base entry and its attributes.
		if (extensionElement instanceof XmlSchemaComplexContentExtension) {
			if (((XmlSchemaComplexContentExtension) extensionElement).getParticle() != null) {
				BaseJsonElement particleJson = this.getParticlesOfContent(((XmlSchemaComplexContentExtension) extensionElement).getParticle());
				properties.add(particleJson);
			}
		}
		String type = this.getType(extensionElement);
		// Without a baseName the result is named after the base type's local part, for example
		// "AddressType".
		return new ComplexJsonElement(baseName != null? baseName : type, type, true, 0, 1, parentMaxOccurs, mixedContent, typeRefAnnex, null, properties, xsdFile.getPath(), createDefsOnlyEntry, jsonSchemaExt, versionTxt);
	}

	/**
	 * A sequence receives the particle's own maxOccurs when parentMaxOccurs is at most 1, and
	 * parentMaxOccurs otherwise. So parent 1 with a sequence maxOccurs of 3 gives 3, and parent 4
	 * gives 4. Any other particle kind returns null, and the caller still adds that null to the
	 * properties.
	 */
	private BaseJsonElement getParticlesOfContent(XmlSchemaParticle particleElement) {
		if (particleElement instanceof XmlSchemaSequence) {
			SequenceElementBuilder seb = new SequenceElementBuilder((XmlSchemaSequence) particleElement, mixedContent, false, 0, parentMaxOccurs <= 1 ? particleElement.getMaxOccurs() : parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
			return seb.build();
		} else if (particleElement instanceof XmlSchemaChoice) {
			// When the content is a complex content extension, the choice is given the extension
			// particle's own maxOccurs, which replaces parentMaxOccurs. That extension is the only
			// caller path here.
			long prntMxOcrs = parentMaxOccurs;
			if(baseExtension instanceof XmlSchemaComplexContentExtension){
				XmlSchemaComplexContentExtension complexContentExtension = (XmlSchemaComplexContentExtension)baseExtension;
				prntMxOcrs = complexContentExtension.getParticle().getMaxOccurs();
			}
			ChoiceElementBuilder ceb = new ChoiceElementBuilder((XmlSchemaChoice) particleElement, mixedContent, 0, prntMxOcrs, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
			return ceb.build();
		}
		return null;
	}

	/**
	 * The four checks are on distinct classes, so at most one list is picked. Any other content
	 * yields the empty list created first.
	 */
	private List<XmlSchemaAttributeOrGroupRef> getAttributesOfContent(XmlSchemaContent extensionElement) {
		List<XmlSchemaAttributeOrGroupRef> attributes = new ArrayList<XmlSchemaAttributeOrGroupRef>();
		if (extensionElement instanceof XmlSchemaSimpleContentExtension) {
			attributes = ((XmlSchemaSimpleContentExtension) extensionElement).getAttributes();
		}
		if (extensionElement instanceof XmlSchemaComplexContentExtension) {
			attributes = ((XmlSchemaComplexContentExtension) extensionElement).getAttributes();
		}
		if (extensionElement instanceof XmlSchemaComplexContentRestriction) {
			attributes = ((XmlSchemaComplexContentRestriction) extensionElement).getAttributes();
		}
		if (extensionElement instanceof XmlSchemaSimpleContentRestriction) {
			attributes = ((XmlSchemaSimpleContentRestriction) extensionElement).getAttributes();
		}
		return attributes;
	}

	/**
	 * Only the base type of a simple content extension or restriction, complex extension or
	 * complex restriction is read. Anything else returns null.
	 */
	private String getType(XmlSchemaContent extensionElement) {
		// This yields the same local part that addBaseExtension read before the "$" substitution.
		// That is how the base entry keeps a real type such as "string" while its name is "$".
		String type = null;
		if (extensionElement instanceof XmlSchemaSimpleContentExtension) {
			type = ((XmlSchemaSimpleContentExtension) extensionElement).getBaseTypeName().getLocalPart();
		} else if (extensionElement instanceof XmlSchemaComplexContentExtension) {
			type = ((XmlSchemaComplexContentExtension) extensionElement).getBaseTypeName().getLocalPart();
		} else if (extensionElement instanceof XmlSchemaComplexContentRestriction) {
			type = ((XmlSchemaComplexContentRestriction) extensionElement).getBaseTypeName().getLocalPart();
		} else if (extensionElement instanceof XmlSchemaSimpleContentRestriction) {
			type = ((XmlSchemaSimpleContentRestriction) extensionElement).getBaseTypeName().getLocalPart();
		}
		return type;
	}
}
