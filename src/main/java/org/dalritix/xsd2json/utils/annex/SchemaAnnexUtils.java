/*
 * Builds a map from type names used in one XSD file to the file system path of the schema file
 * that declares them. The constructor does all the work. It parses the file with
 * XmlSchemaCollection and collects the type names it uses through XsdTypeUtils. It then walks the
 * top-level items in document order: each include or import is asked whether its schema declares a
 * name, and type and group definitions assign names to the source file itself. The first location
 * recorded for a name is kept, so item order decides which file wins, and callers read the result
 * afterwards through getSchemaLocationsMap.
 */
package org.dalritix.xsd2json.utils.annex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroup;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaImport;
import org.apache.ws.commons.schema.XmlSchemaInclude;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaType;

public class SchemaAnnexUtils {

	/**
	 * The file given to the constructor; it is also the location recorded for names settled by
	 * type or group definitions.
	 */
	private File sourceXsdFile;
	/**
	 * Keys are type local names without namespace, and values are platform paths built from file:
	 * URLs. A name gets one entry, and the first writer wins.
	 */
	private Map<String, String> schemaLocationsMap = new HashMap<String, String>();

	/**
	 * Parsing runs here, so construction fails with IOException or URISyntaxException from reading
	 * the file or converting schema URIs.
	 */
	public SchemaAnnexUtils(File sourceXsdFile) throws IOException, URISyntaxException {
		this.sourceXsdFile = sourceXsdFile;
		this.createTypeRefAnnex();
	}

	private void createTypeRefAnnex() throws IOException, URISyntaxException {

		// Files with another extension are skipped and the map stays empty; the check ignores
		// case, so "A.XSD" qualifies.
		if (sourceXsdFile.getName().toLowerCase().endsWith(".xsd")) {
			addSchemaLocation(sourceXsdFile);
		}
	}

	private void addSchemaLocation(File xsdFile) throws FileNotFoundException, MalformedURLException, URISyntaxException {
		String pathOfXsdType;
		InputStream is = new FileInputStream(xsdFile);
		XmlSchemaCollection schemaCol = new XmlSchemaCollection();
		// A base URI of the file's own folder lets relative schemaLocation values in includes and
		// imports resolve, which gives the nested schemas the source URIs read below.
		schemaCol.setBaseUri(xsdFile.getParent());
		XmlSchema schema = schemaCol.read(new StreamSource(is));
		// Names may repeat in this list; the containsKey checks below make repeats harmless.
		List<String> types = getTypeOfSchema(schema);
		if (!(schema.getItems() == null) && schema.getItems().size() > 0) {
			// Order matters. If an include of common.xsd that declares "AddressType" comes first,
			// AddressType maps to common.xsd. If a complexType came first, every collected name,
			// AddressType included, would map to this file.
			for (XmlSchemaObject item : schema.getItems()) {
				if (item instanceof XmlSchemaInclude) {
					for (String type : types) {
						if (xsdHasType(item, type, schema)) {
							// The source URI is a file: URL such as file:/schemas/common.xsd;
							// converting it through URI to Path yields a platform path such as
							// /schemas/common.xsd.
							pathOfXsdType = ((XmlSchemaInclude)item).getSchema().getSourceURI();
							String filePath = Paths.get(new URL(pathOfXsdType).toURI()).toString();
							if(!schemaLocationsMap.containsKey(type))
								schemaLocationsMap.put(type, filePath);
						}
					}
				}
				// Handled the same way as an include; matching is by local name only, so an
				// imported schema's namespace plays no part.
				if (item instanceof XmlSchemaImport) {
					for (String type : types) {
						if (xsdHasType(item, type, schema)) {
							pathOfXsdType = ((XmlSchemaImport)item).getSchema().getSourceURI();
							String filePath = Paths.get(new URL(pathOfXsdType).toURI()).toString();
							if(!schemaLocationsMap.containsKey(type))
								schemaLocationsMap.put(type, filePath);
						}
					}
				}
				// Any top-level type definition assigns every still-unmapped collected name to
				// this file, whether or not this file declares it, including built-in names such
				// as "string".
				if (item instanceof XmlSchemaComplexType || item instanceof XmlSchemaSimpleType) {
					for (String type : types) {
						pathOfXsdType = sourceXsdFile.toURI().toString();
						String filePath = Paths.get(new URL(pathOfXsdType).toURI()).toString();
						if(!schemaLocationsMap.containsKey(type))
							schemaLocationsMap.put(type, filePath);
					}
				}
				// Groups and attribute groups settle the remaining names the same way, again
				// pointing at the source file.
				if (item instanceof XmlSchemaGroup || item instanceof XmlSchemaAttributeGroup) {
					for (String type : types) {
						pathOfXsdType = sourceXsdFile.toURI().toString();
						String filePath = Paths.get(new URL(pathOfXsdType).toURI()).toString();
						if(!schemaLocationsMap.containsKey(type))
							schemaLocationsMap.put(type, filePath);
					}
				}
			}
		}
	}

	/**
	 * Returns whether the item's schema declares a global element, attribute, simple type or
	 * complex type whose name equals type, ignoring case. For an include or import it re-reads the
	 * referenced file from disk into a fresh collection rather than using the schema already
	 * loaded; otherwise it searches xmlSchema.
	 */
	private boolean xsdHasType(XmlSchemaObject item, String type, XmlSchema xmlSchema) throws FileNotFoundException, MalformedURLException, URISyntaxException {
		XmlSchema schema = xmlSchema;
		if(item instanceof XmlSchemaInclude || item instanceof XmlSchemaImport) {
			File xsdFile;
			String xsdFilePath = null;
			if(item instanceof XmlSchemaInclude)
				xsdFilePath = Paths.get(new URL(((XmlSchemaInclude) item).getSchema().getSourceURI()).toURI()).toString();
			if(item instanceof XmlSchemaImport)
				xsdFilePath = Paths.get(new URL(((XmlSchemaImport) item).getSchema().getSourceURI()).toURI()).toString();
			xsdFile = new File(xsdFilePath);
			InputStream is = new FileInputStream(xsdFile);
			XmlSchemaCollection schemaCol = new XmlSchemaCollection();
			// The same base-URI setting lets the nested schema's own includes resolve relative to
			// its folder.
			schemaCol.setBaseUri(xsdFile.getParent());
			schema = schemaCol.read(new StreamSource(is));
		}
		List<String> namesOfSchema = getNamesOfSchema(schema);
		for (String name : namesOfSchema) {
			// Matching ignores case: a used name "addressType" matches a declared "AddressType".
			if (name.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Groups and attribute groups are not listed, so a name declared only as a group never matches
	 * in xsdHasType. A null or empty map contributes nothing.
	 */
	private List<String> getNamesOfSchema(XmlSchema schema) {
		List<String> nameList = new ArrayList<String>();
		if(!(schema.getElements() == null) && schema.getElements().size() > 0) {
			for (Map.Entry<QName , XmlSchemaElement> entry : schema.getElements().entrySet()) {
				XmlSchemaElement element = entry.getValue();
				String name = element.getName();
				nameList.add(name);
			}
		}
		if(!(schema.getAttributes() == null) && schema.getAttributes().size() > 0) {
			for (Map.Entry<QName, XmlSchemaAttribute> entry : schema.getAttributes().entrySet()) {
				XmlSchemaAttribute attribute = entry.getValue();
				String name = attribute.getName();
				nameList.add(name);
			}
		}
		if(schema.getSchemaTypes() != null && schema.getSchemaTypes().entrySet().size() > 0) {
			for (Map.Entry<QName, XmlSchemaType> entry : schema.getSchemaTypes().entrySet()) {
				if (entry.getValue() instanceof XmlSchemaSimpleType) {
					XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType) entry.getValue();
					nameList.add(simpleType.getName());
				}
				if (entry.getValue() instanceof XmlSchemaComplexType) {
					XmlSchemaComplexType complexTypeType = (XmlSchemaComplexType) entry.getValue();
					String name = complexTypeType.getName();
					nameList.add(name);
				}
			}
		} else {
			return nameList;
		}
		return nameList;
	}

	/**
	 * Gathers names the schema uses: element and attribute types, simple types with restriction
	 * bases or union members, complex types with attribute, base and child element types, and
	 * groups with their child element types.
	 */
	private List<String> getTypeOfSchema(XmlSchema schema) throws FileNotFoundException {
		List<String> typeList = new ArrayList<String>();
		if(!(schema.getElements() == null) && schema.getElements().size() > 0) {
			typeList.addAll(addElementsToTypeList(schema.getElements()));
		} 
		if(!(schema.getAttributes() == null) && schema.getAttributes().size() > 0) {
			typeList.addAll(addAttributesToTypeList(schema.getAttributes()));
		}
		if(schema.getSchemaTypes() != null && schema.getSchemaTypes().entrySet().size() > 0) {
			// For every simple-type entry the helper walks the whole type set again, so with two
			// simple types each one is listed twice; the helpers filter by class, so a simple-type
			// pass adds no complex types.
			for (Map.Entry<QName, XmlSchemaType> entry : schema.getSchemaTypes().entrySet()) {
				if (entry.getValue() instanceof XmlSchemaSimpleType) {
					typeList.addAll(addSimpleTypesToTypeList(schema.getSchemaTypes().entrySet()));
				}
				if (entry.getValue() instanceof XmlSchemaComplexType) {
					typeList.addAll(addComplexTypesToTypeList(schema.getSchemaTypes().entrySet()));
				}
			}
		}
		if(schema.getGroups() != null && schema.getGroups().entrySet().size() > 0) {
			typeList.addAll(addGroupTypesToTypeList(schema.getGroups().entrySet()));
		}
		return typeList;
	}

	/**
	 * Each global element gives one entry: its declared type's local name, its ref target, or
	 * "anySimpleType".
	 */
	private List<String> addElementsToTypeList(Map<QName, XmlSchemaElement> elements) {
		List<String> elementsTypeList = new ArrayList<String>();
		for (Map.Entry<QName, XmlSchemaElement> entry : elements.entrySet()) {
			XmlSchemaElement element = entry.getValue();
			elementsTypeList.add(XsdTypeUtils.getTypeOfElement(element));
		}
		return elementsTypeList;
	}
	
	private List<String> addAttributesToTypeList(Map<QName, XmlSchemaAttribute> attributes) {
		List<String> attributesTypeList = new ArrayList<String>();
		for (Map.Entry<QName, XmlSchemaAttribute> entry : attributes.entrySet()) {
			XmlSchemaAttribute attribute = entry.getValue();
			attributesTypeList.add(XsdTypeUtils.getTypeOfAttribute(attribute));
		}
		return attributesTypeList;
	}
	
	/**
	 * Only XmlSchemaSimpleType values are expanded, each into its own name followed by its base or
	 * union member names.
	 */
	private List<String> addSimpleTypesToTypeList(Set<Map.Entry<QName, XmlSchemaType>> simpleTypes) {
		List<String> simpleTypesTypeList = new ArrayList<String>();
		for (Map.Entry<QName, XmlSchemaType> entry : simpleTypes) {
			if(entry.getValue() instanceof XmlSchemaSimpleType) {
				XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType) entry.getValue();
				simpleTypesTypeList.addAll(XsdTypeUtils.getTypeOfSimpleType(simpleType));
			}
		}
		return simpleTypesTypeList;
	}
	
	private List<String> addComplexTypesToTypeList(Set<Map.Entry<QName, XmlSchemaType>> complexTypes) {
		List<String> complexTypesTypeList = new ArrayList<String>();
		for (Map.Entry<QName, XmlSchemaType> entry : complexTypes) {
			if(entry.getValue() instanceof XmlSchemaComplexType) {
				XmlSchemaComplexType complexTypeType = (XmlSchemaComplexType) entry.getValue();
				complexTypesTypeList.addAll(XsdTypeUtils.getTypeOfComplexType(complexTypeType));
			}
		}
		return complexTypesTypeList;
	}

	/**
	 * Groups go through the XmlSchemaGroup overload: the group's own name followed by the element
	 * types in its particle.
	 */
	private List<String> addGroupTypesToTypeList(Set<Map.Entry<QName, XmlSchemaGroup>> groupTypes) {
		List<String> groupTypesTypeList = new ArrayList<String>();
		for (Map.Entry<QName, XmlSchemaGroup> entry : groupTypes) {
			if(entry.getValue() instanceof XmlSchemaGroup) {
				XmlSchemaGroup groupTypesType = entry.getValue();
				groupTypesTypeList.addAll(XsdTypeUtils.getTypeOfComplexType(groupTypesType));
			}
		}
		return groupTypesTypeList;
	}
	
	/**
	 * Returns the live field rather than a copy, so a caller's changes alter this instance's map.
	 */
	public Map<String, String> getSchemaLocationsMap() {
		return schemaLocationsMap;
	}
}
