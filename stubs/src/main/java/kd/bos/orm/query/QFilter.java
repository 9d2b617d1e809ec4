// Stand-in of the host platform's query filter: "=", "!=" and "in" on one property. Numbers compare
// by value and a reference by its id.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Whether a value of the property passes this filter. */
    public boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> same(actual, v));
            // Only =, != and in exist here; the host platform's QFilter also takes comparisons
            // such as > and like instead of throwing.
            default:
                throw new IllegalArgumentException("unsupported comparison: " + cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        Object a = actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual;
        if (a instanceof Number && expected instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(a, expected);
    }
}
