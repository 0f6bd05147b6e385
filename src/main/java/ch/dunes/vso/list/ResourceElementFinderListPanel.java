/*
 * Lists resource elements fetched by a server name query and adds a fifth column whose thumbnail
 * is built in the background. The first time a row needs its token, getDisplayToken creates a
 * DisplayToken and caches it in a WeakHashMap keyed by the element. The token then schedules
 * itself at once on a Timer shared by every instance of the panel. That task stores the element
 * into bytes, builds a thumbnail and an inspector panel, then posts a repaint of column 4 for the
 * element's row to the Swing thread. Rows grow to the thumbnail height for elements whose MIME
 * type supports thumbnails.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.mime.MimeElementViewCreator;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.ResourceElementStateHelper;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

public class ResourceElementFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {
    
    private static final long serialVersionUID = 1L;
    protected IVSOFactoryClient factory;
    /**
     * Static, so one Timer thread serves all panel instances; the constructor creates it the first
     * time a panel is built and finds it null.
     */
    protected static Timer thumbnailCreatorQueue = null;
    /**
     * Weak keys let an entry go once its ResourceElement is no longer referenced elsewhere.
     * getDisplayToken synchronizes on this map before reading or filling it, and transient keeps
     * it out of the serialized panel.
     */
    private transient WeakHashMap<ResourceElement, DisplayToken> displayTokens = new WeakHashMap<ResourceElement, DisplayToken>();

    public ResourceElementFinderListPanel() {
        if (thumbnailCreatorQueue == null) thumbnailCreatorQueue = new Timer("ResourceElement finder Thumbnail");
    }
    

    protected void initialize() {
	    super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);       
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}


	protected String[] getInformationKeys(Object value) {
        String[] keys = {_localizator.getResourceString("DESCRIPTION")};
        return keys;
	}
	protected String[] getInformationValues(Object value) {
		ResourceElement ce = (ResourceElement) value;
		String[] values = { ce.getDescription() };
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = { _localizator.getResourceString("NAME_COLUMN"),
				_localizator.getResourceString("MIME_TYPE_COLUMN"),
                _localizator.getResourceString("VERSION_COLUMN"),
                _localizator.getResourceString("CATEGORY_COLUMN"),
                ""};
		return values;
	}

	protected Object getObjectValue(Object value, int column) {
        // A null row value shows "?" in every column.
        if (value == null) return "?";
		ResourceElement ce = (ResourceElement) value;
		
		switch (column) {
		case 0: {
            String itemName = ce.getName();
            if (VersionableHelper.isLocallyModified(ce)) itemName += " *";
            return new Object[]{ResourceElementStateHelper.getIcon(ce,false), itemName};
        }
		case 1:
			return ce.getMimeType();
		case 2:
			return ce.getVersion();
		case 3:
			return getCategoryDisplay(ce);
        // The thumbnail stays null until the background task has built it. The first call for an
        // element, here or in getRowHeight, creates the token and so schedules that task.
        case 4:
            return getDisplayToken(ce).thumbnail;
		}
		return "";
	}

	/**
	 * Builds the path root first and includes the element's own category, so "Net" under "Infra"
	 * gives "Infra / Net"; with no category the result is empty.
	 */
	private String getCategoryDisplay(ResourceElement ce) {
		StringBuffer buffer = new StringBuffer("");
		ResourceElementCategory cat = ce.getResourceElementCategory();
		while (cat != null) {
			buffer.insert(0, cat.getName());
			cat = cat.getParentResourceElementCategory();
			if (cat != null)buffer.insert(0, " / ");
		}
		return buffer.toString();
	}

	/**
	 * Column 4 falls through to an empty string, so every row has the same key for the thumbnail
	 * column.
	 */
	protected Comparable getComparisonValue(int column, Object value) {
		ResourceElement ce = (ResourceElement) value;
		switch (column) {
		case 0:
			return ce.getName();
		case 1:
			return ce.getMimeType();
		case 2:
			return ce.getVersion();
		case 3:
			return getCategoryDisplay(ce);
		}
		return "";
	}

	protected boolean matchSearch(Object value, String searchText) {
		ResourceElement ce = (ResourceElement) value;
            
        if (matchInputString(ce.getName(),searchText)) return true;
		return false;
	}


    
    /**
     * Any exception from the factory call is wrapped in FinderGenericException, with the original
     * attached as the cause.
     */
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
        try {
            return getVSOFactory().findForQuery("ResourceElement", query);
        } catch (Exception e) {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }


    /**
     * "img" becomes "*img*", and null or empty text becomes "*". The query is paired with the
     * application default fetch size.
     */
    protected DunesQuery computeQuery(String inputText) {
        String pattern = (inputText != null && inputText.length() > 0 ) ? "*"+inputText + "*" : "*";
        QueryExpression exp = new QueryExpressionLike("name", pattern);
        DunesQuery dq = new DunesQuery(exp, getApplcationDefaultFetchSize());
        return dq;

    }

    
    public void setVSOFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    public IVSOFactoryClient getVSOFactory() {
        return factory;
    }

  
    /**
     * Opts into per-row heights, which getRowHeight below supplies.
     */
    protected boolean isRowHeightManaged() {
        return true;
    }

    /**
     * Serves as the row height of thumbnail rows and as both dimensions passed to createThumbnail,
     * so images fit a 64 by 64 box.
     */
    protected int getThumbnailHeight() {
        return 64;
    }

    /**
     * While the task is pending, the answer comes from the MIME type alone, so a row is already 64
     * tall before its image exists. After the task has run, the answer depends on whether a
     * thumbnail was actually produced. Calling this also creates and schedules the token if none
     * exists yet.
     */
    protected int getRowHeight(Object value) {
        ResourceElement item = (ResourceElement) value;
        if (getDisplayToken(item).hasThumbnail()) {
            return getThumbnailHeight();
        }
            
        return super.getRowHeight(value);
    }
    
    /**
     * Returns the cached token, or creates one while holding the map lock, which schedules the
     * thumbnail task. If construction throws, the error is printed and null is returned with
     * nothing cached, so a later call tries again.
     */
    private DisplayToken getDisplayToken(ResourceElement item) {
        synchronized (displayTokens) {
            DisplayToken dt = displayTokens.get(item);
            if (dt == null) {
                try {
                    dt = new DisplayToken(item);
                    displayTokens.put(item, dt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dt;
        }
    }
    
    /**
     * A one-shot TimerTask: workingItem is non-null only until run finishes, and it doubles as the
     * flag that tells hasThumbnail whether the result is known yet.
     */
    private class DisplayToken extends TimerTask {
        
        private transient ResourceElement workingItem;
        ImageIcon thumbnail;
        private JComponent inspection;

        public DisplayToken(ResourceElement item) {
            workingItem = item;
            // A zero delay queues the task immediately on the shared timer, whose single thread
            // runs the queued tokens one after another.
            thumbnailCreatorQueue.schedule(this, 0);
        }

        public boolean hasThumbnail() {
            if (workingItem != null) {
                return MimeElementViewCreator.canCreateThumbnail(workingItem.getMimeType());
            } else {
                return thumbnail != null;
            }
        }

        public void run() {
            if (workingItem != null) {
                try {

                    // Skips the work when the JVM reports fewer than 10000 free bytes in its
                    // current heap. The finally block still clears workingItem, so the element
                    // gets no thumbnail and is not retried.
                    if (Runtime.getRuntime().freeMemory() < 10000) {
                        System.out.println("Memory too low, avoiding thumbnail creation...");
                        return;
                    }

                    // The element's content is written to a growable in-memory buffer, initially
                    // 128 bytes, and handed to MimeElementViewCreator as a byte array.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(128);
                    workingItem.store(out);
                    MimeElementViewCreator creator = new MimeElementViewCreator(workingItem.getMimeType(),out.toByteArray());
                    if (creator.canCreateThumbnail()) {
                        inspection = creator.createInspectorPanel(workingItem.getName());
                        Image img = creator.createThumbnail(getThumbnailHeight(), getThumbnailHeight());
                        thumbnail = new ImageIcon(img);
                        // get row
                        final int row = getRowForElement(workingItem);
                        // A row of -1 means no repaint is requested. Otherwise the model update is
                        // posted with invokeLater so it runs on the Swing event thread rather than
                        // the timer thread.
                        if (row != -1) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    tableModel.fireTableCellUpdated(row, 4);
                                }
                            });
                        }
                    }
                } catch (Throwable ex) {
                    // Catching Throwable keeps the task from throwing out of run, because an
                    // uncaught exception in a TimerTask ends the Timer thread and cancels it for
                    // every panel.
                    LoggerFactory.getLogger(ResourceElementListPanel.class).warn("Unexcepted error when creating thumbnail",ex);
                    ex.printStackTrace();
                } finally {
                    // Cleared in every outcome so that hasThumbnail switches to reporting whether
                    // a thumbnail was set, and the task stops referencing the element.
                    workingItem = null;
                    // When no inspector panel was built, a placeholder with an "Unavailable" label
                    // over an empty icon takes its place, so inspection is non-null once run has
                    // finished.
                    if (inspection == null) {
                        inspection = new JPanel(new BorderLayout());
                        JPanel content = new JPanel(new BorderLayout());
                        inspection.add(content);
                        content.setUI(new VMOLightPanelUI());
                        content.setOpaque(true);
                        JLabel label = new JLabel("Unavailable");
                        label.setIcon(UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"));
                        label.setHorizontalTextPosition(SwingConstants.CENTER);
                        label.setVerticalTextPosition(SwingConstants.BOTTOM);
                        label.setFont(VCOFonts.EMPTYLABEL_SMALL);
                        label.setForeground(VCOColors.EMPTYLABEL_SMALL);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setVerticalAlignment(SwingConstants.CENTER);
                        content.add(label,BorderLayout.CENTER);
                    }
                }
            }
        }

    }


}
