/*
 * Sorts one XSD file into category folders by what the schema defines, reading it with the Apache
 * XmlSchema library and copying the whole file with OrganizationUtils.copyFileToFolder. A caller
 * builds the object with the source file and then calls organizeXsdPerType. Named complex types
 * are sorted by content model and particle, and named simple types by restriction, union or list.
 * Files with no types are copied to the elements folder if they declare elements, otherwise to the
 * attributes folder if they declare attributes. Each matching test makes its own copy, so one file
 * can land in several folders.
 */
package org.dalritix.xsd2json.organize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.dalritix.xsd2json.constants.FolderPaths;
import org.dalritix.xsd2json.utils.OrganizationUtils;

public class OrganizeXsdPerTypeUtils {

	private File sourceXsdFile;

	public OrganizeXsdPerTypeUtils(File sourceXsdFile) throws IOException, URISyntaxException {
		this.sourceXsdFile = sourceXsdFile;
	}
	
	public void organizeXsdPerType() throws IOException, URISyntaxException {
		// The test is a plain substring match on the file name, so "a.xsd" passes and so does any
		// name with "xsd" elsewhere in it, such as "xsdNotes.txt".
		if (this.sourceXsdFile.getName().contains("xsd")) {
			addSchemaLocation(this.sourceXsdFile);
		}
	}

	private void addSchemaLocation(File xsdFile) throws IOException, URISyntaxException{
		InputStream is = new FileInputStream(xsdFile);
		XmlSchemaCollection schemaCol = new XmlSchemaCollection();
		// Setting the base URI to the file's directory lets relative schemaLocation references in
		// includes and imports resolve next to the source file.
		schemaCol.setBaseUri(xsdFile.getParent());
		XmlSchema schema = schemaCol.read(new StreamSource(is));
		// The branches are exclusive and types win. A file that defines both types and elements is
		// sorted only by its types, and the attributes folder is used only when there are neither
		// types nor elements.
		if (schema.getSchemaTypes() != null && schema.getSchemaTypes().entrySet().size() > 0){
			// Every type in the file is visited, so copyFileToFolder is called for the same file
			// once per matching type.
			for (Map.Entry<QName, XmlSchemaType> entry : schema.getSchemaTypes().entrySet()){
				// Types that are neither complex nor simple are skipped without any copy.
				if (entry.getValue() instanceof XmlSchemaComplexType){
					complexTypeOrganize((XmlSchemaComplexType) entry.getValue(), xsdFile);
				}else if (entry.getValue() instanceof XmlSchemaSimpleType) {
					simpleTypeOrganize((XmlSchemaSimpleType) entry.getValue(), xsdFile);
				}
			}
		}else if (schema.getElements() != null && schema.getElements().size() > 0) {
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.elementsFolder);
		}else if (schema.getAttributes() != null && schema.getAttributes().size() > 0) {
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.attributesFolder);
		}
	}

	/**
	 * A complex type whose content is a restriction, or whose particle is neither a sequence nor a
	 * choice, triggers no copy from that test. A type that matches nothing is left out of every
	 * folder.
	 */
	private void complexTypeOrganize(XmlSchemaComplexType resolvedComplexType, File xsdFile) throws IOException {
		// Content model and particle are tested independently. A type can satisfy both tests, and
		// each match calls copyFileToFolder.
		if (resolvedComplexType.getContentModel() != null){
			if (resolvedComplexType.getContentModel().getContent() instanceof XmlSchemaSimpleContentExtension){
				OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.simpleTypeExtensionFolder);
			}
			if (resolvedComplexType.getContentModel().getContent() instanceof XmlSchemaComplexContentExtension){
				OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.complexTypeExtensionFolder);
			}
		}

		if (resolvedComplexType.getParticle() != null && resolvedComplexType.getParticle() instanceof XmlSchemaSequence){
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.sequenceTypeFolder);
		}
		if (resolvedComplexType.getParticle() != null && resolvedComplexType.getParticle() instanceof XmlSchemaChoice){
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.choiceTypeFolder);
		}
	}



	/**
	 * The three tests check distinct content classes, so each simple type causes at most one copy.
	 */
	private void simpleTypeOrganize(XmlSchemaSimpleType resolvedSimpleType, File xsdFile) throws IOException {
		if (resolvedSimpleType.getContent() instanceof XmlSchemaSimpleTypeRestriction) {
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.simpleTypeRestrictionFolder);
		}
		if (resolvedSimpleType.getContent() instanceof XmlSchemaSimpleTypeUnion) {
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.simpleTypeUnionFolder);
		}
		if (resolvedSimpleType.getContent() instanceof XmlSchemaSimpleTypeList) {
			OrganizationUtils.copyFileToFolder(xsdFile, FolderPaths.simpleTypeListFolder);
		}
	}

}
