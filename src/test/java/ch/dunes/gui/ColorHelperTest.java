/*
 * Pins ColorHelper's blending, brightness changes and colour-text conversions to worked values.
 */
package ch.dunes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorHelperTest {

	@Test
	void blendsAndChangesBrightness() {
		// Weight 0.5 averages each channel, so 200 and 0 give 100 and 0 and 100 give 50; weight 0
		// keeps the first colour.
		assertEquals(new Color(100, 50, 0), ColorHelper.blendColor(new Color(200, 0, 0), new Color(0, 100, 0), 0.5));
		assertEquals(Color.BLACK, ColorHelper.blendColor(Color.BLACK, Color.WHITE, 0));
		// Grey 102 has brightness 0.4, and adding 0.1 gives 0.5, which is 127.5 of 255 and rounds
		// to 128; results stop at white and at black.
		assertEquals(new Color(128, 128, 128), ColorHelper.colorAddingBrightness(new Color(102, 102, 102), 0.1f));
		assertEquals(Color.WHITE, ColorHelper.colorAddingBrightness(Color.WHITE, 0.5f));
		assertEquals(Color.BLACK, ColorHelper.colorAddingBrightness(new Color(20, 20, 20), -0.5f));
	}

	@Test
	void readsAndWritesColourText() {
		assertEquals("#0A80FF", ColorHelper.toString(new Color(10, 128, 255)));
		assertEquals(new Color(10, 128, 255), ColorHelper.toColor("#0A80FF"));
		assertEquals(new Color(10, 128, 255), ColorHelper.toColor("0x0a80ff"));
		// Hex with # or 0x in either case and decimal triples with spaces are read; colour names,
		// channels over 255 and null give null.
		assertEquals(new Color(1, 2, 3), ColorHelper.toColor(" 1, 2,3 "));
		assertNull(ColorHelper.toColor("blue"));
		assertNull(ColorHelper.toColor("300,0,0"));
		assertNull(ColorHelper.toColor(null));
	}
}
