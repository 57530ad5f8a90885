/*
 * Turns an XSD union simple type into a UnionJsonElement. build calls addUnionToDefinitions, which
 * reads the union's name, its own local name as the type and its annotation. getUnionList supplies
 * one JSON fragment per member type: a predefined entry for primitive names, otherwise a reference
 * built from typeRefAnnex and the XSD file.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.dalritix.xsd2json.constants.TypeConstants;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.UnionJsonElement;
import org.dalritix.xsd2json.utils.JsonTypeUtils;

public class UnionElementBuilder {

	XmlSchemaSimpleType simpleType;

	boolean createDefsOnlyEntry;

	Map<String, String> typeRefAnnex;

	File xsdFile;

	String jsonSchemaExt;
	
	String versionTxt;

	public UnionElementBuilder(XmlSchemaSimpleType simpleType, boolean createDefsOnlyEntry,
			Map<String, String> typeRefAnnex, File xsdFile, String jsonSchemaExt, String versionTxt) {
		super();
		this.simpleType = simpleType;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt=versionTxt;
	}

	/**
	 * Builds the JSON element for the union simple type.
	 */

	public BaseJsonElement build() {

		return addUnionToDefinitions(simpleType);

	}

	private BaseJsonElement addUnionToDefinitions(XmlSchemaSimpleType simpleType) {

		String name = simpleType.getName();
		// The type is the union's own local name rather than any member's name.
		String type = simpleType.getQName().getLocalPart();

		XmlSchemaAnnotation annotation = simpleType.getAnnotation();
		BaseJsonElement bje = new UnionJsonElement(name, type, 0, 1, 1, createDefsOnlyEntry, typeRefAnnex, annotation,
				getUnionList(simpleType), xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return bje;

	}

	/**
	 * Method to build list of union data types
	 * 
	 * @param simpleType
	 * @return
	 */
	private List<Map<String, Object>> getUnionList(XmlSchemaSimpleType simpleType) {
		List<Map<String, Object>> unionList = new ArrayList<>();

		// The cast requires union content; any other content type throws ClassCastException.
		XmlSchemaSimpleTypeUnion unionElement = (XmlSchemaSimpleTypeUnion) simpleType.getContent();
		// Only member types named by QName are visited, in declaration order, so the list keeps
		// that order.
		for (QName qname : unionElement.getMemberTypesQNames()) {

			// The lookup uses only the local part, so the namespace of a member name plays no role
			// in choosing the primitive entry.
			Map<String, Object> unionItem = TypeConstants.primitiveTypeMap.get(qname.getLocalPart());
			if (unionItem == null) {
				unionItem = JsonTypeUtils.createRefFromXsd(typeRefAnnex, qname.getLocalPart(), xsdFile, jsonSchemaExt);
			}
			unionList.add(unionItem);

		}

		return unionList;
	}

}
