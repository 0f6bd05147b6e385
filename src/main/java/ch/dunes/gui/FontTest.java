/*
 * Prints the name of every font family available in the local graphics environment, one per line,
 * to standard output.
 */
package ch.dunes.gui;

import java.awt.GraphicsEnvironment;

public class FontTest {

    public FontTest() {

    }

    public static void main(String[] args) {
        new FontTest();

        String fontList[ ] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (int t=0;t < fontList. length; t++) {
            String val=fontList[t];
            System.out.println("FONT NAME : "+val);
        }
    }
}
