/*
 * Covers type qualifiers through TypeQualifierValue. A static value's literal content is parsed by
 * its type, and an OGNL value's expression is evaluated against a variable map. The tests check
 * those values, validateObject accepting or rejecting a value, filtering a collection with an
 * expression, parsing legacy default values, and renaming a parameter inside script and OGNL text
 * with OgnlParameterChangeHelper. The factory is the default one, and qualifiers are looked up in
 * it by name.
 */
package ch.dunes.model.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.qualifier.TQAbstractObjectFilter;
import ch.dunes.model.type.qualifier.TQMandatory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TypeQualifierTest {

	private final TypeQualifierFactory factory = TypeQualifierFactory.getDefaultFactory();

	private static Object value(TypeQualifierValue value, Map<String, ?> variables) throws ValueConvertionException {
		return value.getValue(null, variables, false, ConvertorContext.REMOTE_CONTEXT);
	}

	private TypeQualifierValue ognl(String qualifier, String type, String expression) {
		return TypeQualifierValue.createOgnlTypeQualifierValue(factory.getTypeQualifier(qualifier), type, expression);
	}

	@Test
	void staticAndOgnlValues() throws Exception {
		// The static content "5" of type number comes back as Integer 5.
		assertEquals(5, value(TypeQualifierValue.createStaticTypeQualifierValue("maxStringLength", "number", "5"), null));

		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("name", new Attribute("name", "string", "abc"));
		variables.put("n", 3);
		// Variables are referenced with '#'. An Attribute variable is unwrapped to its value, so
		// "abc".length() + 3 = 6.
		assertEquals(6, value(ognl("defaultValue", "number", "#name.length() + #n"), variables));
		assertEquals("#n", ognl("defaultValue", "number", "#n").getValue(null, variables, true, ConvertorContext.REMOTE_CONTEXT));
		// An OGNL list literal is converted to an Object[] for the Array/string type.
		assertArrayEquals(new Object[] { "a", "b" }, (Object[]) value(ognl("genericEnumeration", "Array/string", "{\"a\", \"b\"}"), null));
		// #__timezone is available with no variables passed and holds the default time zone ID.
		assertEquals(TimeZone.getDefault().getID(), value(ognl("defaultValue", "string", "#__timezone"), null));
		// getBooleanValue evaluates 3 > 2 to true.
		assertTrue(ognl("mandatory", "boolean", "#n > 2").getBooleanValue(null, variables));
		// An expression with a syntax error surfaces as ValueConvertionException.
		assertThrows(ValueConvertionException.class, () -> value(ognl("defaultValue", "number", "#n +"), variables));

		FinderResult vm = new FinderResult("vc:VM", "vm-1");
		vm.set("name", "web");
		variables.put("vm", vm);
		// FinderResult properties are read as .name and .id, so the result is "web" + "/" +
		// "vm-1".
		assertEquals("web/vm-1", value(ognl("defaultValue", "string", "#vm.name + '/' + #vm.id"), variables));
		// relations need a factory
		assertThrows(ValueConvertionException.class, () -> value(ognl("defaultValue", "Array/vc:Disk", "#vm.disks"), variables));
	}

	@Test
	void qualifierValuesOfQualifiers() {
		// TQMandatory's default value is static, of type boolean, with content "true".
		TypeQualifierValue mandatory = new TQMandatory().createDefaultValue();
		assertEquals("static", mandatory.getKind());
		assertEquals("boolean", mandatory.getType());
		assertEquals("true", mandatory.getContentValue());
		// Constructing a value by name looks its qualifier up, and an unknown name gives null.
		assertTrue(new TypeQualifierValue("mandatory").getTypeQualifier() instanceof TQMandatory);
		assertNull(new TypeQualifierValue("noSuchQualifier").getTypeQualifier());

		TypeQualifierValue enumeration = new TypeQualifierValue("genericEnumeration");
		// With the property type set to "string", genericEnumeration reports the array type
		// Array/string.
		enumeration.setProperty("type", "string");
		assertEquals("Array/string", enumeration.getType());
		assertEquals("Array/string", factory.getTypeQualifier("genericEnumeration").getEditorType("Array/string"));
	}

	@Test
	void validationRejectsBadValues() throws Exception {
		// A mandatory "true" qualifier rejects null, the empty string and an empty array.
		assertRejected("mandatory", "boolean", "true", null);
		assertRejected("mandatory", "boolean", "true", "");
		assertRejected("mandatory", "boolean", "true", new Object[0]);
		assertAccepted("mandatory", "boolean", "true", "x");
		// A mandatory "false" qualifier accepts null.
		assertAccepted("mandatory", "boolean", "false", null);
		// The length bound is inclusive: six characters fail against 5, five pass.
		assertRejected("maxStringLength", "number", "5", "abcdef");
		assertAccepted("maxStringLength", "number", "5", "abcde");
		// The minimum applies to every array element: "a" has length 1 < 2, so the whole array is
		// rejected.
		assertRejected("minStringLength", "number", "2", new Object[] { "ab", "a" });
		// "abc1" is rejected although its prefix matches, so the pattern must cover the whole
		// value. Null is not checked.
		assertRejected("regexp", "Regexp", "[a-z]+", "abc1");
		assertAccepted("regexp", "Regexp", "[a-z]+", null);
		// The number bounds are inclusive, and the Double 2.0 passes a maximum of 2.
		assertRejected("minNumberValue", "number", "2", 1);
		assertAccepted("maxNumberValue", "number", "2", 2.0);
		// sameValues "false" rejects an array with repeated elements, and "true" allows it.
		assertRejected("sameValues", "boolean", "false", new Object[] { "a", "a" });
		assertAccepted("sameValues", "boolean", "true", new Object[] { "a", "a" });

		// A non-null string returned by the validator becomes the rejection's description: 11 > 10
		// gives "too big".
		TypeQualifierValue custom = ognl("ognlValidator", "string", "#p > 10 ? 'too big' : null");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("p", 11);
		TypeQualifierValidationException e = assertThrows(TypeQualifierValidationException.class,
				() -> custom.getTypeQualifier().validateObject(custom, null, 11, null, variables));
		assertEquals("too big", e.getDescription());
		// an empty value is checked too
		TypeQualifierValue needed = ognl("ognlValidator", "string", "#p == null ? 'needed' : null");
		variables.put("p", null);
		e = assertThrows(TypeQualifierValidationException.class,
				() -> needed.getTypeQualifier().validateObject(needed, null, null, null, variables));
		assertEquals("needed", e.getDescription());
	}

	/**
	 * Builds a static qualifier value and expects validateObject to throw. The other arguments are
	 * null, and the message names the case if the value is accepted.
	 */
	private void assertRejected(String qualifier, String type, String content, Object value) {
		TypeQualifierValue qv = TypeQualifierValue.createStaticTypeQualifierValue(qualifier, type, content);
		assertThrows(TypeQualifierValidationException.class, () -> qv.getTypeQualifier().validateObject(qv, null, value, null, null),
				qualifier + " " + content + " accepted " + value);
	}

	/**
	 * Accepted means validateObject returns normally. Any exception propagates and fails the test.
	 */
	private void assertAccepted(String qualifier, String type, String content, Object value) throws Exception {
		TypeQualifierValue qv = TypeQualifierValue.createStaticTypeQualifierValue(qualifier, type, content);
		qv.getTypeQualifier().validateObject(qv, null, value, null, null);
	}

	@Test
	void objectFilter() {
		Collection<Object> elements = new ArrayList<Object>(Arrays.asList(1, 5, 10));
		// Elements for which the expression is false are removed in place, with #__current bound
		// to each element in turn: 1 goes, 5 and 10 stay.
		new TQAbstractObjectFilter().filterCollection(ognl("objectFilter", "boolean", "#__current > 3"), elements);
		assertEquals(Arrays.asList(5, 10), elements);
	}

	@Test
	void legacyValuesAndRenaming() throws Exception {
		// Legacy text starting with '#' is a dynamic value whose content drops the '#'. "number#3"
		// is a static value of type number, and toString writes it back in the same form.
		DefaultValue dynamic = (DefaultValue) new DefaultValueConvertor().toObject("#vm.name", null, null);
		assertEquals(DefaultValue.DYNAMIC, dynamic.getType());
		assertEquals("vm.name", dynamic.getContentValue());
		DefaultValue number = (DefaultValue) new DefaultValueConvertor().toObject("number#3", null, null);
		assertEquals("number", number.getStaticType());
		StringBuffer sb = new StringBuffer();
		new DefaultValueConvertor().toString(sb, number, null);
		assertEquals("number#3", sb.toString());
		// The linked parameter's OGNL invocation is the stored text with '#' added.
		assertEquals("#vm.disks", ((DynamicLinkedParameter) new DynamicLinkedParameterConvertor().toObject("vm.disks", null, null))
				.getOgnlInvocation());

		ScriptModuleParameter vm = new ScriptModuleParameter("vm", "vc:VM");
		ScriptModuleParameter machine = new ScriptModuleParameter("machine", "vc:VM");
		// In script mode only the identifier vm used as a variable is renamed. Comments, string
		// literals, the property after a dot (obj.vm) and the longer name vmx stay unchanged.
		assertEquals("var x = machine.name; // vm\nSystem.log(\"vm \" + machine); obj.vm = 1; /* vm */ vmx++;",
				OgnlParameterChangeHelper.computeStringForParameterChange(
						"var x = vm.name; // vm\nSystem.log(\"vm \" + vm); obj.vm = 1; /* vm */ vmx++;", vm, machine, false));
		// In OGNL mode only #vm references change. #vmx, the literal 'vm' and a bare vm stay
		// unchanged.
		assertEquals("#machine.name + #vmx + 'vm' + vm", OgnlParameterChangeHelper.computeStringForParameterChange(
				"#vm.name + #vmx + 'vm' + vm", vm, machine, true));
		// Renaming a parameter to itself leaves the text untouched.
		assertFalse(OgnlParameterChangeHelper.computeStringForParameterChange("#vm", vm, vm, true).contains("machine"));
	}
}
