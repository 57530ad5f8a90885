/*
 * Converts an XML Schema choice into a ChoiceJsonElement. It builds each member with the builder
 * for its kind (element, sequence, nested choice, group, group reference or wildcard), keeps the
 * results in schema order and wraps them with the choice's own occurrence bounds. Each member gets
 * an effective max occurrence: the parent's value when the parent already repeats (above 1),
 * otherwise the member's own. Nested choices recurse through this class and advance a shared
 * counter.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaAny;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaChoiceMember;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.ChoiceJsonElement;

public class ChoiceElementBuilder {
	private XmlSchemaChoice choiceElement;
	boolean mixedContent;
	/**
	 * Passed to element members and nested choices as they are met, then incremented after each
	 * nested choice. Starting at 0 with two nested choices, the first gets 0, the second 1, and
	 * any later element gets 2.
	 */
	int multipleChoiceEntryCounter;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	Map<String, String> typeRefAnnex;
	File xsdFile;
	String jsonSchemaExt;
	String versionTxt;

	public ChoiceElementBuilder(XmlSchemaChoice choiceElement, boolean mixedContent, int multipleChoiceEntryCounter,
								long parentMaxOccurs, boolean createDefsOnlyEntry, Map<String, String> typeRefAnnex,
								File xsdFile, String jsonSchemaExt, String versionTxt) {		
		this.choiceElement = choiceElement;
		this.mixedContent = mixedContent;
		this.multipleChoiceEntryCounter = multipleChoiceEntryCounter;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.xsdFile = xsdFile;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {
		// Members are built first, so the counter passed to the ChoiceJsonElement below already
		// includes the increments from nested choices. A start of 3 with one nested choice gives
		// 4.
		List<BaseJsonElement> choicePropertiesList = addChoiceElementToJson(choiceElement);			
		// Name and type are the fixed strings "name" and "type". The base name cuts the file name
		// at its last dot, so "orders.xsd" gives "orders". A file name with no dot makes
		// lastIndexOf return -1, and substring then throws.
		ChoiceJsonElement cje = new ChoiceJsonElement("name", "type", mixedContent, 
													  choiceElement.getMinOccurs(), choiceElement.getMaxOccurs(), 
													  this.parentMaxOccurs, typeRefAnnex, null, choicePropertiesList,
													  xsdFile.getPath(), xsdFile.getName().substring(0, xsdFile.getName().lastIndexOf('.')), 
													  this.multipleChoiceEntryCounter, this.createDefsOnlyEntry,
													  jsonSchemaExt, versionTxt);
		return cje;
	}
	
	private List<BaseJsonElement>  addChoiceElementToJson(XmlSchemaChoice choiceElem) {					
		List<BaseJsonElement> elementList = new ArrayList<>();
		for (XmlSchemaChoiceMember item : choiceElem.getItems()) {
			if (item instanceof XmlSchemaElement) {
				// Elements in a choice are marked as choice members and left out of the required
				// list, because only one alternative appears in an instance. With parent max 1 and
				// element maxOccurs 5 the element gets 5; with parent max 3 it gets 3.
				ElementElementBuilder eeb = new ElementElementBuilder((XmlSchemaElement) item, true, multipleChoiceEntryCounter, true, (this.parentMaxOccurs <= 1 ? ((XmlSchemaElement) item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
				elementList.add(eeb.build());
			}
			else if (item instanceof XmlSchemaSequence) {
				// A sequence directly inside a choice is not marked as nested and gets counter 0,
				// so the SequenceElementBuilder types it as plain "sequence".
				SequenceElementBuilder seb = new SequenceElementBuilder((XmlSchemaSequence) item, this.mixedContent, false, 0, (this.parentMaxOccurs <= 1 ? ((XmlSchemaSequence) item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				BaseJsonElement bje = seb.build();
				elementList.add(bje);
			}
			else if (item instanceof XmlSchemaChoice) {
				ChoiceElementBuilder ceb = new ChoiceElementBuilder((XmlSchemaChoice) item, this.mixedContent, this.multipleChoiceEntryCounter, (this.parentMaxOccurs <= 1 ? ((XmlSchemaChoice) item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				elementList.add(ceb.build());
				multipleChoiceEntryCounter++;
			}
			else if (item instanceof XmlSchemaGroup) {
				// A group has no occurrence bounds of its own, so its particle's maxOccurs is used
				// when the parent does not repeat.
				GroupElementBuilder gre = new GroupElementBuilder((XmlSchemaGroup) item, (this.parentMaxOccurs <= 1 ? ((XmlSchemaGroup) item).getParticle().getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
	        	elementList.add(gre.build());
			}
			else if (item instanceof XmlSchemaGroupRef) {
				GroupRefElementBuilder gre = new GroupRefElementBuilder((XmlSchemaGroupRef) item, (this.parentMaxOccurs <= 1 ? ((XmlSchemaGroupRef) item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
	        	elementList.add(gre.build());
			}
			else if (item instanceof XmlSchemaAny) {
	        	XmlSchemaAnyElementBuilder anyBuilder = new XmlSchemaAnyElementBuilder((XmlSchemaAny) item, (this.parentMaxOccurs <= 1 ? ((XmlSchemaAny) item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
	        	elementList.add(anyBuilder.build());
			}
 		}
	    return elementList;		
	}	
}
