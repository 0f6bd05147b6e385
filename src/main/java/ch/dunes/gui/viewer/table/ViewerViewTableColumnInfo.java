/*
 * Describes one table column by its header name and optional minimum and maximum sizes. The
 * shorter constructors leave the omitted bounds null.
 */
package ch.dunes.gui.viewer.table;

public class ViewerViewTableColumnInfo {
    public String name;
    public Integer minSize;
    public Integer maxSize;


    public ViewerViewTableColumnInfo(String name) {
        this(name, null);
    }

    public ViewerViewTableColumnInfo(String name, Integer min) {
        this(name, min, null);
    }

    public ViewerViewTableColumnInfo(String name, Integer min, Integer max) {
        this.name = name;
        this.minSize = min;
        this.maxSize = max;
    }
}
