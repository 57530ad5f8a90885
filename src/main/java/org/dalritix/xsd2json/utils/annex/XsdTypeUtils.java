/*
 * Static helpers that turn XmlSchema objects into lists of type local names, with namespaces
 * dropped. Attribute and element lookups each return one name, falling back from the declared type
 * to the ref target to "anySimpleType". Simple-type, complex-type and group lookups return the
 * object's own name first, then names found in restriction or extension bases, union members,
 * attributes and nested sequence and choice particles. The private helpers call one another
 * recursively down through content models and particles, and results may contain repeats.
 */
package org.dalritix.xsd2json.utils.annex;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaChoiceMember;
import org.apache.ws.commons.schema.XmlSchemaComplexContent;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSequenceMember;
import org.apache.ws.commons.schema.XmlSchemaSimpleContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;

public class XsdTypeUtils {

	/**
	 * For example, type="xs:int" gives "int", ref="tns:lang" without a type gives "lang", and an
	 * attribute with an inline anonymous type has neither and gives "anySimpleType".
	 */
	public static String getTypeOfAttribute(XmlSchemaAttribute attribute) {
		String attrType = attribute.getSchemaTypeName() != null ? attribute.getSchemaTypeName().getLocalPart() : null;
		if (attrType == null) {
			// A ref whose target QName is null falls back the same as having no ref.
			if (attribute.getRef() != null) {
				if (attribute.getRef().getTargetQName() != null) {
					attrType = attribute.getRef().getTargetQName().getLocalPart();
				} else {
					attrType = "anySimpleType";
				}
			} else {
				attrType = "anySimpleType";
			}
		}
		return attrType;
	}
	
	/**
	 * Uses the same fallback order as attributes. An element with an inline complexType gets
	 * "anySimpleType", so its children are not collected through this call.
	 */
	public static String getTypeOfElement(XmlSchemaElement element) {
		String elemType = element.getSchemaTypeName() != null ? element.getSchemaTypeName().getLocalPart() : null;
		if (elemType == null) {
			if (element.getRef() != null) {
				if (element.getRef().getTargetQName() != null) {
					elemType = element.getRef().getTargetQName().getLocalPart();
				} else {
					elemType = "anySimpleType";
				}
			} else {
				elemType = "anySimpleType";
			}
		}
		return elemType;
	}
	
	/**
	 * The first entry is always the simple type's own name. A restriction then adds its named
	 * base type, and a union the names of its named member types.
	 */
	public static List<String> getTypeOfSimpleType(XmlSchemaSimpleType simpleType) {
		List<String> allTypesOfSimpleType = new ArrayList<String>();
		// getQName() is used without a null check, so a named type is required; the callers here
		// pass global types taken from getSchemaTypes().
		allTypesOfSimpleType.add(simpleType.getQName().getLocalPart());
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {
		 	QName baseTypeName = ((XmlSchemaSimpleTypeRestriction) simpleType.getContent()).getBaseTypeName();
		 	if (baseTypeName != null)
		 		allTypesOfSimpleType.add(baseTypeName.getLocalPart());
		}
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeUnion) {
			// For example, memberTypes="xs:int xs:string" appends "int" and "string" after the
			// type's own name.
			for (QName qname : ((XmlSchemaSimpleTypeUnion)simpleType.getContent()).getMemberTypesQNames()) {
				String type = qname.getLocalPart();
				allTypesOfSimpleType.add(type);
			}
		} else {
			return allTypesOfSimpleType;
		}
		return allTypesOfSimpleType;
	}
	
	/**
	 * Names are collected in order: own name, direct attribute types, content-model names,
	 * particle names. A Person type with attribute id of xs:ID and a sequence holding an element
	 * of xs:string gives [Person, ID, string].
	 */
	public static List<String> getTypeOfComplexType(XmlSchemaComplexType complexTypeType) {
		List<String> allTypesOfComplexType = new ArrayList<>();
		String type = complexTypeType.getQName().getLocalPart();
		allTypesOfComplexType.add(type);
		for (XmlSchemaAttributeOrGroupRef attr : complexTypeType.getAttributes()) {
			if (attr instanceof XmlSchemaAttribute) {
				allTypesOfComplexType.add(getTypeOfAttribute((XmlSchemaAttribute) attr));
			}
			if (attr instanceof XmlSchemaAttributeGroupRef) {
				// An attribute group reference stops the whole scan with this RuntimeException,
				// which propagates out of the SchemaAnnexUtils constructor.
				throw new RuntimeException("XmlSchemaAttributeGroupRef of complex type is not yet mapped!!!");
			}
		}
		if (complexTypeType.getContentModel() != null) {
			allTypesOfComplexType.addAll(getTypeOfContentModel(complexTypeType.getContentModel()));
		}
		if (complexTypeType.getParticle() != null) {
			allTypesOfComplexType.addAll(getTypeOfParticle(complexTypeType.getParticle()));
		}
		return allTypesOfComplexType;
	}
	
	/**
	 * Overload for named model groups: the group's own name followed by the element types of its
	 * sequence or choice, since groups carry no attributes here.
	 */
	public static List<String> getTypeOfComplexType(XmlSchemaGroup groupType) {
		List<String> allTypesOfComplexType = new ArrayList<>();
		String type = groupType.getQName().getLocalPart();
		allTypesOfComplexType.add(type);
		if (groupType.getParticle() != null) {
			allTypesOfComplexType.addAll(getTypeOfParticle(groupType.getParticle()));
		}
		return allTypesOfComplexType;
	}
	
	/**
	 * Only sequence and choice are handled; any other particle kind, such as xs:all, yields an
	 * empty list.
	 */
	private static List<String> getTypeOfParticle(XmlSchemaParticle particle) {
		List<String> allTypesOfParticle = new ArrayList<>();
		if (particle instanceof XmlSchemaSequence) {
			XmlSchemaSequence resolvedSequence = (XmlSchemaSequence) particle;
			allTypesOfParticle.addAll(getTypeOfSequence(resolvedSequence));
		}
		if (particle instanceof XmlSchemaChoice) {
			XmlSchemaChoice resolvedChoice = (XmlSchemaChoice) particle;
			allTypesOfParticle.addAll(getTypeOfChoice(resolvedChoice));
		}
		return allTypesOfParticle;
	}
	
	/**
	 * Recurses through nested choices and sequences to any depth; other members, such as group
	 * references or wildcards, contribute nothing.
	 */
	private static List<String> getTypeOfChoice(XmlSchemaChoice choice) {
		List<String> choiceTypesList = new ArrayList<String>();
		for (XmlSchemaChoiceMember item : choice.getItems()) {
			if (item instanceof XmlSchemaElement) {
				choiceTypesList.add(getTypeOfElement((XmlSchemaElement) item));
			}
			if (item instanceof XmlSchemaChoice) {
				choiceTypesList.addAll(getTypeOfChoice((XmlSchemaChoice) item));
			}
			if (item instanceof XmlSchemaSequence) {
				choiceTypesList.addAll(getTypeOfSequence((XmlSchemaSequence) item));
			}
		}
		return choiceTypesList;
	}
	
	/**
	 * A sequence descends into elements and nested choices only; a sequence directly inside a
	 * sequence is not visited.
	 */
	private static List<String> getTypeOfSequence(XmlSchemaSequence sequence) {
		List<String> sequenceTypesList = new ArrayList<String>();
		for (XmlSchemaSequenceMember item : sequence.getItems()) {
			if (item instanceof XmlSchemaElement) {
				sequenceTypesList.add(getTypeOfElement((XmlSchemaElement) item));
			}
			if (item instanceof XmlSchemaChoice) {
				sequenceTypesList.addAll(getTypeOfChoice((XmlSchemaChoice) item));
			}
		}
		return sequenceTypesList;
	}

	/**
	 * Delegates to the simple or complex helper first. A complex-content extension then has its
	 * base type and attribute types added a second time, so those names appear twice; repeats do
	 * not change lookups in SchemaAnnexUtils.
	 */
	private static List<String> getTypeOfContentModel(XmlSchemaContentModel contentModel) {
		List<String> allTypesOfContent = new ArrayList<String>();
		if (contentModel instanceof XmlSchemaSimpleContent) {
			allTypesOfContent.addAll(getTypeOfSimpleContentModel((XmlSchemaSimpleContent)contentModel));
		}
		if (contentModel instanceof XmlSchemaComplexContent) {
			allTypesOfContent.addAll(getTypeOfComplexContentModel((XmlSchemaComplexContent)contentModel));
		}
		// getContent is read through the shared superclass. Restrictions and simple-content
		// extensions take the else branch and add nothing further.
		if (contentModel.getContent() instanceof XmlSchemaComplexContentExtension) {
			if (((XmlSchemaComplexContentExtension) contentModel.getContent()).getBaseTypeName() != null) {
				allTypesOfContent.add(getTypeOfContent(contentModel.getContent()));
			}
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaComplexContentExtension) contentModel.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					allTypesOfContent.add(getTypeOfAttribute((XmlSchemaAttribute) attr));
				}
			}
		} else {
			return allTypesOfContent;
		}
		return allTypesOfContent;
	}
	
	/**
	 * A complex-content extension contributes its base type, its attribute types and the element
	 * types of its particle; a restriction gives an empty list.
	 */
	private static List<String> getTypeOfComplexContentModel(XmlSchemaComplexContent complexContentModel) {
		List<String> allTypesOfContentModel = new ArrayList<>();
		if (complexContentModel.getContent() instanceof XmlSchemaComplexContentExtension) {
			if (((XmlSchemaComplexContentExtension)complexContentModel.getContent()).getBaseTypeName() != null) {
				allTypesOfContentModel.add(((XmlSchemaComplexContentExtension)complexContentModel.getContent()).getBaseTypeName().getLocalPart());
			}
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaComplexContentExtension)complexContentModel.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					allTypesOfContentModel.add(getTypeOfAttribute((XmlSchemaAttribute) attr));
				}
			}
			XmlSchemaParticle particle = ((XmlSchemaComplexContentExtension)complexContentModel.getContent()).getParticle();
			// An extension that only adds attributes has no particle and returns with just the
			// base and attribute names.
			if(particle == null) {
				return allTypesOfContentModel;
			}
			if (particle instanceof XmlSchemaSequence) {
				allTypesOfContentModel.addAll(getTypeOfSequence((XmlSchemaSequence) particle));
			}
			if (particle instanceof XmlSchemaChoice) {
				allTypesOfContentModel.addAll(getTypeOfChoice((XmlSchemaChoice) particle));
			}
		} else {
			return allTypesOfContentModel;
		}
		return allTypesOfContentModel;
	}
	
	/**
	 * A simple-content extension contributes its base type and attribute types; a restriction
	 * gives an empty list.
	 */
	private static List<String> getTypeOfSimpleContentModel(XmlSchemaSimpleContent simpleContentModel) {
		List<String> allTypesOfContentModel = new ArrayList<>();
		if (simpleContentModel.getContent() instanceof XmlSchemaSimpleContentExtension) {
			if (((XmlSchemaSimpleContentExtension)simpleContentModel.getContent()).getBaseTypeName() != null) {
				allTypesOfContentModel.add(((XmlSchemaSimpleContentExtension)simpleContentModel.getContent()).getBaseTypeName().getLocalPart());
			}
			for (XmlSchemaAttributeOrGroupRef attr : ((XmlSchemaSimpleContentExtension)simpleContentModel.getContent()).getAttributes()) {
				if (attr instanceof XmlSchemaAttribute) {
					allTypesOfContentModel.add(getTypeOfAttribute((XmlSchemaAttribute) attr));
				}
			}
		} else {
			return allTypesOfContentModel;
		}
		return allTypesOfContentModel;
	}
	
	/**
	 * Returns the base type's local part for a complex-content extension and null for anything
	 * else. Its one caller checks the base name is non-null first, so the dereference here never
	 * meets null.
	 */
	private static String getTypeOfContent(XmlSchemaContent content) {
		if (content instanceof XmlSchemaComplexContentExtension) {
			return ((XmlSchemaComplexContentExtension) content).getBaseTypeName().getLocalPart();
		}
		return null;
	}
}
