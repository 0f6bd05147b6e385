/*
 * Shows composite values, which are maps from field name to value, with one column per field of a
 * CompositeTypeDefinition. For each field the constructor builds a list panel for the field's
 * type. Cell rendering and sorting are handed to that panel's first column, passing the field's
 * value. The detail area stays empty and search never matches.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.editor.ChooserUtil;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeTypeListPanel extends GenericListPanel {
	
	/**
	 * The column index passed to each field's own list panel, namely its first column.
	 */
	private static final int DEFAULT_EXTERNAL_COLUMN = 0;
	
	private static final long serialVersionUID = 1L;
	
	private final CompositeTypeDefinition definition;
	private final Map<String, GenericListPanel> listPanels = new HashMap<String, GenericListPanel>();

	public CompositeTypeListPanel(final CompositeTypeDefinition definition, final IVSOFactoryClient factory) {
		this.definition = definition;
		// getColumnsTitle returns no columns while definition is null, so the structure is rebuilt
		// once definition is assigned.
		tableModel.fireTableStructureChanged();
		
		for (final FieldDefinition field : definition.fields) {
			final GenericListPanel listPanel = ChooserUtil.createListPanelForType(factory, field.type);
			listPanels.put(field.name, listPanel);
		}
	}

	@Override
	protected String[] getInformationKeys(Object value) {
		return new String[] {};
	}

	@Override
	protected String[] getInformationValues(Object value) {
		return new String[] {};
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		// The column index doubles as an index into definition.fields, so column order follows
		// field order; for example, column 1 sorts by the second field's value the way that
		// field's panel sorts its column 0.
		final FieldDefinition field = definition.fields.get(column);
		final GenericListPanel listPanel = listPanels.get(field.name);
		return listPanel.getComparisonValue(DEFAULT_EXTERNAL_COLUMN, ((Map<String, Object>) object).get(field.name));
	}

	@Override
	protected String[] getColumnsTitle() {
		if (definition == null) {
			return new String[] {};
		}
		final List<String> columns = new ArrayList<String>();
		for (final FieldDefinition field : definition.fields) {
			columns.add(field.name);
		}
		return columns.toArray(new String[columns.size()]);
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> compositeValue = (Map<String, Object>) value;
		final String fieldName = definition.fields.get(column).name;
		final Object objectValue = compositeValue.get(fieldName);
		final GenericListPanel listPanel = listPanels.get(fieldName);
		return listPanel.getObjectValue(objectValue, DEFAULT_EXTERNAL_COLUMN);
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		return false;
	}

}
