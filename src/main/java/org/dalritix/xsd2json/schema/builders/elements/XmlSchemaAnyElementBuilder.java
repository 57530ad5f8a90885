/*
 * Turns an xs:any wildcard into a plain BaseJsonElement typed anyType. The constructor stores the
 * wildcard and the conversion context, and build delegates to addElementToDefinitions. That method
 * derives the element name from the wildcard's namespace and processContents value.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAny;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;

public class XmlSchemaAnyElementBuilder {

	XmlSchemaAny element;

	long parentMaxOccurs;

	boolean createDefsOnlyEntry;

	Map<String, String> typeRefAnnex;

	File xsdFile;

	String jsonSchemaExt;

	String versionTxt;
	
	public XmlSchemaAnyElementBuilder(XmlSchemaAny element, long parentMaxOccurs, boolean createDefsOnlyEntry,
			Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {
		super();
		this.element = element;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}

	public BaseJsonElement build() {

		return addElementToDefinitions(element);

	}

	private BaseJsonElement addElementToDefinitions(XmlSchemaAny element) {

		String name = "anyType";

		// An enum constant's name() is never null, so whenever getProcessContent returns a value
		// the name is rebuilt below.
		if (element.getProcessContent().name() != null) {
			// "##" markers are stripped from the namespace. For example, namespace "##other" with
			// processContents LAX gives "other_LAX". A null namespace gives "_LAX".
			name = (element.getNamespace() != null ? element.getNamespace().replaceAll("##", "") : "").concat("_")
					.concat(element.getProcessContent().name());
		}
		String type = "anyType";

		XmlSchemaAnnotation annotation = element.getAnnotation();

		// A repeating parent makes the wildcard an array, as for other choice members.
		BaseJsonElement bjs = new BaseJsonElement(name, type, element.getMinOccurs(), element.getMaxOccurs(),
				parentMaxOccurs, typeRefAnnex, annotation, null, null, createDefsOnlyEntry, xsdFile.getPath(),jsonSchemaExt,versionTxt);

		return bjs;
	}
}
