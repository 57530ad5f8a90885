/*
 * Converts one XSD complex type into a BaseJsonElement for the shared layout in createJsonSchema.
 * Attributes are built first; then, if the type has simple or complex content, the result comes
 * solely from BaseExtensionElementBuilder, and neither the attribute elements nor any particle
 * appear in it. Otherwise a sequence or choice particle becomes one more property and everything
 * is wrapped in a ComplexJsonElement named after compName. Attribute, choice and wrapper calls use
 * an effective max occurrence: 1 for mixed content, the parent's value when it exceeds 1, or else
 * the type's own maxOccurs.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaComplexContent;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.dalritix.xsd2json.schema.builders.elements.AttributeElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.BaseExtensionElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.ChoiceElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.SequenceElementBuilder;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.ComplexJsonElement;
import org.dalritix.xsd2json.utils.NamingUtils;

/**
 * @ClassName:  ComplexTypeJsonSchemaBuilder.java
 
 * @Description: This class defines the Json Object for XMl Complex Type
 * 
  */
public class ComplexTypeJsonSchemaBuilder extends AbstractJsonSchemaBuilder {

	XmlSchemaComplexType complexType;
	String compName;
	/**
	 * Max occurrence of the enclosing particle; values above 1 override the type's own maxOccurs
	 * downstream.
	 */
	long parentMaxOccurs;
	/**
	 * Not assigned in this class, so it reaches ComplexJsonElement as false unless other code in
	 * the package sets it.
	 */
	boolean extendOrRestrictType;
	/**
	 * Name handed to BaseExtensionElementBuilder: the schema file's base name in defs-only mode,
	 * else compName.
	 */
	String baseCompName;

	public ComplexTypeJsonSchemaBuilder(XmlSchemaComplexType complexType, String compName, long parentMaxOccurs,
			boolean createDefsOnlyEntry, File xsdFile, Map<String, String> typeRefAnnex, String jsonSchemaExt,
			String versionTxt) {
		this.complexType = complexType;
		this.compName = compName;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		if (this.createDefsOnlyEntry) {
			// E.g. "PurchaseOrder.xsd" passes "PurchaseOrder" to makeLowerCamelCase; the extension
			// is found case-insensitively, and a file name without ".xsd" makes substring throw
			// StringIndexOutOfBoundsException.
			baseCompName = NamingUtils.makeLowerCamelCase(
					xsdFile.getName().substring(0, xsdFile.getName().toLowerCase().lastIndexOf(".xsd")));
		} else {
			baseCompName = compName;
		}
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	@SuppressWarnings("unchecked")
	@Override
	BaseJsonElement addXsdElementToJsonSchema() {
		// The mixed flag is stored on the instance and stays set, so the later attribute, choice
		// and wrapper calls all use 1 as their max occurrence.
		if (complexType.isMixed()) {
			this.isMixedContent = true;
			System.out.println("Mixed XSD: " + xsdFile.getPath());
		}
		// Defaults for a type without a particle: at most one occurrence, optional.
		long maxOccurs = 1;
		long minOccurs = 0;
		if (complexType instanceof XmlSchemaComplexType) {
			// Collects the attribute elements and at most one particle element, in that order, as
			// the wrapper's properties.
			List<BaseJsonElement> properties = new ArrayList<BaseJsonElement>();
			for (XmlSchemaAttributeOrGroupRef attr : complexType.getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					// Effective max occurrence, e.g. parentMaxOccurs 4 gives 4, while
					// parentMaxOccurs 1 gives maxOccurs, still its default 1 because the particle
					// is read later.
					AttributeElementBuilder aeb = new AttributeElementBuilder((XmlSchemaAttribute) attr,
							isMixedContent ? 1 : parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs,
							createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
					properties.add(aeb.build());
				} else if (attr instanceof XmlSchemaAttributeGroupRef) {
					// An attribute group reference aborts the whole conversion with a
					// RuntimeException.
					throw new RuntimeException("XmlSchemaAttributeGroupRef of complex type is not yet mapped!!!");
				}
			}
			// A content model returns early, so the attribute elements built above and any
			// particle are left out of the result; an unhandled model yields null.
			if (complexType.getContentModel() != null && (complexType.getContentModel() instanceof XmlSchemaSimpleContent
					|| complexType.getContentModel() instanceof XmlSchemaComplexContent)) {
				if (complexType.getContentModel() instanceof XmlSchemaSimpleContent) {
					return getTypeOfSimpleContentModel(
							(XmlSchemaSimpleContent) complexType.getContentModel(), parentMaxOccurs, typeRefAnnex,
							xsdFile, jsonSchemaExt, versionTxt);
				} else if (complexType.getContentModel() instanceof XmlSchemaComplexContent) {
					return getComplexContentModel(
							(XmlSchemaComplexContent) complexType.getContentModel(), parentMaxOccurs, typeRefAnnex,
							xsdFile, jsonSchemaExt, versionTxt);
				}
			}
			XmlSchemaParticle particle = complexType.getParticle();
			// Without a particle, the wrapper gets only the attribute elements and the default
			// bounds.
			if (particle != null) {
				// The particle's own bounds replace the defaults and are used below and for the
				// wrapper element.
				maxOccurs = particle.getMaxOccurs();
				minOccurs = particle.getMinOccurs();
				if (particle instanceof XmlSchemaSequence) {
					XmlSchemaSequence seqItm = (XmlSchemaSequence) particle;
					// E.g. a sequence of three items with maxOccurs 3 becomes 1, while maxOccurs 2
					// stays 2.
					if (maxOccurs == seqItm.getItems().size()) {
						// maxOccurs equal to the number of items is reset to a single occurrence
						maxOccurs = 1;
					}
					// Unlike attributes and the choice branch, the max occurrence here ignores
					// mixed content; the mixed flag is passed separately.
					SequenceElementBuilder seb = new SequenceElementBuilder((XmlSchemaSequence) particle, isMixedContent,
							false, 0, parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs, createDefsOnlyEntry,
							typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
					properties.add(seb.build());
				}
				// A separate if, so a particle that is neither a sequence nor a choice adds no
				// property.
				if (particle instanceof XmlSchemaChoice) {
					XmlSchemaChoice chItm = (XmlSchemaChoice) particle;
					if (maxOccurs == chItm.getItems().size()) {
						maxOccurs = 1;
					}
					// Each choice starts its entry counter at zero.
					int multipleChoiceEntryCounter = 0;
					ChoiceElementBuilder ceb = new ChoiceElementBuilder(
							(XmlSchemaChoice) particle, isMixedContent, multipleChoiceEntryCounter,
							isMixedContent ? 1
									: parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs,
							createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
					properties.add(ceb.build());
				}
			}
			// compName serves as both name and type, and no annotation is passed; minOccurs and
			// maxOccurs are the particle's values after the reset above.
			ComplexJsonElement cje = new ComplexJsonElement(compName,
					compName, extendOrRestrictType, minOccurs, maxOccurs,
					isMixedContent ? 1 : parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs, isMixedContent,
					typeRefAnnex, null, properties, xsdFile.getPath(), createDefsOnlyEntry, jsonSchemaExt, versionTxt);
			return cje;
		} else {
			throw new RuntimeException("Wrong Configuration for Complex Type!");
		}
	}

	/**
	 * All three supported content kinds go to the same builder with the content model's mixed
	 * flag; any other kind prints its class name and returns null, which addXsdElementToJsonSchema
	 * passes on to its caller.
	 */
	private BaseJsonElement getComplexContentModel(XmlSchemaComplexContent complexContentModel, long parentMaxOccurs,
			Map<String, String> typeRefAnnex, File baseXsdFile, String jsonSchemaExt, String versionTxt) {
		if (complexContentModel.getContent() instanceof XmlSchemaSimpleContentExtension) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			return beeb.build();
		} else if (complexContentModel.getContent() instanceof XmlSchemaComplexContentExtension) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			return beeb.build();
		} else if (complexContentModel.getContent() instanceof XmlSchemaComplexContentRestriction) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			return beeb.build();
		} else {
			System.out.println("Unhandled XmlSchemaComplexContent Type: "
					+ complexContentModel.getContent().getClass().getName());
		}
		return null;
	}

	@SuppressWarnings("unused")
	private List<BaseJsonElement> getTypeOfComplexContentModel(XmlSchemaComplexContent complexContentModel,
			long parentMaxOccurs, Map<String, String> typeRefAnnex, File baseXsdFile, String jsonSchemaExt,
			String versionTxt) {
		List<BaseJsonElement> allElements = new ArrayList<BaseJsonElement>();
		long maxOccurs = 1;
		if (complexContentModel.getContent() instanceof XmlSchemaSimpleContentExtension) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			allElements.add(beeb.build());
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaSimpleContentExtension) complexContentModel
					.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					AttributeElementBuilder aeb = new AttributeElementBuilder((XmlSchemaAttribute) attr,
							isMixedContent ? 1 : parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs, createDefsOnlyEntry,
							baseXsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
					allElements.add(aeb.build());
				}
			}
			return allElements;
		} else if (complexContentModel.getContent() instanceof XmlSchemaComplexContentExtension) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			allElements.add(beeb.build());
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaComplexContentExtension) complexContentModel
					.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					AttributeElementBuilder aeb = new AttributeElementBuilder((XmlSchemaAttribute) attr,
							isMixedContent ? 1 : parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs, createDefsOnlyEntry,
							baseXsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
					allElements.add(aeb.build());
				}
			}
			return allElements;
		} else if (complexContentModel.getContent() instanceof XmlSchemaComplexContentRestriction) {
			BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(
					complexContentModel.getContent(), baseCompName, complexContentModel.isMixed(),
					parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
			allElements.add(beeb.build());
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaComplexContentRestriction) complexContentModel
					.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					AttributeElementBuilder aeb = new AttributeElementBuilder((XmlSchemaAttribute) attr,
							isMixedContent ? 1 : parentMaxOccurs > 1 ? parentMaxOccurs : maxOccurs, createDefsOnlyEntry,
							baseXsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
					allElements.add(aeb.build());
				}
			}
			return allElements;
		} else {
			System.out.println("Unhandled XmlSchemaComplexContent Type: "
					+ complexContentModel.getContent().getClass().getName());
		}
		return allElements;
	}

	/**
	 * Only extensions that name a base type and restrictions are built; everything else yields
	 * null.
	 */
	private BaseJsonElement getTypeOfSimpleContentModel(XmlSchemaSimpleContent simpleContentModel,
			long parentMaxOccurs, Map<String, String> typeRefAnnex, File baseXsdFile, String jsonSchemaExt,
			String versionTxt) {
		if (simpleContentModel.getContent() instanceof XmlSchemaSimpleContentExtension ||
			simpleContentModel.getContent() instanceof XmlSchemaComplexContentExtension ||
			simpleContentModel.getContent() instanceof XmlSchemaSimpleContentRestriction) {
			if (simpleContentModel.getContent() instanceof XmlSchemaSimpleContentRestriction
					|| ((XmlSchemaSimpleContentExtension) simpleContentModel.getContent()).getBaseTypeName() != null) {
				// Simple content is always built as not mixed, and parentMaxOccurs is passed
				// unchanged, without the effective-occurrence rule.
				BaseExtensionElementBuilder beeb = new BaseExtensionElementBuilder(simpleContentModel.getContent(),
						baseCompName, false, parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, baseXsdFile, jsonSchemaExt, versionTxt);
				return beeb.build();
			}
		}
		return null;
	}

}
