/*
 * Checks the static name helpers of Type and the parsing of composite type definitions. The
 * helpers cover array type names in both the "Array/" and '[' notations, "variable.field"
 * references to composite fields, equivalence and assignability between type names, and
 * CompositeTypeDefinition parsing into named, typed fields that print back to the same text.
 */
package ch.dunes.model.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TypeTest {

	@Test
	void arrayTypeNames() {
		assertEquals("Array/vc:VM", Type.createArrayType("vc:VM"));
		assertEquals("vc:VM", Type.getElementType("Array/vc:VM"));
		assertEquals("string", Type.getElementType("[string"));
		// A bare "Array" has the element type Any, and a non-array type has none, so the result is
		// null.
		assertEquals("Any", Type.getElementType("Array"));
		assertNull(Type.getElementType("string"));
		// "ArrayList" starts with "Array" but is not an array type.
		assertFalse(Type.isArray("ArrayList"));
		// extractCompositeType strips any depth of array wrapping and gives null when no composite
		// is inside.
		assertEquals("CompositeType(a:string)", Type.extractCompositeType("Array/Array/CompositeType(a:string)"));
		assertNull(Type.extractCompositeType("Array/string"));
	}

	@Test
	void compositeFieldReferences() {
		assertTrue(Type.isCompositeTypeFieldReference("user.age"));
		assertFalse(Type.isCompositeTypeFieldReference("user"));
		assertEquals("user", Type.varReferenceFromCompositeTypeFieldReference("user.age"));
		assertEquals("age", Type.fieldNameFromCompositeTypeFieldReference("user.age"));
	}

	@Test
	void equivalenceAndAssignability() {
		// The case of "String"/"string" and the two array notations do not matter. Composites are
		// compared by their fields, not by their trailing name, and different field names make
		// them differ.
		assertTrue(Type.isEquivalent("Array/String", "[string"));
		assertTrue(Type.isEquivalent("CompositeType(a:string):X", "CompositeType(a:String):Y"));
		assertFalse(Type.isEquivalent("CompositeType(a:string)", "CompositeType(b:string)"));

		// Examples of each Conversion result: anything to Any is Safe, Any to number is UnSafe,
		// and number to string is NotSupported.
		assertEquals(Type.Conversion.Safe, Type.checkAssignability("vc:VM", "Any"));
		assertEquals(Type.Conversion.UnSafe, Type.checkAssignability("Any", "number"));
		assertEquals(Type.Conversion.Safe, Type.checkAssignability("Array/Text", "Array/string"));
		assertEquals(Type.Conversion.UnSafe, Type.checkAssignability("SecureString", "string"));
		assertEquals(Type.Conversion.NotSupported, Type.checkAssignability("number", "string"));
		// The boolean argument decides whether a single string may go into Array/string.
		assertEquals(Type.Conversion.Safe, Type.checkAssignability("string", "Array/string", true));
		assertEquals(Type.Conversion.NotSupported, Type.checkAssignability("string", "Array/string", false));
		assertTrue(Type.isAssignableFrom("Any", "string"));
		// With the third argument true, the same pair that passes above is refused.
		assertFalse(Type.isAssignableFrom("Any", "string", true));
	}

	@Test
	void compositeTypeNames() {
		// Field types may themselves contain ':' (VC:VirtualMachine) or be named nested
		// composites. The parser keeps each whole, and toString rebuilds the input exactly.
		String type = "CompositeType(name:string,vm:VC:VirtualMachine,inner:CompositeType(x:number,y:number):Point):Host";
		CompositeTypeDefinition definition = CompositeTypeDefinition.newInstance(type);
		assertEquals("Host", definition.name);
		assertEquals(Arrays.asList("name", "vm", "inner"), Arrays.asList(definition.fields.get(0).name, definition.fields.get(1).name,
				definition.fields.get(2).name));
		assertEquals("VC:VirtualMachine", definition.getField("vm").type);
		assertEquals("CompositeType(x:number,y:number):Point", definition.getField("inner").type);
		assertEquals(type, definition.toString());
		// A field reference is the variable name, then '.', then the field name.
		assertEquals("h.vm", definition.getField("vm").getFieldReferenceByVariableName("h"));
		assertNull(definition.getField("nope"));

		// Unclosed text, a field without a type, and non-composite text each raise
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CompositeTypeDefinition.newInstance("CompositeType(name:string"));
		assertThrows(IllegalArgumentException.class, () -> CompositeTypeDefinition.newInstance("CompositeType(name)"));
		assertThrows(IllegalArgumentException.class, () -> CompositeTypeDefinition.newInstance("string"));
	}
}
