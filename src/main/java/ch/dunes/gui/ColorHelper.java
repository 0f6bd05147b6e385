package ch.dunes.gui;

import java.awt.Color;

/**
 * Colour arithmetic and the text form of colours ("#RRGGBB") stored in models.
 */
public class ColorHelper {

	/**
	 * @param ratio weight of the second colour: 0 gives the first colour, 1 the second
	 */
	public static Color blendColor(Color first, Color second, double ratio) {
		// Alpha is blended too. Black and white at ratio 0.25 give 255 * 0.25 = 63.75, so 64 in
		// each channel.
		double keep = 1 - ratio;
		return new Color(channel(first.getRed() * keep + second.getRed() * ratio),
				channel(first.getGreen() * keep + second.getGreen() * ratio),
				channel(first.getBlue() * keep + second.getBlue() * ratio),
				channel(first.getAlpha() * keep + second.getAlpha() * ratio));
	}

	private static int channel(double value) {
		// The clamp keeps ratios outside 0..1 from making the Color constructor throw.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/**
	 * @param delta added to the HSB brightness (negative darkens); the result stays within 0..1
	 */
	public static Color colorAddingBrightness(Color color, float delta) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float brightness = Math.max(0f, Math.min(1f, hsb[2] + delta));
		// new Color(int) ignores alpha, so the result is always opaque.
		return new Color(Color.HSBtoRGB(hsb[0], hsb[1], brightness));
	}

	/**
	 * @return "#RRGGBB", null for null
	 */
	public static String toString(Color color) {
		// Alpha is not written, so a round trip through toColor gives an opaque colour.
		return color == null ? null : String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Reads "#RRGGBB" (the '#' may be missing or be "0x") or "r,g,b".
	 *
	 * @return the colour, null for null or a text that is no colour
	 */
	public static Color toColor(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		// NumberFormatException extends IllegalArgumentException, so the one catch covers both
		// cases.
		try {
			// The comma must come after the first character, so a leading comma does not select
			// the r,g,b form.
			if (value.indexOf(',') > 0) {
				String[] parts = value.split(",");
				if (parts.length != 3) {
					return null;
				}
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
			}
			if (value.startsWith("#")) {
				value = value.substring(1);
			} else if (value.startsWith("0x") || value.startsWith("0X")) {
				value = value.substring(2);
			}
			// "#FF8000" and "0xff8000" both give (255, 128, 0), always opaque.
			return value.length() == 6 ? new Color(Integer.parseInt(value, 16)) : null;
		} catch (IllegalArgumentException e) {
			// not a number, or a channel outside 0..255
			return null;
		}
	}
}
