/*
 * Converts an XML Schema sequence into a SequenceJsonElement in two passes over its members. The
 * first pass counts choices to decide whether they need numbering; the second builds elements,
 * nested sequences and choices in schema order. Nested sequences are numbered from 1 and typed
 * "sequenceN". Choices are numbered from 1 only when the sequence holds more than one, otherwise
 * they get 0. Members of any other kind add nothing to the result.
 */
package org.dalritix.xsd2json.schema.builders.elements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSequenceMember;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.SequenceJsonElement;

public class SequenceElementBuilder {
	private XmlSchemaSequence sequenceElement;
    private boolean mixedContent;
    /**
     * True when this sequence sits directly inside another sequence; only then does its type carry
     * the counter.
     */
    private boolean nestedSequence;
    private int nestedSequenceCntr;
	long parentMaxOccurs;
	boolean createDefsOnlyEntry;
	Map<String, String> typeRefAnnex;
	File xsdFile;
	String jsonSchemaExt;
	String versionTxt;

	public SequenceElementBuilder(XmlSchemaSequence sequenceElement, boolean mixedContent,
								  boolean nestedSequence, int nestedSequenceCntr,
								  long parentMaxOccurs, boolean createDefsOnlyEntry, 
								  Map<String, String> typeRefAnnex, File xsdFile, 
								  String jsonSchemaExt, String versionTxt) {		
		this.sequenceElement = sequenceElement;
	    this.mixedContent = mixedContent;
	    this.nestedSequence = nestedSequence;
	    this.nestedSequenceCntr = nestedSequenceCntr;
		this.parentMaxOccurs = parentMaxOccurs;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.xsdFile = xsdFile;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	public BaseJsonElement build() {
		List<BaseJsonElement> seqPropertiesList = addSequenceElementToJson(sequenceElement);			
		// Nested sequences are typed "sequence" plus their counter, so counter 2 gives
		// "sequence2".
		SequenceJsonElement sje = new SequenceJsonElement("sequence", 
													  (this.nestedSequence ? ("sequence" + nestedSequenceCntr) : "sequence"), 
													  this.mixedContent, this.nestedSequence, sequenceElement.getMinOccurs(), sequenceElement.getMaxOccurs(), 
													  (this.parentMaxOccurs <= 1 ? sequenceElement.getMaxOccurs() : this.parentMaxOccurs),													  
													  typeRefAnnex, null, seqPropertiesList, this.createDefsOnlyEntry,
													  xsdFile.getPath(), jsonSchemaExt, versionTxt);
		return sje;
	}
	
	private List<BaseJsonElement> addSequenceElementToJson(XmlSchemaSequence sequenceElem) {		
       	// This first pass only counts; its counters are reset before the build pass.
       	int multiChoiceCntr = 0;
       	int nestedSeqCntr = 0;
	    
		List<BaseJsonElement> innerElements = new ArrayList<>();
		List<XmlSchemaSequenceMember> items = sequenceElem.getItems();
        for (XmlSchemaSequenceMember item : items) {
        	if (item instanceof XmlSchemaChoice) {
      				multiChoiceCntr++;
    		}        		
        	if (item instanceof XmlSchemaSequence) {
        		nestedSeqCntr++;
        	}
        }
        boolean hasMultiChoiceEntries = false;
        // Two or more choices switch numbering on, so three choices get 1, 2 and 3. A single
        // choice keeps 0.
        if (multiChoiceCntr > 1) {
        	hasMultiChoiceEntries = true;
        }
       	// The reset makes the build pass number from 1 again.
       	multiChoiceCntr = 0;
       	nestedSeqCntr = 0;
       	for (XmlSchemaSequenceMember item : items) {
			if (item instanceof XmlSchemaElement) {
				// Elements in a sequence are not choice members and stay in the required list.
				// Their counter is 0.
				ElementElementBuilder eeb = new ElementElementBuilder((XmlSchemaElement) item, false, 0, false, (this.parentMaxOccurs <= 1 ? ((XmlSchemaElement)item).getMaxOccurs() : this.parentMaxOccurs), this.createDefsOnlyEntry, xsdFile, typeRefAnnex, jsonSchemaExt, versionTxt);
				innerElements.add(eeb.build());
			}
			else if (item instanceof XmlSchemaSequence) {
				// Nested sequences are numbered in order, so two nested sequences get 1 and 2.
				nestedSeqCntr++;
				SequenceElementBuilder seb = new SequenceElementBuilder((XmlSchemaSequence) item, this.mixedContent, 
																		true, nestedSeqCntr,																		
																		(this.parentMaxOccurs <= 1 ? ((XmlSchemaSequence) item).getMaxOccurs() : this.parentMaxOccurs), 
																		this.createDefsOnlyEntry,
																		typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				innerElements.add(seb.build());
			}
			else if (item instanceof XmlSchemaChoice) {
				if (hasMultiChoiceEntries) {
					multiChoiceCntr++;
				}
				// ChoiceElementBuilder increments its own copy of the counter, so nested choices
				// inside it do not change the numbering here.
				ChoiceElementBuilder ceb = new ChoiceElementBuilder((XmlSchemaChoice) item, this.mixedContent, 
																	multiChoiceCntr, 
																	(this.parentMaxOccurs <= 1 ? ((XmlSchemaChoice) item).getMaxOccurs() : this.parentMaxOccurs), 
																	this.createDefsOnlyEntry,
																	typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				innerElements.add(ceb.build());
				
			}
       	}
		return innerElements;		
	}

}
