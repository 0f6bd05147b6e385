/*
 * Turns keystrokes on a JTable into a type-ahead search: characters typed within 500 ms of each
 * other build one search string, and each keystroke re-runs the search. The first row with a
 * case-insensitive prefix match in column 0 is selected and scrolled to. Only if no such row
 * exists does the search fall back to a substring match in the configured column.
 */
package ch.dunes.gui;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

/**
 * Allows user to search through a table using alphanumeric characters.
 *
 */
public class JTableKeySelectionAdapter extends KeyAdapter {

	public static void registerTable(JTable table) {
		new JTableKeySelectionAdapter(table,0).register();
	}

	public static void registerTable(JTable table,int column) {
		new JTableKeySelectionAdapter(table,column).register();
	}

	private JTable table;
	private int column;
	private StringBuffer typingBuffer = new StringBuffer();
	/**
	 * -1 makes the first keystroke look stale, so the buffer starts empty.
	 */
	private long lastInput = -1;
	private boolean registered = false;
	
	

	public JTableKeySelectionAdapter(JTable table,int column) {
		this.table=table;
		this.column=column;
	}
	
	public void register() {
		if (!registered) {
			table.addKeyListener(this);
			registered=true;
		}
	}
	
	public void unregister() {
		if (registered) {
			table.removeKeyListener(this);
			registered=false;
		}
	}
	
	public void keyTyped(KeyEvent e) {
	    long now = System.currentTimeMillis();
	    // A gap over 500 ms starts a new search: typing a then b quickly searches ab, but a pause
	    // before c searches just c.
	    if (now - lastInput > 500) {
	        typingBuffer.delete(0, typingBuffer.length());
	    }
	    lastInput = now;
	    typingBuffer.append(e.getKeyChar());
	    
	    searchForText(typingBuffer.toString());
	}
	
	/**
	 * Searchs for the following text.
	 * @param text the text to search.
	 */
	public void searchForText(String text) {
		int i=0;
		int col = this.column;
		
		// A column of -1 follows the selected column when column selection is on; otherwise it
		// falls back to 0.
		if (col==-1 && table.getColumnSelectionAllowed()) {
			int cs = table.getSelectedColumn();
			if (cs!=-1) {
				col=cs;
		    }
		}
		
		if  (col==-1) {
			col=0;
		}
		
		int n = table.getModel().getRowCount();
		for (i=0;i<n;i++) {	
			// The prefix pass always reads column 0 and compares the text of each non-empty cell.
			Object cell = table.getModel().getValueAt(i,0);
			if (cell==null) {
				continue;
			}
			String val = cell.toString();
			if (val.toLowerCase().startsWith(text.toLowerCase())) {
				//i found the row.
				table.getSelectionModel().setSelectionInterval(i,i);
				// Scrolls using column 0 whichever column matched.
				Rectangle rec = table.getCellRect(i,0,true);
				table.scrollRectToVisible(rec);
				return;
			}
			   
		}
		for (i=0;i<n;i++) {
			Object cell = table.getModel().getValueAt(i,col);
			if (cell==null) {
				continue;
			}
			String val = cell.toString();
			if (val.toLowerCase().indexOf(text.toLowerCase())!=-1) {
				//i found the row.
				table.getSelectionModel().setSelectionInterval(i,i);
				Rectangle rec = table.getCellRect(i,0,true);
				table.scrollRectToVisible(rec);
				break;
			}
			   
		}
	}
	
}
