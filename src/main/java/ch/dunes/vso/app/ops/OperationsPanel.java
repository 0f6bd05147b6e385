/*
 * Lets the user pick which operations a package allows, one check box per single-letter code, and
 * set three export flags; getPackageExportOptions gathers all of it into a PackageExportOption.
 * The constructor must finish before any other call, because it creates the boxes, the header
 * label and the bottom panel that the other methods use. setAllowedOperations selects boxes from a
 * code string, and getAllowedOperations rebuilds such a string from the selected boxes. The export
 * flags sit in a bottom panel that stays hidden until showAdvancedPackageExportOptions(true) is
 * called.
 */
package ch.dunes.vso.app.ops;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class OperationsPanel extends JPanel implements SwingConstants {
    private static final long serialVersionUID = 1L;
    
    private static Localizator _localizator = new Localizator( OperationsPanel.class.getClassLoader(), "ch/dunes/vso/app/ops/Operations" );
    
    /**
     * Maps each one-letter operation code to its box; the order of iteration is the table's own,
     * not the order of creation.
     */
    private Hashtable<String, JCheckBox> byOperations = new Hashtable<String, JCheckBox>();
    private boolean editable = true;
    
    private JLabel headerLabel;
    private JCheckBox cbExportVersionHistory;
    private JCheckBox exportConfigurationAttributeValues;
    private JCheckBox exportGlobalTags;
    private JPanel bottomPanel;
    
    /**
     * orientation must be HORIZONTAL or VERTICAL; any other value throws IllegalArgumentException.
     */
    public OperationsPanel( int orientation ) {
        initiazlie( orientation );
    }
    
    
    /*
     * When in file system mode we hide / remove some functionnalities.
     */
    public void setFileSystemMode( ) {
        
        // Only the header and the operation boxes are hidden; the export option boxes in the
        // bottom panel are left as they are.
        headerLabel.setVisible(false);
        for (JCheckBox jch : byOperations.values()) {
            jch.setVisible(false);
        }
    }

    private void initiazlie( int orientation ) {

        setLayout( new BorderLayout() );
        setOpaque( false );
        
        // The boxes must exist before the grid is sized: three codes give a 1 by 3 grid when
        // horizontal and 3 by 1 when vertical.
        createCheckBoxes();
        
        JPanel mainPanel = new JPanel();
        mainPanel.setOpaque(false);
        mainPanel.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
        
        if( orientation == HORIZONTAL ) {
            
            GridLayout gLayout = new GridLayout( 1, byOperations.size() );
            mainPanel.setLayout(gLayout);
            
        }
        else if( orientation == VERTICAL ) {
            
            GridLayout gLayout = new GridLayout( byOperations.size(), 1 );
            mainPanel.setLayout(gLayout);
            
        }
        else {
            
            throw new IllegalArgumentException( "Bad orientation (HORIZONTAL | VERTICAL)" );
            
        }
        
        Collection<JCheckBox> cbs = byOperations.values();
        
        for (JCheckBox box : cbs) {
            
            if( orientation == VERTICAL ) {
                
                // Each box is wrapped in a leading FlowLayout panel so it stays left-aligned at
                // its preferred width instead of filling the grid cell.
                JPanel pnl = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
                pnl.add( box );
                mainPanel.add(pnl);
                
            }
            else {
                
                mainPanel.add( box );
            
            }
        
        }
        
        if( orientation == HORIZONTAL ) {
            
            // The horizontal grid is wrapped in a leading FlowLayout so it keeps its preferred
            // size at the left instead of stretching across the panel.
            JPanel mainContainer = new JPanel( new FlowLayout( FlowLayout.LEADING, 1, 0 ) );
            mainContainer.setOpaque(false);
            
            mainContainer.add(mainPanel);
            
            add( mainContainer, BorderLayout.CENTER );
        
        }
        else {
        
            // With no constraint, BorderLayout places the panel in the center.
            add( mainPanel );
        
        }
        
        headerLabel = new JLabel( _localizator.getResourceString( "ALLOWED_OPERATIONS" ) );
        headerLabel.setFont( VCOFonts.GLOBALBOLD );
        headerLabel.setBorder( new EmptyBorder( 2, 3, 2, 3 ) );
        headerLabel.setOpaque(true );
        headerLabel.setBackground( UIUtils.dunesGrayBorder );
        headerLabel.setForeground( VCOColors.TITLETEXT );
        add(headerLabel, BorderLayout.NORTH);
        
        bottomPanel = new JPanel();
        bottomPanel.setLayout( new BoxLayout( bottomPanel, BoxLayout.Y_AXIS ) );
        bottomPanel.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
        bottomPanel.setOpaque( false );
        
        // All three export flags start selected, so getPackageExportOptions reports true for each
        // unless the user clears them.
        cbExportVersionHistory = new JCheckBox( _localizator.getResourceString( "EXPORT_VERSION_HISTORY" ) );
        cbExportVersionHistory.setSelected(true);
        cbExportVersionHistory.setOpaque(false);
        bottomPanel.add( cbExportVersionHistory );
        
        exportConfigurationAttributeValues = new JCheckBox( _localizator.getResourceString( "EXPORT_CONFIGURATION_ELEMENT_ATTRIBUTE_VALUES" ) );
        exportConfigurationAttributeValues.setSelected(true);
        bottomPanel.add( exportConfigurationAttributeValues );

        exportGlobalTags = new JCheckBox( _localizator.getResourceString( "EXPORT_GLOBAL_TAGS" ) );
        exportGlobalTags.setSelected(true);
        bottomPanel.add(exportGlobalTags);
        
        add( bottomPanel, BorderLayout.SOUTH );
        // Hidden by default; showAdvancedPackageExportOptions toggles it.
        bottomPanel.setVisible( false );
        
        // Enables every operation box; the export flag boxes are not affected by setEditable.
        setEditable(true);

    }
    
    
    // One check box per operation code; the code is also the key in byOperations.
    private void createCheckBoxes( ) {
        
        createCheckBox( 'v' );
        createCheckBox( 'f' );
        createCheckBox( 'e' );
        
    }
    
    
    /**
     * Text and tooltip come from the keys "TEXT_" and "TOOLTIP_" plus the code, for example TEXT_v
     * for 'v'.
     */
    private void createCheckBox( char operation ) {
        
        String text = _localizator.getResourceString( "TEXT_" + operation );
        JCheckBox cb = new JCheckBox( text );
        cb.setOpaque( false );
        cb.setFont( VCOFonts.FIELD );
        
        // A freshly created JCheckBox is enabled, so this branch picks the editable color.
        if( cb.isEnabled() ) {
            
            cb.setForeground( VCOColors.FIELDTEXT_EDITABLE );
            
        }
        else {
            
            cb.setForeground( VCOColors.FIELDTEXT_UNEDITABLE );
           
        }
        
        // The tooltip is optional and is set only when the bundle has the key.
        if( _localizator.hasKey( "TOOLTIP_" + operation ) ) {
            
            cb.setToolTipText( _localizator.getResourceString( "TOOLTIP_" + operation ) );
            
        }
        
        // The key is the code as a one-character string, which setAllowedOperations and
        // getAllowedOperations match against.
        byOperations.put( "" + operation, cb );
        
    }
    
    
    public void setAllowedOperations( String ops ) {
        
        Enumeration<String> keys = byOperations.keys();
        
        while( keys.hasMoreElements() ) {
            
            String k = keys.nextElement();
            JCheckBox cb = byOperations.get( k );
            
            boolean checked = false;
            
            if( ops != null ) {
                
                // The match is case-insensitive and by substring, so "VE" selects v and e and
                // clears f; an empty string clears every box.
                if( ops.toLowerCase().contains( k.toLowerCase() ) ) {
                    
                    checked = true;
                    
                }
                
            }
            else {
                
                // If no operation string we check all operations.
                checked = true;
                
            }
            
            cb.setSelected( checked );
            
        }
        
    }
    
    
    /**
     * Joins the codes of the selected boxes in the table's enumeration order, so v and e selected
     * may give "ve" or "ev"; with none selected the result is "".
     */
    private String getAllowedOperations( ) {
        
        StringBuffer buffer = new StringBuffer();
        Enumeration<String> keys = byOperations.keys();
        
        while( keys.hasMoreElements() ) {
            
            String k = keys.nextElement();
            JCheckBox cb = byOperations.get( k );
            
            if( cb.isSelected() ) {
                
                buffer.append( k );
                
            }
            
        }
        
        if( buffer.length() > 0 ) {
            
            return buffer.toString();
            
        }
        else {
            
            return "";
            
        }
        
    }
    
    
    /**
     * The flag only enables or disables the operation boxes; the export flag boxes stay enabled.
     */
    public void setEditable( boolean flag ) {
        
        editable = flag;
        
        Enumeration<String> keys = byOperations.keys();
        
        while( keys.hasMoreElements() ) {
            
            String k = keys.nextElement();
            JCheckBox cb = byOperations.get( k );
            
            cb.setEnabled( flag );
            
        }
        
    }
    
    
    public boolean isEditable( ) {
        
        return editable;
        
    }

    
    /**
     * The header can only be toggled after the constructor has created it.
     */
    public void setShowHeader( boolean flag ) {
        
        headerLabel.setVisible( flag );
        
    }
    
    public void showAdvancedPackageExportOptions(boolean flag) {
        
        bottomPanel.setVisible(flag);
    
    }
    
    /**
     * Builds a new option object on each call from the current state of the boxes, whether or not
     * they are visible.
     */
    public PackageExportOption getPackageExportOptions() {
        PackageExportOption result = new PackageExportOption();
        result.setAllowedOperations( getAllowedOperations() );
        result.setExportVersionHistory( cbExportVersionHistory.isSelected() );
        result.setExportConfigurationAttributeValues( exportConfigurationAttributeValues.isSelected() );
        result.setExportGlobalTags(exportGlobalTags.isSelected());
        return result;
    }

}
