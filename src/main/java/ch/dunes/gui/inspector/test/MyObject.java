/*
 * Sample bean for the inspector demo: it keeps a name, date and number from its constructor and
 * exposes them, plus a fixed text, through getters.
 */
package ch.dunes.gui.inspector.test;

import java.util.Date;

public class MyObject {

	private String name;
	
	private Date date;
	
	private Number number;
	
	public MyObject(String m, Date d, Number n) {
		this.name = m;
		this.date = d;
		this.number = n;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getCreationDate() {
		return date;
	}
	
	public Number getNumber() {
		return number;
	}
	
	public String getText() {
		return "This is a simple text !";
	}
	
}
