/*
 * Lists the entries of a zip archive in two columns, the directory part and the file name of each
 * entry's path, both split from the entry name by FileHelper. The same split values serve for
 * display and for sorting, and the text filter runs on the full entry name.
 */
package ch.dunes.vso.list;

import ch.dunes.io.FileHelper;

import java.util.zip.ZipEntry;

/*
 * Usage: Display the list of entries within a zip archive file
 */
public class ZipEntryListPanel extends GenericListPanel {

	@Override
	protected String[] getColumnsTitle() {
		return new String[]{_localizator.getResourceString("PATH"), _localizator.getResourceString("NAME")};
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		ZipEntry ze = (ZipEntry)object;
		switch(column){
			case 0: 
				return getEntryPath(ze);
			case 1: 
				return getEntryName(ze);
		}//switch
		// Columns other than 0 and 1 have no sort key.
		return null;
	}//getComparisonValue

	@Override
	protected String[] getInformationKeys(Object value) {
		return new String[]{_localizator.getResourceString("COMMENT")};
	}

	@Override
	protected String[] getInformationValues(Object value) {
		ZipEntry ze = (ZipEntry)value;
		// Shows the entry's comment, which is null for an entry that has none.
		return new String[]{ze.getComment()};
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		ZipEntry ze = (ZipEntry)value;
		switch(column){
			case 0: 
				return getEntryPath(ze);
			case 1: 
				return getEntryName(ze);
		}//switch
		return null;
	}//getObjectValue

	@Override
	protected boolean matchSearch(Object value, String string) {
		ZipEntry ze = (ZipEntry)value;
		// Searching the full path lets a query match text in the directory part or in the file
		// name.
		return this.matchInputString(ze.getName(), string);
	}

	//Extract path
	public String getEntryPath(ZipEntry ze){
		String base = ze.getName();
		return FileHelper.getDirectory(base);
	}//getEntryPath
	
	//Extract name
	public String getEntryName(ZipEntry ze){
		String base = ze.getName();
		return FileHelper.getFileName(base);
	}//getEntryName
	
}//ZipEntryListPanel
