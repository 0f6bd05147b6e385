package ch.dunes.vso.list;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Basic list panel that allow to apply a filter and get results according to the
 * {@link #findElements(DunesQuery)} method.
 * 
 */
public abstract class FinderGenericListPanel extends GenericListPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The key check delay in milliseconds.
	 */
	private static final int CHECK_DELAY = 500;

	protected Action action_lookupGroups;

	private LoadingThread loadingThread;

	private String lastSearchedString;

	private boolean partialResult;

	private boolean shouldFetchAgain;

	/**
	 * Single thread, so typing checks run one after another and never overlap.
	 */
	private final ScheduledExecutorService checkExecutor = createCheckExecutor();

	/**
	 * Single worker thread that ends when idle, so panels no longer in use leave no thread behind.
	 */
	private static ScheduledExecutorService createCheckExecutor() {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		executor.setKeepAliveTime(CHECK_DELAY, TimeUnit.MILLISECONDS);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/**
	 * Scheduled task, in order to run only if necessary : the goal is to avoid
	 * to run a lot of task myltiple times, even if past task must be canceled.
	 */
	private ScheduledFuture<?> scheduledCheck;

	private DunesQuery lastQuery;

	/**
	 * Finds the elements matching the given query.
	 * 
	 * @param query
	 * @return the result of the query, may be <code>null</code>.
	 * @throws FinderGenericException
	 *             if an exception occur.
	 * @throws InterruptedException
	 *             may be throwed : see the thread logique in this class.
	 */
	protected abstract DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException;

	/**
	 * Compute the query from the text the user typed.
	 * 
	 * @return the query to execute.
	 */
	protected abstract DunesQuery computeQuery(String intputText);

	/**
	 * An element chooser.
	 */
	public FinderGenericListPanel() {
		super();
	}

	/**
	 * @see GenericListPanel#initialize()
	 */
	@Override
	protected void initialize() {
		super.initialize();

		// Every edit, even one that only deletes a character, restarts the delay timer below.
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				keyTyped();
			}

			public void removeUpdate(DocumentEvent e) {
				keyTyped();
			}

			public void changedUpdate(DocumentEvent e) {
				keyTyped();
			}
		});

		searchField.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            keyTyped();
                    }
		});
	}

	/**
	 * <p>
	 * <b>Override with care</b> : by default starts a check when the search
	 * field action is fired.
	 * </p>
	 * 
	 * @see ch.dunes.vso.list.GenericListPanel#setupSearchField(javax.swing.Action)
	 */
	@Override
	protected void setupSearchField(Action basic) {
		searchField.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            keyTyped();
                    }
		});
	}

	/**
	 * Clear all data an reset the panel.
	 */
	public void reset() {
		setStatus(new StatusElement(_localizator.getResourceString("INITIAL_STATUS_TEXT"), VCOColors.FILTERTOOLTIPBACKGROUND_DEFAULT));
		filteredElements.clear();
		reloadData();
		searchField.setText("");
	}

	/**
	 * The label for the field filter.
	 * 
	 * @return the label text
	 */
	protected String getFilterLabel() {
		return _localizator.getResourceString("SEARCH");
	}

	/**
	 * A key is type, cancel current check.
	 */
	private void keyTyped() {
		// Debounce: each keystroke cancels the pending check, so a check runs only after 500 ms
		// without typing. A check that is already running is not interrupted.
		if (scheduledCheck != null) {
			scheduledCheck.cancel(false);
		}
		scheduledCheck = checkExecutor.schedule(new TypeChecker(), CHECK_DELAY, TimeUnit.MILLISECONDS);
	}

	@Override
	protected void onStartup() {
		super.onStartup();
		lastSearchedString = null;
		lastQuery = null;
		searchField.setText("");
	}

	/**
	 * Check the current input string to load or not. No load is done when the
	 * typed text gives the same query as the last one, or when it extends the
	 * last searched string and the last result was complete. Otherwise a load
	 * is started, or requested again once the running load has ended.
	 */
	protected synchronized void checkLoading() {
		boolean mustLoad = true;
		if (lastSearchedString != null && lastQuery != null) {
			String currentTypedQuery = searchField.getText();
			if (lastQuery.equals(computeQuery(currentTypedQuery))) {
				mustLoad = false;
			} else if (!lastQuery.equals(computeQuery(lastSearchedString))) {
				// last query no longer matches the last searched string
				mustLoad = true;
			} else if (currentTypedQuery.startsWith(lastSearchedString)) {
				// there is a loading in progress, wait a little
				if (loadingThread != null) {
					// A load is running, so the refetch is deferred until it ends.
					shouldFetchAgain = true;
				}
				else if (!partialResult) {
					mustLoad = false;
				}
			}
		}
		if (mustLoad) {
			if (loadingThread == null) {
				startLoading();
			} else {
				shouldFetchAgain = true;
			}
		} else {
			// Drops any refetch requested earlier that the current text no longer needs.
			shouldFetchAgain = false;
		}
	}

	private synchronized void startLoading() {
		if (loadingThread == null) {
			shouldFetchAgain = false;
			setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING"), VCOColors.FILTERTOOLTIPBACKGROUND_BLUE));
			DunesQuery q = computeQuery(searchField.getText());
			// Recorded before the load starts, so checks made while it runs compare against the
			// query in flight.
			lastQuery = q;
			lastSearchedString = searchField.getText();
			loadingThread = new LoadingThread(q);
			// Lower priority keeps the UI thread responsive during loading.
			loadingThread.setPriority(Thread.NORM_PRIORITY - 1);
			loadingThread.start();
		}
	}

	private synchronized void cancelLoading() {
		if (loadingThread != null) {
			// Only requests interruption; the thread still ends through awtLoadingEnded, which
			// relies on loadingThread being non-null.
			loadingThread.interrupt();
			loadingThread = null;
			setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_CANCELED"), VCOColors.FILTERTOOLTIPBACKGROUND_ORANGE));
		}
	}

	@Override
	protected void doFilterAndSort() {
		super.doFilterAndSort();
		// While a partial result is shown or a load is running, the status set by the loader is
		// kept instead of the count.
		if (!partialResult && loadingThread == null) {
			String message = null;
			if (getDisplayedElementSize() > 1) {
				message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED"), getDisplayedElementSize());
				setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
			} else if (getDisplayedElementSize() == 1) {
				message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED_ONE"), getDisplayedElementSize());
				setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
			} else {
				setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_COMPLETED_EMPTY"),
						VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
			}
		}
	}

	/**
	 * Runs on the event thread. loadingThread must still be set here; it is cleared in finally
	 * before any queued refetch starts.
	 */
	private void awtLoadingEnded(DunesQueryResult result) {
		String message = null;
		try {
			if (loadingThread.hasError()) {
				setStatus(new StatusElement(
						_localizator.getResourceString("FINDER_LOADING_ERROR") + " : " + loadingThread.getError().getMessage(),
						Color.red));
			} else if (loadingThread.isInterrupted()) {
				setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_INTERRUPTED"),
						VCOColors.FILTERTOOLTIPBACKGROUND_ORANGE));
			} else {
				if (result != null) {
					resetElements(result.getElements()); // method filter will be invoke
					if (result.isPartialResult()) {
						partialResult = true;
						int size = 0;
						if (result.getElements() != null) {
							size = result.getElements().size();
						}
						// A total count of 0 or less is shown as "??"; e.g. 50 of 120 gives "50"
						// and "120".
						String total = (result.getTotalCount() > 0) ? ("" + result.getTotalCount()) : "??";
						message = MessageFormat.format(_localizator.getResourceString("FINDER_RESULT_PARTIAL"), size, total);
						setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_YELLOW));
					} else {
						partialResult = false;
						if (getDisplayedElementSize() > 1) {
							message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED"), getDisplayedElementSize());
							setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
						} else if (getDisplayedElementSize() == 1) {
							message = MessageFormat.format(_localizator.getResourceString("FINDER_LOADING_COMPLETED_ONE"), getDisplayedElementSize());
							setStatus(new StatusElement(message, VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
						} else {
							setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_COMPLETED_EMPTY"),
									VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
						}
					}
					// put the selection on the first line
					if (mainTable.getRowCount() > 0) {
						if (getHasDefaultSelection()) {
							mainTable.getSelectionModel().setSelectionInterval(0, 0);
							Collection sel = getSelectedElements();
							Object[] thesel = null;
							if(sel != null) {
								thesel = new Object[sel.size()];
								sel.toArray(thesel);
							}
							fireSelectionChanged(thesel, null);
						}
					}

				} else {
					setStatus(new StatusElement(_localizator.getResourceString("FINDER_LOADING_COMPLETED_EMPTY"),
							VCOColors.FILTERTOOLTIPBACKGROUND_GREEN));
				}
			}
		} finally {
			synchronized (this) {
				loadingThread = null;
			}
			setCursor(null);
		}
		// A search typed while loading is started only now, once the previous thread has ended.
		synchronized (this) {
			if (shouldFetchAgain) {
				startLoading();
			}
		}
	}

	private class LoadingThread extends Thread {

		private final int STATE_VIRGIN = 0;
		private final int STATE_LOADING = 1;
		private final int STATE_INTERUPTED = -1;
		private final int STATE_FINISHED = 2;
		private final int STATE_ERROR = -2;

		private DunesQuery query;
		private DunesQueryResult result;
		private int state;
		private Exception error;

		public LoadingThread(DunesQuery query) {
			super();
			this.query = query;
		}

		public boolean hasError() {
			return state == STATE_ERROR;
		}

		/**
		 * Reports only the loader's own state from an InterruptedException; it hides
		 * Thread.isInterrupted.
		 */
		public boolean isInterrupted() {
			return state == STATE_INTERUPTED;
		}

		public synchronized void start() {
			state = STATE_LOADING;
			super.start();
		}
		@Override
		public void run() {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				result = findElements(query);
				state = STATE_FINISHED;
			} catch (InterruptedException ex) {
				state = STATE_INTERUPTED;
			} catch (Exception ex) {
				error = ex;
				state = STATE_ERROR;
			}
			// Even on error or interruption the end is reported to the event thread, so
			// loadingThread is always cleared.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					awtLoadingEnded(result);
				}

			});
		}

		public DunesQueryResult getQueryResult() {
			return result;
		}

		public boolean isLoading() {
			return state == STATE_LOADING;
		}

		/**
		 * The loading state.
		 * 
		 * @return one of the state values of this class.
		 */
		public int getLoadingState() {
			return state;
		}

		/**
		 * Return the error generate during loading.
		 * 
		 * @return the Exception value of the error.
		 *        <code>null</code> if there is no error.
		 */
		public Exception getError() {
			return error;
		}
	}

	/**
	 * Task that verify if there is a needed to fetch elements from Dunes before
	 * resolving the filter on elements.
	 */
	public class TypeChecker implements Runnable {

		@Override
		public void run() {
			FinderGenericListPanel.this.checkLoading();
		}

	}

	protected long getApplcationDefaultFetchSize() {
		long result = 100;
		if (Application.getDefaultApplication() != null) {
			// Without an application the fetch size is 100.
			result = Application.getDefaultApplication().getIntegerPreference("DUNES_QUERY_MAX_SIZE");
		}
		return result;
	}

	@Override
	protected void clearField() {
		super.clearField();
		// Forgetting the last search forces the next check to load again.
		this.lastSearchedString = null;
		this.lastQuery = null;
	}

	public void doSearch() {
		keyTyped();
	}

	public void doSearch(String val) {
		searchField.setText(val);
		keyTyped();
	}

	/**
	 * Returns the loadingThread.
	 * 
	 * @return Thread
	 */
	protected Thread getLoadingThread() {
		return loadingThread;
	}

}
