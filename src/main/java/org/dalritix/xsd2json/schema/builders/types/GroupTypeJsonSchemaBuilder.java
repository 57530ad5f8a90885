/*
 * Turns a named XSD model group into a ComplexJsonElement. The group's particle, if it is a
 * sequence or a choice, goes to the matching element builder. The single element that builder
 * returns becomes the only property of the wrapper, which also carries the group's own min and max
 * occurrence.
 */
package org.dalritix.xsd2json.schema.builders.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.dalritix.xsd2json.schema.builders.elements.ChoiceElementBuilder;
import org.dalritix.xsd2json.schema.builders.elements.SequenceElementBuilder;
import org.dalritix.xsd2json.schema.builders.representation.BaseJsonElement;
import org.dalritix.xsd2json.schema.builders.representation.ComplexJsonElement;

public class GroupTypeJsonSchemaBuilder extends AbstractJsonSchemaBuilder{
	
	XmlSchemaGroup groupType;
	
	/**
	 * Max occurrence of the enclosing particle; when above 1 it overrides the group particle's own
	 * maxOccurs for everything built here.
	 */
	long parentMaxOccurs;

	int nestingCntr = 0;
	
	public GroupTypeJsonSchemaBuilder(XmlSchemaGroup groupType, long parentMaxOccurs, boolean createDefsOnlyEntry, File xsdFile, Map<String, String> typeRefAnnex, String jsonSchemaExt, String versionTxt) {
		this.groupType = groupType;
		this.parentMaxOccurs = parentMaxOccurs;
		this.xsdFile = xsdFile;
		this.createDefsOnlyEntry = createDefsOnlyEntry;
		this.typeRefAnnex = typeRefAnnex;
		this.jsonSchemaExt = jsonSchemaExt;
		this.versionTxt = versionTxt;
	}
	
	@Override
	BaseJsonElement addXsdElementToJsonSchema() {
		// Without a particle these defaults go unused, as no wrapper is built.
		long maxOccurs = 1;
		long minOccurs = 0;
		
		// instanceof is false only for null here, so a missing group fails at once with this
		// exception.
		if (!(groupType instanceof XmlSchemaGroup)) {
			throw new RuntimeException("Wrong Configuration for Group Type!");
		}
		List<BaseJsonElement> properties = new ArrayList<BaseJsonElement>();
		ComplexJsonElement cje = null;
		
		if (groupType.getParticle()!=null) {
			maxOccurs = groupType.getParticle().getMaxOccurs();
			minOccurs = groupType.getParticle().getMinOccurs();
			
			if (groupType.getParticle() instanceof XmlSchemaSequence) {
				nestingCntr ++;
				// Effective max: the parent's value wins when above 1, else the particle's; parent
				// 1 with sequence maxOccurs 5 passes 5, parent 3 passes 3 whatever the sequence
				// says. Only this sequence path forwards isMixedContent to the child builder.
				SequenceElementBuilder seb =  new SequenceElementBuilder((XmlSchemaSequence) groupType.getParticle(),
						this. isMixedContent, false, 0, parentMaxOccurs<=1?groupType.getParticle().getMaxOccurs():parentMaxOccurs,
						createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				properties.add(seb.build());
				
				cje = new ComplexJsonElement(groupType.getName(), groupType.getQName().getLocalPart(), false, minOccurs, maxOccurs, parentMaxOccurs<=1?groupType.getParticle().getMaxOccurs():parentMaxOccurs,  isMixedContent, typeRefAnnex, null, properties, xsdFile.getPath(), createDefsOnlyEntry, jsonSchemaExt, versionTxt);
			}
			if (groupType.getParticle() instanceof XmlSchemaChoice) {
				ChoiceElementBuilder ceb =  new ChoiceElementBuilder((XmlSchemaChoice) groupType.getParticle(), 
						false, 0, parentMaxOccurs<=1?groupType.getParticle().getMaxOccurs():parentMaxOccurs, createDefsOnlyEntry, typeRefAnnex, xsdFile, jsonSchemaExt, versionTxt);
				properties.add(ceb.build());
				
				cje = new ComplexJsonElement(groupType.getName(), groupType.getQName().getLocalPart(), false, minOccurs, maxOccurs, parentMaxOccurs<=1?groupType.getParticle().getMaxOccurs():parentMaxOccurs,  isMixedContent, typeRefAnnex, null, properties, xsdFile.getPath(), createDefsOnlyEntry, jsonSchemaExt, versionTxt);
			}
		}
		
		// Null when the group has no particle or its particle is neither a sequence nor a choice.
		return cje;
	}

}
