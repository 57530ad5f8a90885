/*
 * Turns a named model group definition into a BaseJsonElement whose name and type are the group's
 * name. The occurrence bounds come from the group's particle.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class GroupElementBuilder {
	XmlSchemaGroup element;
	File xsdFile;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	Map<String, String> typeRefAnnex;
	String jsonSchemaExt;
	String versionTxt;

	public GroupElementBuilder(XmlSchemaGroup element, long parentMaxOccurs, 
							   boolean createDefsOnlyEntry, 
							   Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt,
							   String versionTxt) {		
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
	
	private BaseJsonElement addElementToDefinitions(XmlSchemaGroup element) {
		// Falls back to the QName's local part when getName is null. The type expression below
		// uses the same fallback and adds "anySimpleType" as a last resort.
		String name = ((element.getName() != null) ? element.getName() : element.getQName().getLocalPart());
		String type = (element.getName() != null) ? element.getName() : 
						((element.getQName().getLocalPart()!=null) ? (element.getQName().getLocalPart()) : ("anySimpleType"));
		XmlSchemaAnnotation annotation = element.getAnnotation();
		// The particle's maxOccurs fills both the max position and the parent-max position. A
		// particle with maxOccurs 4 therefore gives 4 in both.
		BaseJsonElement bjs = new BaseJsonElement(name, type,
												  element.getParticle().getMinOccurs(), element.getParticle().getMaxOccurs(), 
												  (element.getParticle().getMaxOccurs()),
												  this.typeRefAnnex, annotation, null, null,
												  this.createDefsOnlyEntry,
												  this.xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return bjs;
	}
}
