/*
 * Turns a group reference into a BaseJsonElement named and typed by the referenced group's local
 * name. Its min and max occurrence come from the reference itself.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class GroupRefElementBuilder {
	XmlSchemaGroupRef element;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	Map<String, String> typeRefAnnex;
	File xsdFile;
	String jsonSchemaExt;
	String versionTxt;

	public GroupRefElementBuilder(XmlSchemaGroupRef element, long parentMaxOccurs, 
							      boolean createDefsOnlyEntry, 
							      Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {		
		this.element = element;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry  = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {		
		return addElementToDefinitions(this.element);		
	}
	
	private BaseJsonElement addElementToDefinitions(XmlSchemaGroupRef element) {
		// ref="tns:addressGroup" gives "addressGroup" for both the name and the type. getRefName
		// must not be null.
		String name = element.getRefName().getLocalPart();
		String type = (element.getRefName().getLocalPart()!= null)? element.getRefName().getLocalPart() : 
			((element.getRefName().getLocalPart() != null) ? element.getRefName().getLocalPart() : "anySimpleType");
		XmlSchemaAnnotation annotation = element.getAnnotation();
		// The reference's own maxOccurs fills both the max position and the parent-max position.
		BaseJsonElement bjs = new BaseJsonElement(name, type,
												  element.getMinOccurs(), element.getMaxOccurs(), (element.getMaxOccurs()),
												  this.typeRefAnnex, annotation, null, null, this.createDefsOnlyEntry,
												  this.xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return bjs;
	}
}
