/*
 * Maps a type name to a new Editor, through a lazily created shared factory. createEditorForType
 * first compares the name case-insensitively against fixed names. It then tries composite types,
 * names the shared TypeConverter knows, and names containing a colon. Anything unmatched,
 * including a null name, gets an UneditableEditor. EditorSize is passed as a string to the
 * text-like editors and can also set the Swing size-variant client property on a component.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.application.Application;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Editor creator class.
 */
public class EditorFactory {
	/**
	 * Created on first call of getSharedFactory and reused after that.
	 */
	private static EditorFactory s_shared;

    /**
     * Size variants applied to Swing components
     */
	public static enum EditorSize
	{
		MINI("mini"), 
		SMALL("small"), 
		LARGE("large");


		private String value;


		EditorSize(String v) {
			value=v;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Sets the size-variant client property, then refreshes the UI of the component and its
		 * children so the look and feel picks up the new size.
		 */
		public void apply(JComponent jc)
		{
			jc.putClientProperty("JComponent.sizeVariant", this.value);
			SwingUtilities.updateComponentTreeUI(jc);
		}
	}

	private Hashtable m_map = new Hashtable();

	/**
	 * Getter for the shared EditorFactory
	 * @return the EditorFactory
	 */
	public static EditorFactory getSharedFactory()	{
		if (s_shared == null) s_shared = new EditorFactory();
		return s_shared;
	}

	/**
	 * The default constructor
	 */
	private EditorFactory(){}

	/**
	 * Create an editor for a given type
	 * @param type the type
	 * @param size the editor size, LARGE if null
	 * @return the editor
	 */
	public Editor createEditorForType(String type, EditorSize size)	{
		// A null size falls back to "large".
		String sSize = null;
		if (size != null)
			sSize =  size.toString();
		else
			sSize = EditorSize.LARGE.toString();

		// The result when no branch below matches, including for a null type.
		Editor result = new UneditableEditor(type);

		if (type != null) {
			if (type.equalsIgnoreCase("string"))
				result = new StringEditor(sSize);
			else if (type.equalsIgnoreCase("number"))
				result = new NumberEditor(sSize);
			else if (type.equalsIgnoreCase("boolean"))
				result = new BooleanEditor();
			else if (type.equalsIgnoreCase("Date"))
				result = new DateEditor();
			else if (type.equalsIgnoreCase("SecureString"))
				result = new SecureStringEditor(sSize);
			else if (type.equalsIgnoreCase("EncryptedString"))
				result = new EncryptedStringEditor(sSize);
			else if (type.equalsIgnoreCase("path"))
				result = new PathEditor(sSize);
			else if (type.equalsIgnoreCase("Any"))
				result = new UneditableEditor(type);
			else if (type.toLowerCase().startsWith("Array/".toLowerCase())) {
				result = new ArrayEditor();
			} else if (type.equalsIgnoreCase("Array")) {
				result = new ArrayEditor();
			} else if (type.equalsIgnoreCase("Regexp")) {
				result = new RegexpEditor();
			} else if (type.equalsIgnoreCase("Text")) {
				result = new TextDialogEditor();
			} else if (type.equalsIgnoreCase("Properties")) {
				result = new UneditableEditor(type);
			}  else if (type.equalsIgnoreCase("RecurrencePattern")) {
				result = new RecurrenceEditor();
			}  else if (type.equalsIgnoreCase("Credential")) {
				result = new CredentialEditor();
			}  else if (type.equalsIgnoreCase("FinderResult")) {
				result = new UneditableEditor(type);
			} else if (type.equalsIgnoreCase("MimeAttachment")) {
				result = new MimeAttachmentEditor();
			} else if (Type.isCompositeType(type)) {
				// A composite name whose definition cannot be built falls back to an uneditable
				// editor.
				try {
					result = new CompositeTypeEditor(CompositeTypeDefinition.newInstance(type));
				} catch (IllegalArgumentException iae) {
					result = new UneditableEditor(type);
				}
			} else if (type.indexOf(':') == -1) {
				// A name without a colon gets a DunesObjectEditor only if the shared converter
				// knows that type.
				if (TypeConverter.getSharedConverter().hasType(type))
					result = new DunesObjectEditor(type);
				else {
					result = new UneditableEditor(type);
				}
			} else if (type.indexOf(':') != -1) { // sdk:namespace types
				result = new SDKEditor(type);
			}
		}
		return result;
	}

	public Editor createEditorForType(String type, String name, EditorSize size) {
		Editor result = createEditorForType(type, size);
		result.setName(name);
		return result;
	}

	/**
	 * Returns false when no default application exists. Otherwise it returns the application's
	 * boolean preference for the inventory chooser.
	 */
	public static boolean useTreeViewAsChooser() {
		boolean result = false;
		if (Application.getDefaultApplication() != null) {
			result = Application.getDefaultApplication()
					.getBooleanPreference("USE_TREE_VIEW_AS_INVENTORY_CHOOSER");
		}
		return result;
	}
}
