package com.vmware.o11n.workflow.schemadesigner.style;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ImageResouceHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.util.StringUtil;

import com.mxgraph.util.mxBase64;
import com.mxgraph.util.mxConstants;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the mxGraph styles of the schema: items are drawn as their icon with the label below, the
 * icon framed in a colour that tells the {@link StyleType}; links are coloured by their type.
 * Icons come from the palette element of the item (a resource element or a class path image),
 * else they are drawn here for each kind of figure.
 */
public class StyleResolver {
	private static final Logger log = LoggerFactory.getLogger(StyleResolver.class);

	private static final int ICON_SIZE = 48;
	/**
	 * Resource icons are resized and drawn icons are made at ICON_SIZE; class path images are
	 * shown at this size whatever their pixel size.
	 */
	private static final String IMAGE_VERTEX_STYLE = "shape=image;verticalLabelPosition=bottom;verticalAlign=top;"
			+ "imageWidth=" + ICON_SIZE + ";imageHeight=" + ICON_SIZE + ";fontColor=#333333;";
	private static final String EDGE_STYLE = "edgeStyle=orthogonalEdgeStyle;rounded=1;endArrow=classic;";

	private PaletteElementRegistry paletteElementRegistry;
	/**
	 * predefinedIcons and encodedIcons are plain maps, touched only inside synchronized methods;
	 * elementIcons is filled from unsynchronized public methods, hence the concurrent map.
	 */
	private final Map<String, BufferedImage> predefinedIcons = new HashMap<String, BufferedImage>();
	/**
	 * Keyed by the image instance, since BufferedImage keeps Object's equals; the icon caches hand
	 * out the same instance each time, so each icon is PNG-encoded once.
	 */
	private final Map<BufferedImage, String> encodedIcons = new HashMap<BufferedImage, String>();
	private final Map<String, BufferedImage> elementIcons = new ConcurrentHashMap<String, BufferedImage>();

	public void setPaletteElementRegistry(PaletteElementRegistry paletteElementRegistry) {
		this.paletteElementRegistry = paletteElementRegistry;
	}

	/**
	 * @return a complete vertex style showing the given PNG image
	 */
	public static String encodeStyle(byte[] png) {
		// no ";base64" in the URI: ';' separates the entries of a style
		return IMAGE_VERTEX_STYLE + mxConstants.STYLE_IMAGE + "=data:image/png," + mxBase64.encodeToString(png, false);
	}

	/**
	 * @param figureOrItem a figure, or the workflow item of an item figure
	 */
	public String getVertexStyle(IVSOFactoryClient factory, Object figureOrItem, StyleType type) {
		// Notes get a filled box with their text, never an icon or a state frame.
		if (figureOrItem instanceof WorkflowNoteFigure) {
			return getNoteStyle((WorkflowNoteFigure) figureOrItem);
		}
		BufferedImage icon = null;
		if (figureOrItem instanceof WorkflowItemFigure) {
			// The figure is passed on so an item without a palette icon falls back to the figure's
			// drawn icon.
			icon = getItemIcon(factory, ((WorkflowItemFigure) figureOrItem).getWorkflowItem(), (Figure) figureOrItem);
		} else if (figureOrItem instanceof WorkflowItem) {
			icon = getItemIcon(factory, (WorkflowItem) figureOrItem, null);
		} else if (figureOrItem instanceof Figure) {
			icon = getPredefinedPaletteIcon((Figure) figureOrItem);
		}
		// Any other object, or an item whose lookups all gave null, shows the default icon.
		if (icon == null) {
			icon = getPaletteItemDefaultIcon();
		}
		String style = encode(icon);
		String border = getMarkColor(type);
		// DEFAULT, and a null type, add no frame.
		if (border != null) {
			style += ";" + mxConstants.STYLE_IMAGE_BORDER + "=" + border;
		}
		return style;
	}

	private String getMarkColor(StyleType type) {
		// Switching on a null enum would throw NullPointerException, so null is taken as DEFAULT.
		switch (type == null ? StyleType.DEFAULT : type) {
		case SELECTED:
			return "#3399FF";
		case RUNNING:
			return "#33AA33";
		case FAILED:
			return "#DD2222";
		case CANCELED:
			return "#888888";
		default:
			return null;
		}
	}

	/**
	 * Synchronized because encodedIcons is a HashMap. An IOException is rethrown unchecked and
	 * nothing is cached for that image.
	 */
	private synchronized String encode(BufferedImage icon) {
		String style = encodedIcons.get(icon);
		if (style == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(icon, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			style = encodeStyle(out.toByteArray());
			encodedIcons.put(icon, style);
		}
		return style;
	}

	/**
	 * The icon of the item's palette element when it has one, else the icon of its kind.
	 */
	private BufferedImage getItemIcon(IVSOFactoryClient factory, WorkflowItem item, Figure figure) {
		BufferedImage icon = null;
		// Items without a prototype id, or calls made before a registry is set, go straight to the
		// drawn icon.
		if (paletteElementRegistry != null && item.getPrototypeId() != null) {
			PaletteElement element = paletteElementRegistry.getElement(item.getPrototypeId());
			if (element != null) {
				// The resource element wins over the class path image; both lookups give null
				// rather than throwing.
				icon = getIconFromResource(factory, element.getIconId());
				if (icon == null) {
					icon = getIconFromPath(element.getIconPath());
				}
			}
		}
		if (icon == null) {
			// With a figure, the figure decides the drawing; a bare item is drawn by its own kind.
			icon = figure != null ? getPredefinedPaletteIcon(figure) : drawIcon(kindOf(item));
		}
		return icon;
	}

	/**
	 * @return the image of the resource element with this id, null without factory, id or image;
	 *         an image once loaded is kept and handed out again
	 */
	public BufferedImage getIconFromResource(IVSOFactoryClient factory, String iconId) {
		if (factory == null || StringUtil.isBlank(iconId)) {
			return null;
		}
		// The key prefix keeps resource ids and class paths apart in the one map. computeIfAbsent
		// stores no null result, so a missing or failing resource is looked up again on the next
		// call.
		return elementIcons.computeIfAbsent("resource:" + iconId, k -> loadIconFromResource(factory, iconId));
	}

	private BufferedImage loadIconFromResource(IVSOFactoryClient factory, String iconId) {
		try {
			ResourceElement resource = factory.getResourceElementForId(iconId);
			if (resource == null) {
				return null;
			}
			// Resized to ICON_SIZE to match the image size in the vertex style.
			return ImageResouceHelper.createBufferedImage(ImageResouceHelper.resizeImage(resource, ICON_SIZE, ICON_SIZE));
		} catch (Exception e) {
			log.warn("Cannot load icon resource " + iconId, e);
			return null;
		}
	}

	/**
	 * @return the class path image at this path, null when there is none; an image once read is
	 *         kept and handed out again
	 */
	public BufferedImage getIconFromPath(String path) {
		if (StringUtil.isBlank(path)) {
			return null;
		}
		// A path without an image is not cached either and is read again each time.
		return elementIcons.computeIfAbsent("path:" + path, k -> readIconFromPath(path));
	}

	private BufferedImage readIconFromPath(String path) {
		// Class.getResourceAsStream resolves a path without a leading '/' against this class's
		// package.
		InputStream in = StyleResolver.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			// ImageIO.read gives null for a format it cannot read; that null is passed on like a
			// missing file.
			return ImageIO.read(in);
		} catch (IOException e) {
			log.warn("Cannot read icon " + path, e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do with the stream
			}
		}
	}

	public BufferedImage getPaletteItemDefaultIcon() {
		return drawIcon("default");
	}

	/**
	 * @return the icon drawn for the kind of the figure
	 */
	public BufferedImage getPredefinedPaletteIcon(Figure figure) {
		if (figure instanceof WorkflowItemFigure) {
			return drawIcon(kindOf(((WorkflowItemFigure) figure).getWorkflowItem()));
		}
		if (figure instanceof DefaultErrorHandlerFigure) {
			return drawIcon("errorhandler");
		}
		if (figure instanceof StartFigure) {
			return drawIcon("start");
		}
		if (figure instanceof WorkflowNoteFigure) {
			return drawIcon("note");
		}
		return getPaletteItemDefaultIcon();
	}

	private String kindOf(WorkflowItem item) {
		// The kind is the item's simple class name, so renaming an item class changes how it is
		// drawn.
		String name = item.getClass().getSimpleName();
		if (item instanceof WorkflowItemEnd) {
			// End mode 1 is drawn as "throw", any other mode as "end".
			return ((WorkflowItemEnd) item).getEndMode() == 1 ? "throw" : "end";
		}
		return name;
	}

	/**
	 * Draws (once per kind) a simple shape in the kind's colour: circles for start and ends,
	 * diamonds for decisions, rounded boxes for the rest.
	 */
	private synchronized BufferedImage drawIcon(String kind) {
		// One image per kind, shared by every caller and used as a key in encodedIcons, so nothing
		// may draw on a returned image.
		BufferedImage image = predefinedIcons.get(kind);
		if (image != null) {
			return image;
		}
		image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2));
		// Margin m and side s: with ICON_SIZE 48, s is 40.
		int m = 4;
		int s = ICON_SIZE - 2 * m;
		Color color;
		// "start", "errorhandler", "note" and "default" come from the figure and default lookups,
		// "end" and "throw" from kindOf; every other kind is an item class name.
		if (kind.equals("start") || kind.equals("end") || kind.equals("throw") || kind.equals("errorhandler")) {
			color = kind.equals("start") ? new Color(0x4CAF50) : kind.equals("end") ? new Color(0x455A64) : new Color(0xD32F2F);
			g.setColor(color);
			g.fillOval(m, m, s, s);
			g.setColor(color.darker());
			g.drawOval(m, m, s, s);
			if (!kind.equals("start")) {
				g.setColor(Color.WHITE);
				// Inner dot a third of the circle, at 4 + 40/3 = 17 with side 13; it sets ends and
				// error handlers apart from start.
				g.fillOval(m + s / 3, m + s / 3, s / 3, s / 3);
			}
		} else if (kind.endsWith("Condition") || kind.endsWith("DecisionActivity") || kind.endsWith("Switch")) {
			color = kind.endsWith("Switch") ? new Color(0xFF9800) : new Color(0xFBC02D);
			// Corners at the middle of each side, inset by m: (24,4), (44,24), (24,44), (4,24).
			Polygon diamond = new Polygon(new int[] {ICON_SIZE / 2, ICON_SIZE - m, ICON_SIZE / 2, m},
					new int[] {m, ICON_SIZE / 2, ICON_SIZE - m, ICON_SIZE / 2}, 4);
			g.setColor(color);
			g.fillPolygon(diamond);
			g.setColor(color.darker());
			g.drawPolygon(diamond);
		} else {
			// The first matching test picks the colour; "default" is light grey and any unmatched
			// class name takes the last colour.
			color = kind.equals("note") ? new Color(0xFFF59D) : kind.endsWith("Input") ? new Color(0x8E24AA)
					: kind.startsWith("WorkflowItemWaiting") ? new Color(0x00897B) : kind.endsWith("Link") || kind.endsWith("Foreach")
							|| kind.endsWith("SubElements") ? new Color(0x3949AB) : kind.equals("default") ? Color.LIGHT_GRAY
							: new Color(0x1E88E5);
			g.setColor(color);
			// A box lower than it is wide: top 4 + 40/6 = 10, height 40*2/3 = 26, corner arc 10.
			g.fillRoundRect(m, m + s / 6, s, s * 2 / 3, 10, 10);
			g.setColor(color.darker());
			g.drawRoundRect(m, m + s / 6, s, s * 2 / 3, 10, 10);
		}
		g.dispose();
		predefinedIcons.put(kind, image);
		return image;
	}

	/**
	 * A filled box in the note's colour (light yellow by default), label inside.
	 */
	public String getNoteStyle(WorkflowNoteFigure figure) {
		String color = "#FFF8C4";
		// A note without its own colour keeps the default fill; a set colour is read as a string
		// and normalised through ColorHelper.
		Object noteColor = figure.getWorkflowNote().getItemColor();
		if (noteColor != null) {
			color = ColorHelper.toString(ColorHelper.toColor((String) noteColor));
		}
		return "shape=rectangle;whiteSpace=wrap;align=left;verticalAlign=top;spacing=6;fontColor=#333333;"
				+ "strokeColor=#C8B560;fillColor=" + color;
	}

	public String getDefaultEdgeStyle() {
		return EDGE_STYLE + "strokeColor=#555555";
	}

	public String getTrueEdgeStyle() {
		return EDGE_STYLE + "strokeColor=#2E9E3E";
	}

	public String getFalseEdgeStyle() {
		return EDGE_STYLE + "strokeColor=#C62828";
	}

	public String getErrorEdgeStyle() {
		// Shares the red of false links and is told apart by the dash.
		return EDGE_STYLE + "strokeColor=#C62828;dashed=1";
	}

	public String getEdgeStyle(ItemLink link) {
		// Link types other than TRUE, FALSE and ERROR get the default grey.
		switch (link.getType()) {
		case ItemLink.TRUE:
			return getTrueEdgeStyle();
		case ItemLink.FALSE:
			return getFalseEdgeStyle();
		case ItemLink.ERROR:
			return getErrorEdgeStyle();
		default:
			return getDefaultEdgeStyle();
		}
	}

	public String getDefaultEdgeStrokeWidth() {
		return "1";
	}

	public String getSelectedEdgeStrokeWidth() {
		return "3";
	}

	public Color getVertextSelectionColor() {
		return new Color(0x3399FF);
	}

	public Stroke getVertexSelectionStroke() {
		// One-pixel line, dashed three on and three off; 10 is the miter limit.
		return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0);
	}
}
