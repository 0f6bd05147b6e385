/*
 * Abstract base for editors that pick an object of a given type from a chooser, with subclasses
 * supplying how a pick starts and how the chosen object is described. setupEditor reads the
 * qualifiers: an enumeration qualifier fixes the candidate list, a default-value qualifier
 * supplies a fallback, and the title is redrawn without validation. setEditorValue replaces null
 * with the default, or with TypeConverter.NULL_OBJECT when there is none, and then redraws;
 * invalidateTitle(true) also runs validateInput and refresh to show or hide the error button.
 * selectElementByList loads candidates inside a progress dialog, applies filter qualifiers, shows
 * a GenericChooser and stores the pick. Listeners are notified after a clear or a chooser pick.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.widget.ElementComponent;
import ch.dunes.gui.widget.ElementComponentListener;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQAbstractObjectFilter;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelFactory;
import ch.dunes.vso.list.ListPanelWithFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SelectionEditor extends BaseEditor implements FactoryEditor, ChooserEditor {
    private static Logger LOGGER = LoggerFactory.getLogger(SelectionEditor.class);
    private static final long serialVersionUID = 1L;
    private static Localizator _local = new Localizator(FileAttachmentEditor.class.getClassLoader(),
            "ch/dunes/gui/editor/Editors");

    /**
     * Mirrors the visibility of the error button, so refresh changes it only when the error state
     * actually changes.
     */
    private boolean errorActivated;

    /**
     * Value taken from a TQDefaultValue qualifier during setup; it is substituted whenever the
     * editor is given null.
     */
    protected Object defaultValue;

    /**
     * Never left null by setEditorValue: TypeConverter.NULL_OBJECT means unset, and a
     * NotFoundObject is shown with the localized not-found texts.
     */
    protected Object internalValue;

    protected IVSOFactoryClient factory;

    protected String actionCommand;

    protected String type;

    protected boolean allowMultiSelection;

    protected boolean allowsDuplicate;

    protected ElementComponent mainComponent;

    protected EventListenerList listenerList;

    /**
     * Filled only by a multi-selection pick; single selection goes to internalValue instead.
     */
    protected Collection<Object> internalValues;

    /**
     * Null means no enumeration qualifier is present, so the chooser uses a search panel; an
     * enumeration that evaluates to null yields an empty list, which still uses the plain list.
     */
    protected List<Object> possibleValues;


    public SelectionEditor() {
        mainComponent = new ElementComponent();
        listenerList = new EventListenerList();
        mainComponent.addElementComponentListener(new ElementComponentListener() {

            @Override
            public void elementComponentClearing(ElementComponent ec) {
                // Clearing goes through setEditorValue(null), which falls back to the default
                // value when there is one, and then notifies listeners.
                unlinkElement();

            }

            @Override
            public void elementComponentSelected(ElementComponent ec) {
                selectElement();

            }
        });
        add(errorComponent, BorderLayout.EAST);
        add(mainComponent);
    }

    @Override
    public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
        mainComponent.setEnabled(editableMode);
        if (isSelected) {
            setOpaque(true);
            setBackground(UIUtils.dunesBlueSelection);
        } else {
            setOpaque(false);
        }
        return this;

    }

    public void unlinkElement() {
        setEditorValue(null);
        fireActionPerformed();
    }

    protected abstract void selectElement();

    protected abstract Object getInfoObject();

    protected abstract String getInfoTitle();

    protected abstract String getObjectText();

    public void setEditorValue(Object val) {
        setEditorValue(val, true);
    }

    public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
        // The shared list object is kept and its contents replaced under its own lock; a null
        // argument leaves it empty.
        synchronized (qualifierValues) {
            qualifierValues.clear();
            if (tqv != null) {
                qualifierValues.addAll(tqv);
            }
        }
        this.ognlMap = ognlMap;
        setupEditor();
    }

    protected void setupEditor() {
        // Stays null unless an enumeration qualifier is found, which is how the case without an
        // enumeration is told apart later.
        Object[] arrayOfPossible = null;
        defaultValue = null;
        mainComponent.setError(null);
        mainComponent.setText(getNotSetDisplayText());
        if (qualifierValues != null) {
            for (TypeQualifierValue tqv : qualifierValues) {
                try {
                    if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
                        arrayOfPossible = (Object[]) tqv.getValue(factory, ognlMap, false,
                                new ConvertorContext(ConvertorContext.Mode.Remote));
                        if (arrayOfPossible == null) {
                            arrayOfPossible = new Object[0];
                        }
                    }
                    if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
                        defaultValue = tqv.getValue(factory, ognlMap, false,
                                new ConvertorContext(ConvertorContext.Mode.Remote));
                    }
                } catch (Exception e) {
                    // The failure message becomes the editor's error text, and the remaining
                    // qualifiers are still evaluated.
                    LOGGER.error(e.getMessage());
                    errorString = e.getMessage();
                    possibleValues = null;
                    defaultValue = null;
                }
            }
        }
        if (arrayOfPossible != null) {
            possibleValues = new ArrayList<>();
            Collections.addAll(possibleValues, arrayOfPossible);
        } else
            possibleValues = null;


        // The default is applied only when nothing has been chosen yet, without validating; for
        // example, a value chosen earlier survives a second setup even if a default exists.
        if (defaultValue != null && (internalValue == null || internalValue instanceof TypeConverter.NullObject)) {
            setEditorValue(defaultValue, false);
        }

        // Redraws the title without validating, so a freshly set up mandatory field shows no error
        // until it is edited.
        invalidateTitle(false);
    }

    public void endEdition() {
    }

    public int clickCount() {
        return 1;
    }

    private void setErrorButtonAnbled(boolean b) {
        errorActivated = b;
        errorComponent.setVisible(b);
        invalidate();
    }

    /**
     * Only shows or hides the error button; the error text itself is computed in
     * invalidateTitle(true).
     */
    public void refresh() {
        if (errorString != null) {
            if (!errorActivated) {
                setErrorButtonAnbled(true);
            }
        } else {
            if (errorActivated) {
                setErrorButtonAnbled(false);
            }
        }
    }

    public void initializeData() {
    }

    public void selectAll() {
    }

    public void invalidateTitle() {
        invalidateTitle(true);
    }

    /**
     * Example: with default "x", a null value becomes "x" and the clear button stays enabled; with
     * no default it becomes NULL_OBJECT and clearing is disabled. The identity check matches only
     * the shared NULL_OBJECT instance.
     */
    protected void setEditorValue(Object val, boolean validate) {
        if (val == null) {
            val = defaultValue;
        }
        if (val == null) {
            val = TypeConverter.NULL_OBJECT;
        }
        internalValue = val;
        mainComponent.setClearEnabled(internalValue != TypeConverter.NULL_OBJECT);
        if (validate) {
            invalidateTitle();
        }
    }

    public void setAllowMultiSelection(boolean isMultiSelection) {
        allowMultiSelection = isMultiSelection;

    }

    public void setAllowDuplicate(boolean allowsDuplicate) {
        this.allowsDuplicate = allowsDuplicate;

    }

    public void setFactory(IVSOFactoryClient factory) {
        this.factory = factory;

    }

    public void setActionCommand(String val) {
        actionCommand = val;

    }

    public Object getEditorValue() {
        return internalValue;
    }


    public void setEditable(boolean f) {
        mainComponent.setEnabled(f);
    }


    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);

    }


    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);

    }

    /**
     * Only valid when multi-selection is allowed.
     */
    public Collection<Object> getEditorValues() {
        return internalValues;
    }

    public void fireActionPerformed() {
        ActionEvent ae = new ActionEvent(this, 10, actionCommand);
        Object[] listeners = listenerList.getListenerList();
        // Swing listener arrays hold class and listener pairs, so stepping back two at a time
        // calls the most recently added ActionListener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ae);
            }
        }

    }

    /**
     * Picks the title in three cases: not-found placeholder texts, the not-set text for a null
     * marker, or the subclass hooks for a real object; with validate set, it also recomputes the
     * error text and updates the error button.
     */
    protected void invalidateTitle(boolean validate) {
        String txt = getNotSetDisplayText();
        Object info = null;
        String infoTitle = null;
        boolean notFound = false;
        if (internalValue != null) {
            if (internalValue instanceof NotFoundObject) {
                txt = _local.getResourceString("NOT_FOUND_TEXT");
                infoTitle = _local.getResourceString("MISSING_ELEMENT");
                info = _local.getResourceString("MISSING_ELEMENT_TEXT");
                notFound = true;
            } else if (internalValue instanceof TypeConverter.NullObject) {
                txt = getNotSetDisplayText();
            } else {
                txt = getObjectText();
                info = getInfoObject();
                infoTitle = getInfoTitle();
            }
        }
        mainComponent.setNotFound(notFound);
        mainComponent.setText(txt);
        mainComponent.setInfoObject(infoTitle, info);

        if (validate) {
            errorString = validateInput(getEditorValue());
            refresh();
        }
    }

    /**
     * Returns the first problem found: a component error, then the first mandatory qualifier that
     * is true while the input is null or equals NULL_OBJECT, or its evaluation error; null means
     * the input is valid.
     */
    public String validateInput(Object input) {
        if (mainComponent.getError() != null) {
            return mainComponent.getError().getMessage();
        }
        for (TypeQualifierValue qualifierValue : qualifierValues) {
            TypeQualifier qualifier = qualifierValue.getTypeQualifier();

            if (qualifier instanceof TQMandatory) {
                try {
                    boolean mandatory = qualifierValue.getBooleanValue(factory, getOgnlMap());
                    if (mandatory && (input == null || TypeConverter.NULL_OBJECT.equals(input))) {
                        return "This field is required.";
                    }
                } catch (ValueConvertionException e) {
                    return "OGNL Error : " + e.getMessage();
                }
            } else if (qualifier == null) {
                // A qualifier whose type cannot be resolved is only logged and skipped, so it
                // never blocks validation.
                LoggerFactory.getLogger(ValidatedDocument.class).warn(
                        "Unable to find TypeQualifier with name : " + qualifierValue.getName());
            }
        }
        return null;
    }

    protected void selectElementByList() {
        Window win = UIUtils.getParentWindow(mainComponent);
        // Without an enumeration, the list panel is asked for a search panel so the user can look
        // objects up instead of seeing a fixed list.
        boolean useSearchPanel = possibleValues == null;
        GenericListPanel list = ListPanelFactory.getSharedFactory().createListPanelForType(type, useSearchPanel);
        // With no panel for this type, the editor shows a message and disables itself, and no
        // listeners are notified.
        if (list == null) {
            mainComponent.setText("No finder available, unable to select element !");
            mainComponent.setEnabled(false);
            return;
        }
        list.setHasDefaultSelection(false);
        Collection<Object> elements = null;
        String oldText = mainComponent.getText();
        mainComponent.setLoading(true);
        // Runs inside the progress dialog; with an enumeration it keeps only candidates whose
        // best-matching type name equals this editor's type, ignoring case.
        Processable proc = new Processable() {

            @Override
            public Object execute() throws Exception {
                Collection<Object> objects = null;
                if (possibleValues != null) {
                    objects = new ArrayList<>();
                    for (Object object : possibleValues) {
                        String objectType = TypeConverter.getSharedConverter().getBestMatchingTypeForClass(
                                object.getClass());
                        if (objectType != null && objectType.equalsIgnoreCase(type)) {
                            objects.add(object);
                        } else {
                            System.out.println("Not a good object : " + object + " needs : " + type);
                        }
                    }
                } else {
                    // A factory-backed panel is only given the factory and loads its own data, so
                    // objects stays null in that case.
                    if (list instanceof ListPanelWithFactory) {
                        ((ListPanelWithFactory) list).setVSOFactory(factory);
                    } else {
                        objects = ListPanelFactory.getSharedFactory().getAllObjectsForType(type, factory);
                    }
                }
                return objects;
            }
        };
        try {
            elements = (Collection<Object>) ProcessDialog.executeProcess(win, proc, _local.getResourceString("LOADING"),
                    "");
        } catch (Exception e1) {
            elements = null;
        } finally {
            mainComponent.setLoading(false);
        }
        if (!(list instanceof ListPanelWithFactory)) {
            list.setElements(elements);
        }
        // Runs after setElements has handed the collection to the panel, so filters see the same
        // collection; for factory-backed panels, or when loading fails, the collection passed is
        // null.
        filterElements(elements);
        list.setShowSelectionCheckBox(allowMultiSelection);
        GenericChooser chooser = new GenericChooser(list, allowMultiSelection, type);
        list.setSelectedElement(internalValue);
        Collection result = chooser.show(win);
        // Restores the text saved before loading; a single pick then overwrites it through
        // setEditorValue.
        mainComponent.setText(oldText);
        if (result != null && result.size() > 0) {

            if (!allowMultiSelection) {
                setEditorValue(result.iterator().next());
            } else {
                // A multi-selection pick only replaces internalValues; internalValue and the title
                // are left unchanged.
                internalValues = result;
            }
        } else {
            // On cancel or an empty pick, the title is redrawn and validated against the current
            // value; listeners are still notified below.
            invalidateTitle();
        }
        fireActionPerformed();
    }

    /**
     * Passes the collection to each TQAbstractObjectFilter qualifier in list order; nothing is
     * returned, so filtering works only through the collection passed in.
     */
    private void filterElements(Collection<Object> elements) {
        if (qualifierValues != null) {
            for (TypeQualifierValue tqv : qualifierValues) {
                if (tqv.getTypeQualifier() instanceof TQAbstractObjectFilter) {
                    TQAbstractObjectFilter abstractFilter = (TQAbstractObjectFilter) tqv.getTypeQualifier();
                    abstractFilter.filterCollection(tqv, elements);
                }
            }
        }


    }

}
