/*
 * Builds a Jackson writer that pretty-prints with default indentation; every call creates a new
 * ObjectMapper with default settings.
 */
package org.dalritix.xsd2json.schema.writers;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

public class JsonSchemaWriterFactory {
	
	public ObjectWriter buildWriter() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());
        return writer;
	}
}
