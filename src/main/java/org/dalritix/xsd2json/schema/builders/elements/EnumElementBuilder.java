/*
 * Turns a simple type restriction with enumeration facets into an EnumJsonElement. It works out
 * the JSON base type name, collects the enumeration values in facet order, and turns each value's
 * documentation into appinfo entries merged into the type's annotation. The facet scan must run
 * before that merge because it fills enumAnnotationItems as a side effect. The result is always
 * built with minOccurs 0 and maxOccurs 1.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAnnotationItem;
import org.apache.ws.commons.schema.XmlSchemaAppInfo;
import org.apache.ws.commons.schema.XmlSchemaDocumentation;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaFacet;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.w3c.dom.Node;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.EnumJsonElement;
import org.dalritix.xsd2json.utils.XmlUtil;

public class EnumElementBuilder {
	XmlSchemaSimpleType simpleType;
	long parentMaxOccurs;
	Object fixedValue;
	boolean createDefsOnlyEntry;
	Map<String, String> typeRefAnnex;
	File xsdFile;
	String jsonSchemaExt;
	String versionTxt;
	/**
	 * Filled only by addEnumToSimpleTypeJsonSchema and never cleared, so entries add up across
	 * repeated build calls on the same instance.
	 */
	List<XmlSchemaAnnotationItem> enumAnnotationItems = new ArrayList<>();

	public EnumElementBuilder(XmlSchemaSimpleType simpleType, long parentMaxOccurs, 
							  Object fixedValue, boolean createDefsOnlyEntry,
							  Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {		
		this.simpleType = simpleType;
		this.parentMaxOccurs = parentMaxOccurs;
		this.fixedValue = fixedValue;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {
		return addEnumToDefinitions(this.simpleType);
	}

	private BaseJsonElement addEnumToDefinitions(XmlSchemaSimpleType simpleType) {
		String name = simpleType.getName();
		String type = null;
		// The content is cast to a restriction. With no base type name, the base is an anonymous
		// type: a list's item type names the JSON type, so a restriction of an inline list of
		// xs:token gives "token"; a restriction gives its base, and a union anySimpleType.
		if (((XmlSchemaSimpleTypeRestriction)simpleType.getContent()).getBaseTypeName() == null) {
			XmlSchemaSimpleTypeRestriction cont = (XmlSchemaSimpleTypeRestriction) simpleType.getContent();
			XmlSchemaSimpleType baseType = cont.getBaseType();
			if (baseType.getContent() instanceof XmlSchemaSimpleTypeList) {
				QName itemTypeName = ((XmlSchemaSimpleTypeList) baseType.getContent()).getItemTypeName();
				type = itemTypeName.getLocalPart();
			} else if (baseType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {
				// Only one level of anonymous base is looked through. An inline restriction of
				// xs:decimal gives "decimal".
				type = ((XmlSchemaSimpleTypeRestriction) baseType.getContent()).getBaseTypeName().getLocalPart();
			} else {
				type = "anySimpleType";
			}
		}
		else {
			// A named base is used directly, so base="xs:string" gives "string".
			type = ((XmlSchemaSimpleTypeRestriction)simpleType.getContent()).getBaseTypeName().getLocalPart();
		}
		
		// This must run before the annotation is read below, because it collects the per-value
		// documentation into enumAnnotationItems.
		List<String> enumList = addEnumToSimpleTypeJsonSchema(simpleType);			
		XmlSchemaAnnotation annotation = simpleType.getAnnotation();
		if (enumAnnotationItems.size() >0) {
			// If the type has no annotation but its values are documented, a new annotation is
			// created to carry the appinfo entries; otherwise they are added to the existing
			// annotation's items.
			if (annotation == null) annotation = new XmlSchemaAnnotation();
			annotation.getItems().addAll(enumAnnotationItems);			
		}
		
		BaseJsonElement bjs = new EnumJsonElement(name, type,
												  0, 1, this.parentMaxOccurs, 
												  this.typeRefAnnex, annotation, enumList,
												  this.fixedValue,
												  this.createDefsOnlyEntry,
												  xsdFile.getPath(), jsonSchemaExt, versionTxt);		
		return bjs;
	}
	
	private List<String> addEnumToSimpleTypeJsonSchema(XmlSchemaSimpleType simpleType) {
		XmlSchemaSimpleTypeRestriction instance;
		if (simpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction) { 
			instance = (XmlSchemaSimpleTypeRestriction) simpleType.getContent();
		}
		else {
			// List or union content yields a null enum list rather than an empty one.
			return null;
		}
		List<XmlSchemaFacet> facets = instance.getFacets();
		// With no facets at all the method returns null. A restriction with only non-enumeration
		// facets, such as maxLength, returns an empty list.
		if (!facets.isEmpty()){
			List<String> enumList = new ArrayList<>();
			for (XmlSchemaFacet facet : facets) {
		       if (facet instanceof XmlSchemaEnumerationFacet) {
		    	   // Values are kept as strings through toString, whatever the base type, so a
		    	   // facet value of 10 on an integer type becomes "10".
		    	   enumList.add(facet.getValue().toString());

				   if (facet.getAnnotation() != null){		                  
	                  for (XmlSchemaAnnotationItem annotation: facet.getAnnotation().getItems()) {
	                      if (annotation instanceof XmlSchemaDocumentation) {
	                          for (Node documentation : XmlUtil.asList(((XmlSchemaDocumentation)annotation).getMarkup())) {
	  							// Each documentation node becomes its own appinfo entry, so value
	  							// "A" documented as "Alpha" adds "A" -> "Alpha". A text node yields
	  							// its text and an element node the text inside it.
	  							XmlSchemaAppInfo appInfo = new XmlSchemaAppInfo();
	  							appInfo.addMetaInfo(facet.getValue().toString(), documentation.getTextContent());									
	  							enumAnnotationItems.add(appInfo);
	  						 }
	                      }
	                  }
				   }
		    	   		 							
		       }
			}
			return enumList;
		}
		return null;
	}
}
