/*
 * Decodes Windows icon data. parseAsIcon copies the stream into a little-endian buffer, checks the
 * header and picks the directory entry with the largest area. It then either gives an embedded PNG
 * to ImageIO or lets readBitmap build an ARGB image from the pixel rows and the transparency mask.
 * Reading past the end of the data gives null.
 */
package ch.dunes.gui.graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Reads image formats the platform does not.
 */
public class ImageHelper {

	/**
	 * Reads a Windows icon (.ico): its largest image, stored as PNG or as a bitmap of 1, 4, 8, 24
	 * or 32 bits per pixel with a transparency mask.
	 *
	 * @return the image, null when the data is no icon
	 */
	public static BufferedImage parseAsIcon(ByteArrayInputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n = in.read(chunk, 0, chunk.length); n > 0; n = in.read(chunk, 0, chunk.length)) {
			out.write(chunk, 0, n);
		}
		ByteBuffer data = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		try {
			// Reserved word 0 and type 1 are required; anything else gives null.
			if (data.getShort(0) != 0 || data.getShort(2) != 1) {
				return null;
			}
			int count = data.getShort(4) & 0xFFFF;
			int best = -1;
			int bestArea = -1;
			for (int i = 0; i < count; i++) {
				int entry = 6 + 16 * i;
				// A stored 0 means 256, so a 0 x 0 entry has area 65536; the strict comparison
				// below keeps the first of equally large entries.
				int width = data.get(entry) == 0 ? 256 : data.get(entry) & 0xFF;
				int height = data.get(entry + 1) == 0 ? 256 : data.get(entry + 1) & 0xFF;
				if (width * height > bestArea) {
					bestArea = width * height;
					best = entry;
				}
			}
			if (best < 0) {
				return null;
			}
			int size = data.getInt(best + 8);
			int offset = data.getInt(best + 12);
			if (data.get(offset) == (byte) 0x89 && data.get(offset + 1) == 'P') {
				return ImageIO.read(new ByteArrayInputStream(data.array(), offset, size));
			}
			return readBitmap(data, offset);
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/** A device independent bitmap whose height counts the image and its mask. */
	private static BufferedImage readBitmap(ByteBuffer data, int offset) {
		int headerSize = data.getInt(offset);
		int width = data.getInt(offset + 4);
		// The stored height counts colour and mask rows together, so 64 gives 32 image rows.
		int height = data.getInt(offset + 8) / 2;
		int bits = data.getShort(offset + 14);
		if (bits != 1 && bits != 4 && bits != 8 && bits != 24 && bits != 32) {
			return null;
		}
		// A colour count of 0 means 1 << bits, e.g. 256 for 8 bits; above 8 bits there is no
		// palette.
		int colors = bits <= 8 ? (data.getInt(offset + 32) == 0 ? 1 << bits : data.getInt(offset + 32)) : 0;
		int palette = offset + headerSize;
		int pixels = palette + 4 * colors;
		// Rows are padded to 4 bytes: width 5 at 24 bits gives (120 + 31) / 32 * 4 = 16 bytes.
		int rowSize = ((width * bits + 31) / 32) * 4;
		int mask = pixels + rowSize * height;
		int maskRowSize = ((width + 31) / 32) * 4;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			// Rows are stored bottom-up.
			int row = pixels + (height - 1 - y) * rowSize;
			int maskRow = mask + (height - 1 - y) * maskRowSize;
			for (int x = 0; x < width; x++) {
				int argb;
				if (bits == 32) {
					argb = data.getInt(row + 4 * x);
				} else if (bits == 24) {
					argb = 0xFF000000 | (data.get(row + 3 * x + 2) & 0xFF) << 16 | (data.get(row + 3 * x + 1) & 0xFF) << 8
							| (data.get(row + 3 * x) & 0xFF);
				} else {
					int bit = x * bits;
					// Packed pixels start at the high bit: at 4 bits, x = 3 is bit 12, so byte 1
					// with shift 8 - 4 - 4 = 0.
					int index = ((data.get(row + bit / 8) & 0xFF) >> (8 - bits - bit % 8)) & ((1 << bits) - 1);
					argb = 0xFF000000 | (data.getInt(palette + 4 * index) & 0xFFFFFF);
				}
				// A set mask bit makes the pixel fully transparent; 32-bit pixels keep their own
				// alpha.
				boolean transparent = bits < 32 && ((data.get(maskRow + x / 8) >> (7 - x % 8)) & 1) == 1;
				image.setRGB(x, y, transparent ? 0 : argb);
			}
		}
		return image;
	}
}
