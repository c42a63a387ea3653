package kd.bos.orm.query;

/**
 * Stand-in of the host platform's query filter: a property path, an operator ("=", "in",
 * "not in") and a value. The store applies it.
 */
public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCompare() {
        return compare;
    }

    public Object getValue() {
        return value;
    }
}
