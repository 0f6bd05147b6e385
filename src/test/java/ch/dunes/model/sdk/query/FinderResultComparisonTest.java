/*
 * Checks that FinderResultComparison evaluates an expression against the properties of one
 * FinderResult, using variables given at construction, and reports a failed evaluation as no
 * match.
 */
package ch.dunes.model.sdk.query;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.sdk.FinderResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class FinderResultComparisonTest {

	@Test
	void expressionFiltersFinderResultsOnTheirProperties() throws Exception {
		FinderResult web = new FinderResult("TEST:Host", "web1");
		web.set("name", "web1");
		web.set("load", 60);
		FinderResult db = new FinderResult("TEST:Host", "db1");
		db.set("name", "db1");

		// The map supplies the variable read as "#prefix". The expression can also use "id", the
		// second constructor argument of the result.
		FinderResultComparison comparison = new FinderResultComparison(Map.of("prefix", "web"), null);
		comparison.setExpression("name.startsWith(#prefix) && id == 'web1'");
		comparison.setThis(web);
		assertTrue(comparison.computeResult());
		comparison.setThis(db);
		// "db1" does not start with "web", so the same expression gives false.
		assertFalse(comparison.computeResult());

		// a property the result lacks makes the expression fail: no match
		comparison.setExpression("load.length() > 0");
		// db1 has no "load" property, so the evaluation fails and computeResult returns false
		// instead of throwing. With web1, which has "load" set, it returns true.
		assertFalse(comparison.computeResult());
		comparison.setThis(web);
		assertTrue(comparison.computeResult());
	}
}
