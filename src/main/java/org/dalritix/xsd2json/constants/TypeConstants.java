/*
 * Builds, once at class load, a lookup from XML Schema built-in type names to JSON Schema
 * fragments held as nested maps. Scalar types map to a type keyword plus, where it applies, a
 * format, a minimum or a contentEncoding; gYear and gYearMonth map to object schemas, and anyType
 * and anySimpleType to multi-type schemas. The map and its fragments are mutable and several names
 * share one fragment instance, so changing a fragment through one name changes it for every alias.
 */
package org.dalritix.xsd2json.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeConstants {
    
    /**
     * Keys are plain local type names such as "dateTime"; a name not listed gives null from get.
     */
    public static Map<String, Map<String,Object>> primitiveTypeMap = new HashMap<>();
    
    static {
        
        // This one instance is later registered under string, token, NMTOKEN, NMTOKENS, ID, IDREF
        // and IDREFS, so all seven names return the same map.
        Map<String,Object> stringTypeMap = new HashMap<>();
        stringTypeMap.put("type", "string");
        
        Map<String,Object> integerTypeMap = new HashMap<>();
        integerTypeMap.put("type", "integer");
        
        // Shared by decimal, float and double, which all become a plain JSON number with no range.
        Map<String,Object> numberTypeMap = new HashMap<>();
        numberTypeMap.put("type", "number");
        
        Map<String,Object> booleanTypeMap = new HashMap<>();
        booleanTypeMap.put("type", "boolean");
        
        // The date and time types stay strings and carry their meaning only through the format
        // keyword.
        Map<String,Object> dateTypeMap = new HashMap<>();
        dateTypeMap.put("type", "string");
        dateTypeMap.put("format", "date");
        
        Map<String,Object> dateTimeTypeMap = new HashMap<>();
        dateTimeTypeMap.put("type", "string");
        dateTimeTypeMap.put("format", "date-time");
        
        Map<String,Object> timeTypeMap = new HashMap<>();
        timeTypeMap.put("type", "string");
        timeTypeMap.put("format", "time");
        
        Map<String,Object> anyUriTypeMap = new HashMap<>();
        anyUriTypeMap.put("type", "string");
        anyUriTypeMap.put("format", "uri");
        
        // minimum 0 admits zero, as do the unsigned variants below; positive integers start at 1.
        Map<String,Object> nonNegativeTypeMap = new HashMap<>();
        nonNegativeTypeMap.put("type", "integer");
        nonNegativeTypeMap.put("minimum", 0);
        
        Map<String,Object> positiveIntegerTypeMap = new HashMap<>();
        positiveIntegerTypeMap.put("type", "integer");
        positiveIntegerTypeMap.put("minimum", 1);
        
        // Same content as the nonNegativeInteger fragment but a separate instance, so each can be
        // changed without touching the others.
        Map<String,Object> unsignedIntegerTypeMap = new HashMap<>();
        unsignedIntegerTypeMap.put("type", "integer");
        unsignedIntegerTypeMap.put("minimum", 0);
        
        Map<String,Object> unsignedLongTypeMap = new HashMap<>();
        unsignedLongTypeMap.put("type", "integer");
        unsignedLongTypeMap.put("minimum", 0);
        
        // contentEncoding marks the string as base64 text.
        Map<String,Object> base64BinaryTypeMap = new HashMap<>();
        base64BinaryTypeMap.put("type", "string");
        base64BinaryTypeMap.put("contentEncoding", "base64");
        
        Map<String,Object> ncnameTypeMap = new HashMap<>();
        ncnameTypeMap.put("type", "string");
        
        // gYear becomes an object schema with year and timezone properties, inside an anyOf
        // holding one branch. The timezone is an offset in minutes, -14:00 to +14:00.
        // LinkedHashMap keeps the property order as inserted.
        Map<String,Object> gYearTypeMap = new HashMap<>();
        // The year property gets no minimum or maximum.
        List<Map<String,Object>> gYearAnyOfList = new ArrayList<>();
        Map<String,Object> anyOfMap = new LinkedHashMap<>();
        anyOfMap.put("type", "object");
        Map<String,Object> propertiesMap = new LinkedHashMap<>();
        Map<String,Object> yearMap = new LinkedHashMap<>();
        yearMap.put("type", "integer");
        propertiesMap.put("year", yearMap);
        Map<String,Object> timeZoneMap = new LinkedHashMap<>();
        timeZoneMap.put("type", "integer");
        timeZoneMap.put("minimum", -840);
        timeZoneMap.put("maximum", 840);
        propertiesMap.put("timezone", timeZoneMap);
        anyOfMap.put("properties", propertiesMap);
        gYearAnyOfList.add(anyOfMap);
        gYearTypeMap.put("anyOf", gYearAnyOfList);
        primitiveTypeMap.put("gYear", gYearTypeMap);
        
        // Built like gYear, with a month property between year and timezone restricted to 1
        // through 12.
        Map<String,Object> gYearMonthTypeMap = new HashMap<>();
        List<Map<String,Object>> gYearMonthAnyOfList = new ArrayList<>();
        Map<String,Object> gYearMonthAnyOfMap = new LinkedHashMap<>();
        gYearMonthAnyOfMap.put("type", "object");
        Map<String,Object> gYearMonthPropertiesMap = new LinkedHashMap<>();
        Map<String,Object> gYearMonthYearMap = new LinkedHashMap<>();
        gYearMonthYearMap.put("type", "integer");
        gYearMonthPropertiesMap.put("year", gYearMonthYearMap);
        Map<String,Object> gYearMonthMonthMap = new LinkedHashMap<>();
        gYearMonthMonthMap.put("type", "integer");
        gYearMonthMonthMap.put("minimum", 1);
        gYearMonthMonthMap.put("maximum", 12);
        gYearMonthPropertiesMap.put("month", gYearMonthMonthMap);
        Map<String,Object> gYearMonthTimeZoneMap = new LinkedHashMap<>();
        gYearMonthTimeZoneMap.put("type", "integer");
        gYearMonthTimeZoneMap.put("minimum", -840);
        gYearMonthTimeZoneMap.put("maximum", 840);
        gYearMonthPropertiesMap.put("timezone", gYearMonthTimeZoneMap);
        gYearMonthAnyOfMap.put("properties", gYearMonthPropertiesMap);
        gYearMonthAnyOfList.add(gYearMonthAnyOfMap);
        gYearMonthTypeMap.put("anyOf", gYearMonthAnyOfList);
        primitiveTypeMap.put("gYearMonth", gYearMonthTypeMap);
        
        // Registration comes after both g-types; HashMap ignores insertion order, so this sequence
        // has no effect on lookups.
        primitiveTypeMap.put("string", stringTypeMap);
        primitiveTypeMap.put("token", stringTypeMap);
        primitiveTypeMap.put("NMTOKEN", stringTypeMap);
        primitiveTypeMap.put("NMTOKENS", stringTypeMap);
        primitiveTypeMap.put("ID", stringTypeMap);
        primitiveTypeMap.put("IDREF", stringTypeMap);
        primitiveTypeMap.put("IDREFS", stringTypeMap);
        primitiveTypeMap.put("integer", integerTypeMap);
        primitiveTypeMap.put("decimal", numberTypeMap);
        primitiveTypeMap.put("float", numberTypeMap);
        primitiveTypeMap.put("double", numberTypeMap);
        primitiveTypeMap.put("boolean", booleanTypeMap);
        primitiveTypeMap.put("date", dateTypeMap);
        primitiveTypeMap.put("dateTime", dateTimeTypeMap);
        primitiveTypeMap.put("time", timeTypeMap);
        primitiveTypeMap.put("anyURI", anyUriTypeMap);
        primitiveTypeMap.put("nonNegativeInteger", nonNegativeTypeMap);
        primitiveTypeMap.put("positiveInteger", positiveIntegerTypeMap);
        primitiveTypeMap.put("unsignedInt", unsignedIntegerTypeMap);
        primitiveTypeMap.put("unsignedLong", unsignedLongTypeMap);
        primitiveTypeMap.put("base64Binary", base64BinaryTypeMap);
        primitiveTypeMap.put("NCName", ncnameTypeMap);
        
        // The key ^@\w+$ is a regular expression matching property names made of @ followed by
        // word characters, such as "@lang", each of which may hold a string, number or boolean.
        Map<String,Object> anyPatrnPropTypeMap = new HashMap<>();
        List<String> anyPatrnPropTypeList = new ArrayList<>();
        anyPatrnPropTypeList.add("string");
        anyPatrnPropTypeList.add("number");
        anyPatrnPropTypeList.add("boolean");
        anyPatrnPropTypeMap.put("type", anyPatrnPropTypeList);
        Map<String,Object> anyPatrnPropEntrMap = new HashMap<>();
        anyPatrnPropEntrMap.put("^@\\w+$", anyPatrnPropTypeMap);
        
        // A property literally named "$" may hold a string, number or boolean.
        Map<String,Object> anyPropTypeMap = new HashMap<>();
        List<String> anyPropTypeList = new ArrayList<>();
        anyPropTypeList.add("string");
        anyPropTypeList.add("number");
        anyPropTypeList.add("boolean");
        anyPropTypeMap.put("type", anyPropTypeList);
        Map<String,Object> anyPropEntrMap = new HashMap<>();
        anyPropEntrMap.put("$", anyPropTypeMap);
        
        List<String> anyTypeList = new ArrayList<>();
        anyTypeList.add("object");
        anyTypeList.add("string");
        anyTypeList.add("number");
        anyTypeList.add("boolean");
        // additionalProperties false rejects any object key that is neither "$" nor matches the @
        // pattern, while the type list still lets anyType be a bare string, number or boolean.
        Map<String,Object> anyTypeMap = new HashMap<>();
        anyTypeMap.put("additionalProperties", false);
        anyTypeMap.put("patternProperties", anyPatrnPropEntrMap);
        anyTypeMap.put("properties", anyPropEntrMap);
        anyTypeMap.put("type", anyTypeList);
        // Like every entry, it is found only by its exact, case-sensitive name.
        primitiveTypeMap.put("anyType", anyTypeMap);
        
        // Unlike anyType this lists integer explicitly and has no object branch.
        Map<String,Object> anySimpleTypeMap = new HashMap<>();
        List<String> anySimpleTypeList = new ArrayList<>();
        anySimpleTypeList.add("string");
        anySimpleTypeList.add("number");
        anySimpleTypeList.add("integer");
        anySimpleTypeList.add("boolean");
        anySimpleTypeMap.put("type", anySimpleTypeList);
        primitiveTypeMap.put("anySimpleType", anySimpleTypeMap);
    }
}
