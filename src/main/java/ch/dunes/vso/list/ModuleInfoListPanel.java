/*
 * Lists ModuleInfo entries in two columns, the display name with the module's icon and the
 * version. The information area shows a description key with an empty value. Search is a
 * case-insensitive substring match on the display name. startup clears the selection and defers
 * onStartup to the Swing event thread.
 */
package ch.dunes.vso.list;

import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ModuleInfoListPanel extends GenericListPanel {
   
   
   protected void initialize() {
     super.initialize();
     VMATableCell resultTableCell = createTableCell();
      resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
      getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
   }
   
   protected String[] getInformationKeys(Object value) {
     String[] keys = new String[] {_localizator.getResourceString("DESCRIPTION")}; 
      return keys;
   }

   protected String[] getInformationValues(Object value) {
     ModuleInfo pInfo = (ModuleInfo)value;
     String[] values = new String[] {""}; 
      return values;
   }

   /**
    * Column 2 and any other column return the empty string, so they compare as equal.
    */
   protected Comparable getComparisonValue(int column, Object object) {
     ModuleInfo pInfo = (ModuleInfo)object;
     switch (column) {
       case 0: return pInfo.getModuleDisplayName();
       case 1: return pInfo.getModuleVersion();
       case 2: return ""; //$NON-NLS-1$
     }
     return ""; //$NON-NLS-1$
   }

   protected String[] getColumnsTitle() {
     String[] values = new String[] {_localizator.getResourceString("NAME_COLUMN"),
                                     _localizator.getResourceString("VERSION_COLUMN")}; //$NON-NLS-1$
     return values;
   }

   protected Object getObjectValue(Object value, int column) {
     ModuleInfo pInfo = (ModuleInfo)value;
     switch (column) {
       case 0: {
         Icon i = ModuleInfoHelper.getModuleIcon(pInfo);
         return new Object[] {i, pInfo.getModuleDisplayName()};
       }
       case 1: return pInfo.getModuleVersion();
       case 2: return ""; //$NON-NLS-1$
     }
     return ""; //$NON-NLS-1$
   }

   protected boolean matchSearch(Object value, String string) {

     ModuleInfo pInfo = (ModuleInfo)value;
     // Both sides are upper-cased, so the match ignores case.
     if (pInfo.getModuleDisplayName().toUpperCase().indexOf(string.toUpperCase()) !=-1)
       return true;
     return false;
   }
   
   /**
    * Clears the selection first, then queues onStartup to run after the events already pending on
    * the event dispatch thread.
    */
   public void startup() {
      mainTable.getSelectionModel().clearSelection();
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            onStartup();
         }
      });
   }

}
