/*
 * Exercises TypeConverter's text form of typed values: round trips through toString and toObject,
 * rejected input, unresolved object references, plugin type registration, type names chosen for
 * Java classes and objects, display values, and the qualifiers offered per type. All tests use one
 * converter made by newConverter(). JUnit 5 creates a new test instance per method by default, so
 * the types registered in pluginTypes do not carry over to other tests.
 */
package ch.dunes.model.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.util.UserToken;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TypeConverterTest {

	private final TypeConverter converter = TypeConverter.newConverter();

	/**
	 * Serializes with toString and parses the text back with toObject, passing null as the third
	 * argument. Each round-trip assertion checks that the parsed value equals the input.
	 */
	private Object roundTrip(String type, Object value) throws Exception {
		return converter.toObject(type, converter.toString(type, value), null);
	}

	@Test
	void simpleValuesRoundTrip() throws Exception {
		// ',', '#', '[' and ']' also act as separators in array text (see "[string#a,number#1]"
		// below), so this checks that a plain string keeps them.
		assertEquals("a,b#[c]", roundTrip("string", "a,b#[c]"));
		assertEquals(Integer.valueOf(12), roundTrip("number", 12));
		assertEquals(Double.valueOf(1.5), roundTrip("number", 1.5));
		assertEquals(Boolean.TRUE, roundTrip("boolean", Boolean.TRUE));
		Date date = new Date(1234567890123L);
		assertEquals(date, roundTrip("Date", date));
		// Dates are written as ISO-8601 in UTC with milliseconds: 1234567890123 ms gives
		// 2009-02-13T23:31:30.123Z.
		assertEquals("2009-02-13T23:31:30.123Z", converter.toString("Date", date));
		assertEquals("secret", roundTrip("SecureString", "secret"));

		// A backslash and a '#' in the user name both survive the credential text form.
		UserToken token = (UserToken) roundTrip("Credential", new UserToken("dom\\ad#min", "pw"));
		assertEquals("dom\\ad#min", token.getUserName());
		assertEquals("pw", new String(token.getPassword()));

		// NULL_OBJECT is written as the "__NULL__" marker, which parses back to null, as does
		// empty text. Writing a real null gives text that isNull recognizes.
		assertEquals("__NULL__", converter.toString("number", TypeConverter.NULL_OBJECT));
		assertNull(converter.toObject("number", "__NULL__", null));
		assertNull(converter.toObject("number", "", null));
		assertTrue(TypeConverter.isNull(converter.toString("string", null)));
	}

	@Test
	void structuredValuesRoundTrip() throws Exception {
		Object[] strings = { "a,b", null, "[x]#{y}=\\" };
		// A null element, and brackets, braces, '#', '=' and backslash inside elements, all come
		// back unchanged.
		assertArrayEquals(strings, (Object[]) roundTrip("Array/string", strings));
		Object[] nested = { new Object[] { "a" }, new Object[] {} };
		assertArrayEquals(nested, (Object[]) roundTrip("Array/Array/string", nested));
		Object[] mixed = { "a", 3, Boolean.FALSE };
		// Under Array/Any each element keeps its own type: String, Integer and Boolean.
		assertArrayEquals(mixed, (Object[]) roundTrip("Array/Any", mixed));
		// A List is accepted as input for an array type and comes back as an Object[].
		assertArrayEquals(new Object[] { "x" }, (Object[]) roundTrip("Array/string", Arrays.asList("x")));

		Properties props = new Properties();
		props.put("k=1", "v,1");
		props.put("n", 2);
		props.put("list", new Object[] { "z" });
		// Keys and values containing '=' and ',' survive. The Integer 2 stays a number, and the
		// nested array comes back as an Object[].
		Properties back = (Properties) roundTrip("Properties", props);
		assertEquals("v,1", back.get("k=1"));
		assertEquals(2, back.get("n"));
		assertArrayEquals(new Object[] { "z" }, (Object[]) back.get("list"));

		assertEquals(Integer.valueOf(4), roundTrip("Any", 4));
	}

	@Test
	void compositeValues() throws Exception {
		// The composite syntax is CompositeType(field:type,...) followed by ':' and a name, and
		// the value is a Map from field name to value.
		String type = "CompositeType(name:string,size:number):Disk";
		Map<String, Object> disk = new LinkedHashMap<String, Object>();
		disk.put("name", "d=1");
		disk.put("size", 10);
		String text = converter.toString(type, disk);
		assertEquals(disk, converter.toObject(type, text, null));
		// filterCompositeValue extracts one field from the serialized composite, here the text
		// "d=1".
		assertEquals("d=1", converter.filterCompositeValue(text, type, "name"));

		String arrayText = converter.toString(Type.createArrayType(type), new Object[] { disk, disk });
		// On an array of composites the filter gives array text holding that field of each
		// element, which parses as Array/number to {10, 10}.
		String sizes = converter.filterCompositeValue(arrayText, Type.createArrayType(type), "size");
		assertArrayEquals(new Object[] { 10, 10 }, (Object[]) converter.toObject("Array/number", sizes, null));
	}

	@Test
	void badValuesAreRejected() {
		// Malformed number, boolean and date text each raise ConvertorException.
		assertThrows(ConvertorException.class, () -> converter.toObject("number", "12abc", null));
		assertThrows(ConvertorException.class, () -> converter.toObject("boolean", "maybe", null));
		assertThrows(ConvertorException.class, () -> converter.toObject("Date", "yesterday", null));
		// Both "a,b" and "[a]" are refused as Array/string text.
		assertThrows(ConvertorException.class, () -> converter.toObject("Array/string", "a,b", null));
		assertThrows(ConvertorException.class, () -> converter.toObject("Array/string", "[a]", null));
		// toString checks the value against the type too: a String passed as a number fails.
		assertThrows(ConvertorException.class, () -> converter.toString("number", "ten"));
		// An unknown type name raises UnsupportedTypeException in both directions.
		assertThrows(UnsupportedTypeException.class, () -> converter.toObject("NoSuchType", "x", null));
		assertThrows(UnsupportedTypeException.class, () -> converter.toString("NoSuchType", "x"));
	}

	@Test
	void objectReferencesWithoutFactoryStayUnresolved() throws Exception {
		// With no factory (null third argument) a reference URI becomes a NotFoundObject. It keeps
		// the requested type and writes back to the same URI, and a plugin-prefixed type such as
		// vc:VM behaves the same way.
		Object workflow = converter.toObject("Workflow", "dunes://service/dunes/Workflow?id='w1'", null);
		assertTrue(workflow instanceof NotFoundObject);
		assertEquals("Workflow", ((NotFoundObject) workflow).getOriginalType());
		assertEquals("dunes://service/dunes/Workflow?id='w1'", converter.toString("Workflow", workflow));
		assertTrue(converter.toObject("vc:VM", "dunes://service/vc/VM?id='vm-1'", null) instanceof NotFoundObject);
	}

	@Test
	void pluginTypes() throws Exception {
		// Both bad registrations throw IllegalArgumentException: the name "VM", and String as the
		// convertor class. The hasType check confirms that neither registered vc:VM.
		assertThrows(IllegalArgumentException.class, () -> converter.registerConvertor("VM", DefaultValueConvertor.class));
		assertThrows(IllegalArgumentException.class, () -> converter.registerConvertor("vc:VM", String.class));
		assertFalse(converter.hasType("vc:VM"));

		converter.registerConvertor("vc:VM", DynamicLinkedParameterConvertor.class);
		SDKTypeDescription description = new SDKTypeDescription();
		description.setType("vc:VM");
		// "[vc:Disk" uses the '[' array notation, so this relation's element type is vc:Disk.
		SDKTypeRelation disks = new SDKTypeRelation("disks", "[vc:Disk", "Disks");
		description.setTypeRelation(new SDKTypeRelation[] { disks, new SDKTypeRelation("host", "vc:Host", "Host") });
		converter.registerSDKQualifiers(description, FinderResult.class);

		// After registration the array form of the new type is known as well, and the type is
		// listed among the input types.
		assertTrue(converter.hasType("Array/vc:VM"));
		assertTrue(Arrays.asList(converter.getAvailableInputTypes()).contains("vc:VM"));
		// the registered convertor does the conversion
		assertEquals("vm", ((DynamicLinkedParameter) converter.toObject("vc:VM", "vm.disks", null)).getParameterName());
		// For the class FinderResult the type name is "FinderResult", but for an instance it is
		// the type the instance carries, here vc:VM.
		assertEquals("FinderResult", converter.getBestMatchingTypeForClass(FinderResult.class));
		assertEquals("vc:VM", converter.getBestMatchingTypeForObject(new FinderResult("vc:VM", "1")));

		// Only the relations whose element type matches are returned, so "host" is left out. The
		// list's type is the array form, and its invocation is the relation name. Asking for
		// "string" gives an empty array.
		TypeDerivedList[] lists = converter.getAvailableDerivedListForType("vc:VM", "vc:Disk");
		assertEquals(1, lists.length);
		assertEquals("Array/vc:Disk", lists[0].getType());
		assertEquals("disks", lists[0].getInvocation());
		assertEquals(0, converter.getAvailableDerivedListForType("vc:VM", "string").length);
	}

	@Test
	void typesOfValues() {
		// Long maps to "number", and Object has no matching type, so the result is null.
		assertEquals("string", converter.getBestMatchingTypeForClass(String.class));
		assertEquals("number", converter.getBestMatchingTypeForClass(Long.class));
		assertEquals("Credential", converter.getBestMatchingTypeForClass(UserToken.class));
		assertNull(converter.getBestMatchingTypeForClass(Object.class));
		// Null elements are ignored when picking an array type: {"a", null} gives Array/string,
		// while mixed element types give Array/Any.
		assertEquals("Array/string", converter.getBestMatchingTypeForObject(new Object[] { "a", null }));
		assertEquals("Array/Any", converter.getBestMatchingTypeForObject(new Object[] { "a", 1 }));
		assertTrue(converter.hasType("CompositeType(a:string)"));
		// hasType parses composite syntax, so an unclosed definition is not a type.
		assertFalse(converter.hasType("CompositeType(a"));
		// The six-character secret is shown as eight asterisks, so the display does not reveal its
		// length.
		assertEquals("********", converter.toDisplayValue("SecureString", "secret"));
		// The display form of array text drops each element's type tag.
		assertEquals("[a, 1]", converter.toDisplayValue("Array/Any", "[string#a,number#1]"));
	}

	@Test
	void qualifiersOfTypes() {
		// string offers text qualifiers but no number bounds.
		assertTrue(names("string").containsAll(Arrays.asList("mandatory", "regexp", "maxStringLength", "textInput")));
		assertFalse(names("string").contains("minNumberValue"));
		assertTrue(names("number").containsAll(Arrays.asList("minNumberValue", "numberFormat")));
		assertTrue(names("vc:VM").containsAll(Arrays.asList("sdkRootObject", "contextualParameter", "authorizedOnly")));
		// an array: its own qualifiers, and those of its elements that are valid in arrays
		assertTrue(names("Array/string").containsAll(Arrays.asList("mandatory", "sameValues", "regexp")));
		// textInput is a string qualifier that an array of strings does not inherit.
		assertFalse(names("Array/string").contains("textInput"));
		// With a null type only these two qualifiers are offered, in this order.
		assertEquals(Arrays.asList("visible", "notVisible"), names(null));
	}

	/**
	 * Collects the names of the qualifiers available for a type, in the order the converter
	 * returns them.
	 */
	private List<String> names(String type) {
		return Arrays.stream(converter.getAvailableTypeQualifierForType(type)).map(TypeQualifier::getName).collect(Collectors.toList());
	}
}
