/*
 * Lists LogItem entries in three columns: text with a fixed log icon, severity with its own icon
 * and localized label, and time. The information area shows the item's time in a long
 * date-and-time format. Icons are loaded in initialize after super.initialize has built the table.
 * Sorting compares text, numeric severity or timestamp by column, and search is a case-sensitive
 * substring match on the text. main opens a sample window with four items.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.LogItem;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.gui.VMATableCell;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class LogItemListPanel extends GenericListPanel {
  
   private Icon logIcon;
   private Icon emptyIcon;
   private Icon infoIcon;
   private Icon warningIcon;
   private Icon errorIcon;
   
   /**
    * Shared by all instances; long date style and long time style in the default locale, used only
    * for the information area.
    */
   private static DateFormat _timeFormat = SimpleDateFormat
         .getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
   
   protected void initialize() {
     super.initialize();
     
      // Column 1, the severity column, gets a left-aligned renderer so its icon and label sit at
      // the left edge.
      VMATableCell resultTableCell = createTableCell();
      resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
      getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
      
      // The icon fields stay null until initialize runs, and getObjectValue and getPolicyInfoCell
      // read them.
      emptyIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/blank_16x16.png"); //$NON-NLS-1$
      logIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/policyEvent_16x16.png"); //$NON-NLS-1$
      infoIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/info16x.png"); //$NON-NLS-1$
      warningIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png"); //$NON-NLS-1$
      errorIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png");   //$NON-NLS-1$
   }
   
   protected String[] getInformationKeys(Object value) {
     String[] keys = new String[] {_localizator.getResourceString("TIME")}; 
      return keys;
   }

   protected String[] getInformationValues(Object value) {
     LogItem li = (LogItem)value;
     String time = _timeFormat.format(li.getWhen().getTime());
     
     String[] values = new String[] {time}; 
      return values;
   }

   /**
    * Severity is boxed as an Integer so it sorts numerically, debug -1 before info 0, warning 1
    * and error 2; any other column compares as the empty string.
    */
   protected Comparable getComparisonValue(int column, Object object) {
     LogItem li = (LogItem)object;
     switch (column) {
       case 0: return li.getText();
       case 1: return new Integer(li.getSeverity());
       case 2: return li.getWhen().getTime();
     }
     return "";
   }

   protected String[] getColumnsTitle() {
     String[] values = new String[] {_localizator.getResourceString("DESCRIPTION"),
                                     _localizator.getResourceString("INFO_COLUMN"),
                                     _localizator.getResourceString("TIME")}; //$NON-NLS-1$
     return values;
   }
   
   /**
    * Maps -1 to debug with a blank icon, 0 to info, 1 to warning and 2 to error; any other
    * severity gets a null icon and empty text.
    */
   private Object[] getPolicyInfoCell(LogItem item) { 
     Icon i = null;
     String text = "";
     switch (item.getSeverity()) {
       case -1: 
         i = emptyIcon;
         text = _localizator.getResourceString("SEVERITY_DEBUG");
         break;
       case 0:
         i = infoIcon;
         text = _localizator.getResourceString("SEVERITY_INFO");
         break;
       case 1:
         i = warningIcon;
         text = _localizator.getResourceString("SEVERITY_WARNING");
         break;
       case 2:
         i = errorIcon;
         text = _localizator.getResourceString("SEVERITY_ERROR");
         break;
       default:
         i = null;     
         text = "";  
     }
     return new Object [] {i, text};
   }

   protected Object getObjectValue(Object value, int column) {
     LogItem li = (LogItem)value;
     switch (column) {
       case 0: return new Object [] {logIcon, li.getText()};
       case 1: return getPolicyInfoCell(li);
       // The table cell uses TimeHelper.formatDate, not the long format shown in the information
       // area.
       case 2: return TimeHelper.formatDate(li.getWhen().getTime());
     }
     return "";
   }

   /**
    * Case-sensitive, so "error" does not match "Error super bestial".
    */
   protected boolean matchSearch(Object value, String string) {

     LogItem li = (LogItem)value;
     if (li.getText().indexOf(string) !=-1)
       return true;
     return false;
   }
   
   /**
    * Demo window; the adaptor makes only the item with id "3" selectable.
    */
   public static void main (String args[]) {
    UIUtils.setDunesLookAndFeel();
    JFrame f = new JFrame("Policies"); //$NON-NLS-1$
    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    f.getContentPane().setLayout(new BorderLayout());
    LogItemListPanel view = new LogItemListPanel();
    view.setGenericListPanelAdaptor(new GenericListPanelAdaptor() {
      public boolean isElementSelectable(GenericListPanel panel, Object element) {
        if (((LogItem)element).getId().equals("3")) return true; //$NON-NLS-1$
        return false;
      }
    });
    Policy pol = new Policy(null,"1"); //$NON-NLS-1$
    pol.setName("host-2.example"); //$NON-NLS-1$
    Vector vms = new Vector();
    // Timestamps are offset by 10, 100, 200 and 1000 ms, so sorting by time keeps insertion order.
    LogItem li = new LogItem(null, "2"); //$NON-NLS-1$
    li.setText("Information one"); //$NON-NLS-1$
    li.setTimestampe(System.currentTimeMillis() + 10);
    li.setSeverity(0);
    vms.add(li);
    
    li = new LogItem(null, "3"); //$NON-NLS-1$
    li.setText("Warning one"); //$NON-NLS-1$
    li.setTimestampe(System.currentTimeMillis() + 100);
    li.setSeverity(1);
    vms.add(li);
    
    li = new LogItem(null, "4"); //$NON-NLS-1$
    li.setText("Error super bestial"); //$NON-NLS-1$
    li.setTimestampe(System.currentTimeMillis() + 200);
    li.setSeverity(2);
    vms.add(li);
    
    li = new LogItem(null, "5"); //$NON-NLS-1$
    li.setText("Simple debug text"); //$NON-NLS-1$
    li.setTimestampe(System.currentTimeMillis() + 1000);
    li.setSeverity(-1);
    vms.add(li);  
    
    view.setElements(vms);
    
    f.getContentPane().add(view, BorderLayout.CENTER);
  
    f.setBounds(100,100,640,480);
    f.setVisible(true);
  }
}
