package ch.dunes.model.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A composite type: named fields, each of its own type. Its type name is
 * "CompositeType(field1:type1,field2:type2):name"; the trailing ":name" is optional and a field
 * type may itself be a plug-in type ("vm:VC:VirtualMachine") or a composite type. Values of a
 * composite type are maps from field name to field value.
 */
public class CompositeTypeDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String PREFIX = "CompositeType(";

	/** the type name, null when the type is anonymous */
	public final String name;
	public final List<FieldDefinition> fields;

	public CompositeTypeDefinition(String name, List<FieldDefinition> fields) {
		// A blank name becomes null, so "CompositeType(a:string):" is an anonymous type.
		this.name = name == null || name.trim().length() == 0 ? null : name.trim();
		// Copied, so later changes to the given list do not reach this definition; the copy stays
		// mutable through the public field.
		this.fields = new ArrayList<FieldDefinition>(fields);
	}

	/**
	 * Parses a composite type name.
	 * 
	 * @throws IllegalArgumentException when the text is no valid composite type
	 */
	public static CompositeTypeDefinition newInstance(String type) {
		if (type == null || !type.startsWith(PREFIX)) {
			throw new IllegalArgumentException("Not a composite type : " + type);
		}
		List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
		// depth counts parentheses opened inside a field type, so the ',' and ')' of a nested
		// composite type do not split fields. For example,
		// "CompositeType(a:string,b:CompositeType(x:number)):n" gives the fields a:string and
		// b:CompositeType(x:number), and the name "n".
		int depth = 0;
		int start = PREFIX.length();
		int end = -1;
		// Stops at the ')' that closes the field list; the rest of the text is read as the name.
		for (int i = start; i < type.length() && end == -1; i++) {
			char c = type.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && depth > 0) {
				depth--;
			} else if ((c == ',' && depth == 0) || c == ')') {
				fields.add(parseField(type, type.substring(start, i)));
				start = i + 1;
				if (c == ')') {
					end = i;
				}
			}
		}
		if (end == -1) {
			throw new IllegalArgumentException("Missing ')' in composite type : " + type);
		}
		String rest = type.substring(end + 1);
		if (rest.length() > 0 && !rest.startsWith(":")) {
			throw new IllegalArgumentException("Unexpected text after composite type fields : " + type);
		}
		return new CompositeTypeDefinition(rest.length() > 0 ? rest.substring(1) : null, fields);
	}

	private static FieldDefinition parseField(String type, String field) {
		// Splits at the first ':', so the name holds no ':' but the type may:
		// "v:VC:VirtualMachine" gives name "v" and type "VC:VirtualMachine".
		int idx = field.indexOf(':');
		// Rejects an empty name or type; one that only becomes blank after trimming still passes.
		if (idx <= 0 || idx == field.length() - 1) {
			throw new IllegalArgumentException("Invalid field '" + field + "' in composite type : " + type);
		}
		return new FieldDefinition(field.substring(idx + 1).trim(), field.substring(0, idx).trim());
	}

	/**
	 * @return the field with that name, null if there is none
	 */
	public FieldDefinition getField(String fieldName) {
		for (FieldDefinition field : fields) {
			if (field.name.equals(fieldName)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Same fields (names and equivalent types, in the same order), whatever the type names.
	 */
	public boolean isEquivalentType(CompositeTypeDefinition other) {
		if (other == null || other.fields.size() != fields.size()) {
			return false;
		}
		for (int i = 0; i < fields.size(); i++) {
			FieldDefinition f1 = fields.get(i);
			FieldDefinition f2 = other.fields.get(i);
			if (!f1.name.equals(f2.name) || !Type.isEquivalent(f1.type, f2.type)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CompositeTypeDefinition)) {
			return false;
		}
		CompositeTypeDefinition other = (CompositeTypeDefinition) obj;
		// Unlike isEquivalentType, this also compares the names and the exact type text.
		return (name == null ? other.name == null : name.equals(other.name)) && fields.equals(other.fields);
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + fields.hashCode();
	}

	/**
	 * @return the type name, which newInstance reads back
	 */
	@Override
	public String toString() {
		// No spaces are written, so parsing this text back gives equal fields and name.
		StringBuilder sb = new StringBuilder(PREFIX);
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(fields.get(i).name).append(':').append(fields.get(i).type);
		}
		sb.append(')');
		if (name != null) {
			sb.append(':').append(name);
		}
		return sb.toString();
	}

	/**
	 * One field of a composite type. Note the argument order: type first, then name.
	 */
	public static class FieldDefinition implements Serializable {

		private static final long serialVersionUID = 1L;

		public final String type;
		public final String name;

		public FieldDefinition(String type, String name) {
			this.type = type;
			this.name = name;
		}

		/**
		 * @return how a binding names this field of the given variable: "variable.field"
		 */
		public String getFieldReferenceByVariableName(String variableName) {
			return variableName + "." + name;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof FieldDefinition)) {
				return false;
			}
			FieldDefinition other = (FieldDefinition) obj;
			// String.valueOf keeps a null name or type from throwing; hashCode uses the same form
			// to stay consistent with equals.
			return String.valueOf(name).equals(String.valueOf(other.name))
					&& String.valueOf(type).equals(String.valueOf(other.type));
		}

		@Override
		public int hashCode() {
			return String.valueOf(name).hashCode() * 31 + String.valueOf(type).hashCode();
		}

		@Override
		public String toString() {
			return name + ":" + type;
		}
	}
}
