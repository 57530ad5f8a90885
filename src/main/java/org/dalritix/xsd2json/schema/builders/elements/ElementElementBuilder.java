/*
 * Turns one XML Schema element declaration into a BaseJsonElement. The name and type come from the
 * declaration, or from the referenced element when the declaration is a ref. The caller supplies
 * the choice flag, the choice counter, whether to leave the element out of the required list, and
 * the effective max occurrence.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class ElementElementBuilder {	
	XmlSchemaElement element;
	boolean choiceElem;
	int choiceCntr;
	boolean excludeInRequired;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	File xsdFile;
	Map<String, String> typeRefAnnex;
	String jsonSchemaExt;
	String versionTxt;

	public ElementElementBuilder(XmlSchemaElement element, boolean choiceElem, int choiceCntr, boolean excludeInRequired, 
								 long parentMaxOccurs, boolean createDefsOnlyEntry, File xsdFile, 
								 Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {		
		this.element = element;
		this.choiceElem  = choiceElem;
		this.choiceCntr  = choiceCntr;
		this.excludeInRequired  = excludeInRequired;
		this.parentMaxOccurs   = parentMaxOccurs;
		this.createDefsOnlyEntry  = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {		
		return addElementToDefinitions(this.element);		
	}
	
	private BaseJsonElement addElementToDefinitions(XmlSchemaElement element) {
		// A ref element has no name of its own, so ref="tns:address" gives "address". When the
		// name is null, getRefBase must not be null.
		String name = (element.getName() != null) ? (element.getName()) : (element.getRefBase().getTargetQName().getLocalPart());
        // The type is tried in this order: the declared type's local part, then the ref target's
        // local part, then "anySimpleType". An element with an inline anonymous type and no ref
        // has no schema type name, so it falls to "anySimpleType".
        String type = ((element.getSchemaTypeName() != null) && (element.getSchemaTypeName().getLocalPart() != null)) ? 
            (element.getSchemaTypeName().getLocalPart()) : 
            (((element.getRefBase()!=null) && (element.getRefBase().getTargetQName() != null)) ? 
                (element.getRefBase().getTargetQName().getLocalPart()) : ("anySimpleType"));
		XmlSchemaAnnotation annotation = element.getAnnotation();
		BaseJsonElement bjs = new BaseJsonElement(name, type,
												  this.choiceElem, element.getMinOccurs(), element.getMaxOccurs(), this.parentMaxOccurs,
												  this.typeRefAnnex, annotation, null, null,
												  this.createDefsOnlyEntry, this.choiceCntr, this.excludeInRequired,
												  xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return bjs;
	}
}
