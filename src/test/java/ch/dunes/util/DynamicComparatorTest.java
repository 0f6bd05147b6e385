/*
 * Checks that DynamicComparator orders objects by the value an expression string gives on each
 * one, with a null value sorted ahead of the non-null ones.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DynamicComparatorTest {

    public static class Item {
        private final String name;

        public Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Test
    void sortsOnTheExpressionValueWithNullsFirst() {
        List<Item> items = new ArrayList<Item>(Arrays.asList(new Item("b"), new Item(null), new Item("a")));
        Collections.sort(items, new DynamicComparator("getName()"));
        // Item defines no equals, so the order is checked on the getName() results rather than on
        // the Item objects.
        assertEquals(Arrays.asList(null, "a", "b"), Arrays.asList(items.get(0).getName(), items.get(1).getName(),
                items.get(2).getName()));
    }
}
