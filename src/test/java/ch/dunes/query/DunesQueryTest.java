/*
 * Checks DunesQuery filtering a list of plain objects: like, equal and in expressions read a named
 * field from each item, and/or nodes combine them. toString renders the query text, and an
 * optional maximum count cuts the returned elements while the total still counts every match.
 * Every expected list follows the order of ITEMS, so results keep input order.
 */
package ch.dunes.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DunesQueryTest {

    /**
     * Item has a getter for name but none for globalState, so queries on globalState must read the
     * field without a getter.
     */
    public static class Item {
        private final String name;
        private final String globalState;

        Item(String name, String globalState) {
            this.name = name;
            this.globalState = globalState;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The last item has a null name: like patterns must skip it without failing, while equal on
     * running still counts it.
     */
    private static final List<Item> ITEMS = Arrays.asList(new Item("Copy file", "running"),
            new Item("copy folder", "failed"), new Item("Delete it's file", "completed"), new Item(null, "running"));

    private static List<String> names(DunesQueryResult result) {
        List<String> names = new ArrayList<String>();
        for (Object each : result.getElements()) {
            names.add(((Item) each).getName());
        }
        return names;
    }

    @Test
    void likeMatchesWildcardsIgnoringCaseAndWholeTextOtherwise() {
        // copy* matches Copy file and copy folder, so case is ignored; plain copy two lines down
        // matches nothing, so a pattern with no star must match the whole text.
        assertEquals(Arrays.asList("Copy file", "copy folder"), names(new DunesQuery(new QueryExpressionLike("name", "copy*")).apply(ITEMS)));
        assertEquals(Arrays.asList("Copy file", "Delete it's file"), names(new DunesQuery(new QueryExpressionLike("name", "*FILE")).apply(ITEMS)));
        assertTrue(new DunesQuery(new QueryExpressionLike("name", "copy")).apply(ITEMS).getElements().isEmpty());
        // The dot is not a wildcard: only the star is.
        assertFalse(new QueryExpressionLike("name", "a.c").matches(new Item("abc", null)), "pattern characters are literal");
    }

    @Test
    void combinationsAndFieldsWithoutGetter() {
        // Only copy folder is both like *copy* and failed; Delete it's file comes in through the
        // in clause, and Copy file is running, so it matches neither branch.
        QueryElement query = new QueryOr(new QueryAnd(new QueryExpressionLike("name", "*copy*"),
                new QueryExpressionEqual("globalState", "failed")), new QueryExpressionIn("globalState", Arrays.asList("completed")));
        assertEquals(Arrays.asList("copy folder", "Delete it's file"), names(new DunesQuery(query).apply(ITEMS)));
        assertEquals("((name like '*copy*' and globalState == 'failed') or globalState in ('completed'))", query.toString());
        // A single quote in the value is doubled when printed.
        assertEquals("name like 'it''s'", new QueryExpressionLike("name", "it's").toString());
    }

    @Test
    void maxCountKeepsTheTotalAndMarksThePartialResult() {
        // Two items are running; with a maximum of 1 only the first is returned, but getTotalCount
        // still reports 2.
        DunesQueryResult result = new DunesQuery(new QueryExpressionEqual("globalState", "running"), 1).apply(ITEMS);
        assertEquals(1, result.getElements().size());
        assertEquals(2, result.getTotalCount());
        assertTrue(result.isPartialResult());
        DunesQueryResult all = new DunesQuery().apply(ITEMS);
        assertEquals(4, all.getTotalCount());
        assertFalse(all.isPartialResult());
        // A total of -1 means the total is unknown, and that alone marks the result partial.
        assertTrue(new DunesQueryResult(all.getElements(), -1).isPartialResult(), "an unknown total is partial");
    }
}
