/*
 * Shows web view items in a five-column table (name with a type icon, folder, type, size,
 * thumbnail), with an inspector area below it in a vertical split. The first time a row's
 * thumbnail cell, row height or inspection is requested, a DisplayToken is created for that item
 * and queued on one static Timer thread shared by every instance. That task writes the item's
 * content to memory, builds an inspector component and, for images, a thumbnail. It then asks the
 * Swing event thread to redraw the thumbnail cell and to refresh the inspector if that row is
 * selected. Tokens live in a WeakHashMap keyed by item, and access to it is synchronized on the
 * map.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.mime.MimeElementViewCreator;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.io.FileHelper;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewItemBinary;
import ch.dunes.model.webview.WebViewItemCss;
import ch.dunes.model.webview.WebViewItemHtmlContent;
import ch.dunes.model.webview.WebViewItemImage;
import ch.dunes.model.webview.WebViewItemXmlContent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.slf4j.LoggerFactory;

public class WebViewItemListPanel extends GenericListPanel {

    /**
     * A token holds its item strongly until its task finishes, so an entry can only be dropped by
     * the weak map after run has cleared workingItem.
     */
    private transient WeakHashMap<WebViewItem, DisplayToken> displayTokens;

    private Icon icon_text, icon_css,icon_image,icon_xml,icon_html, icon_binary;

    /**
     * A single background thread runs every panel's thumbnail tasks one at a time, in the order
     * they were scheduled.
     */
    protected static Timer thumbnailCreatorQueue;

    ////////////////////////////////////////////////////////
    //// UI


    protected JPanel inspectorPanel;


    ////////////////////////////////////////////////////////////////
    // WebViewItemListPanel


    public WebViewItemListPanel() {

        displayTokens = new WeakHashMap<WebViewItem, DisplayToken>();
        icon_text = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/textElement_16x16.png");
        icon_css = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/cssElement_16x16.png");
        icon_image = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/imageElement_16x16.png");
        icon_xml = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/xmlElement_16x16.png");
        icon_html = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/htmlElement_16x16.png");
        icon_binary = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/binaryElement_16x16.png");

        // Created by the first panel constructed and reused by every later one.
        if (thumbnailCreatorQueue == null)
        {
            thumbnailCreatorQueue = new Timer("WebView Thumbnail");
        }
    }


    @Override
    protected void initialize() {
        // The layout below reuses the inherited mainTable and topPanel, so the superclass setup
        // has to run first.
        super.initialize();


        // inspector
        inspectorPanel = new JPanel(new GridLayout());
        inspectorPanel.setOpaque(false);
        inspectorPanel.setPreferredSize(new Dimension(200, 200));
        add(inspectorPanel, BorderLayout.SOUTH);
        // On each selection change, the inspector is rebuilt from the newly selected item's token.
        addListPanelListener(new ListPanelListener() {
            public void listPanelSelectionChanged(ListPanelEvent e) {
                WebViewItem wqvi = (WebViewItem) e.getElement();
                insepctElement(wqvi);
            }

            public void listPanelDidSelect(ListPanelEvent e) {

            }
        });



        // toptable

        JPanel newCenter = new JPanel(new BorderLayout());
        newCenter.setOpaque(false);
        JScrollPane scroll = new JScrollPane(mainTable);
        scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(new EmptyBorder(0, 0, 0, 0));
        scroll.setOpaque(false);
        // An empty panel fills the corner beside the header when the vertical scrollbar is shown.
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
        newCenter.add(scroll, BorderLayout.CENTER);
        newCenter.add(topPanel, BorderLayout.NORTH);
        newCenter.setPreferredSize(new Dimension(200, 200));

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, newCenter, inspectorPanel);
        split.setOpaque(false);
        split.setDividerSize(8);
        split.setBorder(null);

        // Removes everything added so far, including the inspector placed at SOUTH, so the split
        // becomes the only child and the inspector lives in its lower half.
        removeAll();
        add(split, BorderLayout.CENTER);

    }



     /**
      * Keys pair with getInformationValues by index: PATH with the path, SIZE with the formatted
      * size.
      */
     @Override
    protected String[] getInformationKeys(Object value) {
        WebViewItem item = (WebViewItem) value;

        return new String[] {
                _localizator.getResourceString("PATH"),
                _localizator.getResourceString("SIZE"),
        };
    }

    @Override
    protected String[] getInformationValues(Object value) {
        WebViewItem item = (WebViewItem) value;

        return new String[] {
                item.getPath(),
                item.getSizeInfo(),
        };
    }


    /**
     * Column 3 sorts on the raw getSize value rather than the size text shown. Column 4 gives ""
     * for every row, so sorting on thumbnails keeps no useful order. Unknown columns give null.
     */
    @Override
    protected Comparable getComparisonValue(int column, Object object) {
        WebViewItem item = (WebViewItem) object;

        switch (column)
        {
            // name
            case 0:
                return FileHelper.getFileName(item.getPath());

            // folder
            case 1:
                return FileHelper.getDirectory(item.getPath());

            // type
            case 2:
                   return item.getType();

            // size
            case 3:
                return item.getSize();

            // thumbnail
            case 4:
                return "";
        }
        return null;
    }


    /**
     * Scheduled with zero delay as soon as it is built, so each token runs once on the shared
     * timer thread. Its thumbnail and inspection fields are written there and read on the Swing
     * thread.
     */
    private class DisplayToken extends TimerTask
    {

        private transient WebViewItem workingItem;

        ImageIcon thumbnail;
        private JComponent inspection;

        public DisplayToken(WebViewItem item)
        {
            this.workingItem = item;

            thumbnailCreatorQueue.schedule(this, 0);
        }

        /**
         * While the task is pending, the answer comes from the type, so a 64-pixel row is reserved
         * in advance. Once it has finished, the answer is whether a thumbnail was actually built,
         * so a failed image falls back to the default height.
         */
        public boolean hasThumbnail()
        {
            if (workingItem != null)
            {
                return MimeElementViewCreator.canCreateThumbnail(workingItem.getType());
            }
            else
            {
                return thumbnail != null;
            }
        }

        @Override
        public void run() {

            // workingItem is cleared in finally, so any later call does nothing.
            if (workingItem != null)
            {
            try
            {
                // low memory, avoid thumbnail creation !
                if (Runtime.getRuntime().freeMemory() < 10*1000)
                {
                    System.out.println("Memory too low, avoiding thumbnail creation...");
                    return;
                }

                // The creator needs raw bytes, so the item's content is written into a growable
                // in-memory buffer.
                ByteArrayOutputStream out = new ByteArrayOutputStream(128);
                workingItem.store(out);

                MimeElementViewCreator creator = new MimeElementViewCreator(workingItem.getType(), out.toByteArray());
                if (creator.canCreateThumbnail())
                {
                    // An inspector is built for every type the creator accepts, but a thumbnail
                    // only for the "image" type, sized 64 by 64 from getThumbnailHeight.
                    inspection = creator.createInspectorPanel(workingItem.getPath());

                    if (workingItem.getType() == "image")
                    {
                        Image img = creator.createThumbnail( getThumbnailHeight(), getThumbnailHeight());
                        thumbnail = new ImageIcon(img);
                    }

                    // Looked up on the timer thread; an item no longer in the table (-1) triggers
                    // no UI refresh.
                    final int row = getRowForElement(workingItem);
                    if (row != -1)
                    {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                // Column 4 is the thumbnail column; the row index is the one
                                // captured when this refresh was queued.
                                tableModel.fireTableCellUpdated(row, 4);

                                // if selected row was just arrived, update inspection
                                if (row == mainTable.getSelectedRow())
                                {
                                    WebViewItem item = (WebViewItem) getSelectedElement();
                                    insepctElement(item);
                                }

                            }
                        });
                    }


                }
            }
            catch (Throwable ex)
            {
                // Any failure, including errors, is logged and swallowed so the shared timer
                // thread keeps serving other items.
                LoggerFactory.getLogger(ResourceElementListPanel.class).warn("Unexcepted error when creating thumbnail", ex);
                ex.printStackTrace();
            }
            finally
            {
                // Marks the token done: hasThumbnail switches to checking the built thumbnail, and
                // the item is no longer held strongly.
                workingItem = null;

                // create empty inspect
                if (inspection == null)
                {
                    inspection = new JPanel(new BorderLayout());
                    JPanel content = new JPanel(new BorderLayout());
                    inspection.add(content);

                    content.setUI(new VMOLightPanelUI());
                    content.setOpaque(true);
                    JLabel label = new JLabel("Unavailable");
                    label.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"));
                    label.setHorizontalTextPosition(SwingConstants.CENTER);
                    label.setVerticalTextPosition(SwingConstants.BOTTOM);
                    label.setFont(VCOFonts.EMPTYLABEL_SMALL);
                    label.setForeground(VCOColors.EMPTYLABEL_SMALL);
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    label.setVerticalAlignment(SwingConstants.CENTER);
                    content.add(label, BorderLayout.CENTER);
                }

            }
            }
        }
    }

    private DisplayToken getDisplayToken(WebViewItem item)
    {
        // The lock lets only one token, and so one scheduled task, exist per item while its entry
        // is kept.
        synchronized(displayTokens)
        {
            DisplayToken dt = displayTokens.get(item);
            if (dt == null)
            {
                dt = new DisplayToken(item);
                displayTokens.put(item, dt);
            }
            return dt;
        }
    }



    /**
     * 64 pixels is used both as the managed row height and as the thumbnail's width and height.
     */
    protected int getThumbnailHeight()
    {
        return 64;
    }



    protected String[] getColumnsTitle() {
        return new String[] {
            _localizator.getResourceString("NAME"),
            _localizator.getResourceString("PATH"),
            _localizator.getResourceString("TYPE"),
            _localizator.getResourceString("SIZE"),
            _localizator.getResourceString("THUMBNAIL"),
        };
    }



    /**
     * Cases follow the order of getColumnsTitle. Column 4 creates the token on first request and
     * returns null until the task has built a thumbnail.
     */
    protected Object getObjectValue(Object value, int column) {

        WebViewItem item = (WebViewItem) value;
        Icon icon = getIconForItem(item);

        switch (column)
        {
            // icon + name
            case 0:
                String name = FileHelper.getFileName(item.getPath());
                return new Object[] { icon, name };
            // folder
            case 1:
                String dir = FileHelper.getDirectory(item.getPath());
                return dir;
            // type
            case 2:
                   return item.getType();
            // size
            case 3:
                return item.getSizeInfo();
            // thumbnail
            case 4:
                return getDisplayToken(item).thumbnail;

        }
        return null;
    }

    /**
     * The first matching subtype wins; any other item gets the text icon.
     */
    private Icon getIconForItem(WebViewItem item) {
        if (item instanceof WebViewItemImage) return icon_image;
        if (item instanceof WebViewItemCss) return icon_css;
        if (item instanceof WebViewItemXmlContent) return icon_xml;
        if (item instanceof WebViewItemHtmlContent) return icon_html;
        if (item instanceof WebViewItemBinary) return icon_binary;
        else
            return icon_text;
    }

    /**
     * A row matches when either its path or its type matches the search string.
     */
    protected boolean matchSearch(Object value, String string) {
        WebViewItem item = (WebViewItem) value;
        if (matchInputString(item.getPath(), string)) return true;
        if (matchInputString(item.getType(), string)) return true;
        return false;
    }


    @Override
    protected boolean isRowHeightManaged() {
        return true;
    }


    @Override
    protected int getRowHeight(Object value) {
        WebViewItem item = (WebViewItem) value;
        if (getDisplayToken(item).hasThumbnail())
        {
            return getThumbnailHeight();
        }
        else
        {
            return super.getRowHeight(value);
        }
    }


    /**
     * A null item just clears the panel. Otherwise it shows the token's current inspection, which
     * stays empty until the task finishes. revalidate and repaint are needed because the
     * container's children changed.
     */
    protected void  insepctElement(WebViewItem item)
    {
        inspectorPanel.removeAll();

        if (item != null)
        {
            JComponent cmp = getDisplayToken(item).inspection;
            if (cmp != null)
            {
                inspectorPanel.add(cmp);
            }
        }


        inspectorPanel.revalidate();
        inspectorPanel.repaint();

    }



}
