/*
 * Shows a list of script module parameters in a read-only FunctionParameterView for the inspector,
 * with this object acting as the view's delegate. setEditorValue keeps the incoming list and calls
 * reloadAll, after which the view pulls the same list through getParameters. The add, remove and
 * modify callbacks do nothing, and every parameter name is reported as valid.
 */
package ch.dunes.vso.app.inspector;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.Inspector;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.vso.param.editor.FunctionParameterView;
import ch.dunes.vso.param.editor.FunctionParameterViewDelegate;

import java.awt.Dimension;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This class is a facade to the FunctionParameterView to be used as an Editor to the inspector.
 * @see FunctionParameterView
 */
public class ParameterInspector implements Inspector, FunctionParameterViewDelegate {
    
    /**
     * One view instance is reused for every value and returned by getComponent.
     */
    private FunctionParameterView parameterView = new FunctionParameterView(false, false);
    private List elements;
    
    
    public ParameterInspector( ) {
        
        parameterView.setMinimumSize( new Dimension( 100, 100 ) );
        parameterView.setEditable(false);
        // The delegate must be set before reloadAll, because the view reads its rows back through
        // getParameters.
        parameterView.setDelegate(this);
        
        Border inBorder = new LineBorder(UIUtils.dunesGrayBorder);
        Border outBorder = new EmptyBorder( 4, 0, 4, 0 );
        parameterView.setBorder( new CompoundBorder( outBorder, inBorder ) );
    }

    
    public void setEditorValue( Object val ) {
    
        if( val instanceof List ) {
        
            // The list is kept by reference without copying. A value that is not a List is ignored
            // and leaves the previous list displayed.
            elements = (List) val;
            parameterView.reloadAll();
        
        }
    
    }

    
    public JComponent getComponent( boolean editableMode, boolean isSelected, boolean hasBorder ) {
    
        return parameterView;
    
    }

    /**
     * The add, remove and modify notifications are left empty, so they change neither elements nor
     * the view.
     */
    public void didAddParameter(FunctionParameterView functionView, ScriptModuleParameter parameter) {
        
    }

    
    public void didRemoveParameter(FunctionParameterView view, Collection oldValues) {
        
    }

    
    public void didModifyParameter(FunctionParameterView view, ScriptModuleParameter param, ScriptModuleParameter copy, Map<String, String> mappings) {
        
    }

    
    public List<ScriptModuleParameter> getParameters(FunctionParameterView view) {

        return elements;
        
    }

    
    /**
     * Every name is accepted for any parameter.
     */
    public boolean isParameterNameValid(IParameter original, String newName) {

        return true;
        
    }

    
    
}
