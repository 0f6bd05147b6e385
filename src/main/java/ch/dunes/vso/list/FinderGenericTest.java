/*
 * Runnable demo of the finder panel. main puts one in a frame, and typing in it drives
 * findElements over a fixed list of 100 strings. computeQuery wraps the typed text with a max
 * count of 50. findElements counts every substring match but keeps only the first 50, then sleeps
 * for two seconds, so a load is still running while further typing arrives.
 */
package ch.dunes.vso.list;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;

public class FinderGenericTest extends FinderGenericListPanel {

	private static Vector<String> _allElements;

	@Override
	public DunesQueryResult findElements(DunesQuery query) throws FinderGenericException, InterruptedException {
		Vector elements = new Vector();

		int i = 0;
		String queryString = ((LocalQueryExpression) query.getQueryElement()).getQueryString();
		for (final String str : FinderGenericTest.getAllElements()) {
			if (str.contains(queryString)) {
				i++;
				// -1 would mean no limit. For an empty query all 100 strings match: i reaches 100
				// and 50 are kept.
				if (query.getQueryMaxCount() == -1L || i <= query.getQueryMaxCount()) {
					elements.add(str);
				}
			}
		}
		// Passes the full match count i alongside the capped list.
		DunesQueryResult result = new DunesQueryResult(elements, i);
		// Sleep throws InterruptedException if the panel interrupts the loading thread, which this
		// method declares.
		Thread.sleep(2000);
		return result;
	}

	/**
	 * Built once and synchronized, so loading threads running at the same time all share one list.
	 */
	public synchronized static Vector<String> getAllElements() {
		if(_allElements == null) {
			_allElements = new Vector<String>();
			for (int i = 0; i< 100; i++) {
				_allElements.add("Element "+i);
			}
		}
		return _allElements;
	}

	@Override
	protected String[] getInformationKeys(Object value) {
		return new String[] {};
	}

	@Override
	protected String[] getInformationValues(Object value) {
		return new String[] {};
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		return object.toString();
	}

	@Override
	protected String[] getColumnsTitle() {
		return new String[] { "name" };
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		return value.toString();
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		// The local filter ignores case, while findElements uses a case-sensitive contains.
		return value.toString().toLowerCase().contains(string.toLowerCase());
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame("test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		FinderGenericTest finder = new FinderGenericTest();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(finder, BorderLayout.CENTER);
		frame.setSize(640, 480);
		frame.setVisible(true);
	}

	@Override
	protected DunesQuery computeQuery(String inputText) {
		return new DunesQuery(new LocalQueryExpression(inputText), 50L);
	}

	private class LocalQueryExpression extends QueryExpression {

		private String q;

		public LocalQueryExpression(String val) {
			super("name", val);
			q = val;
		}

		public String getOperand() {
			return "==";
		}

		public String getQueryString() {
			return q;
		}

	}
}
