package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the host platform's data row: properties in insertion order, references as nested
 * rows and entries as {@link DynamicObjectCollection}s.
 */
public class DynamicObject {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * A property named {@code name}; else, for "a.b", the property "b" of the reference "a".
     */
    public Object get(String name) {
        if (properties.containsKey(name)) {
            return properties.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object reference = properties.get(name.substring(0, dot));
        return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /**
     * 0 for null, the long value of a number, the id of a referenced row.
     */
    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return ((Number) value).longValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    /**
     * The live properties, for the stand-in's store and runner.
     */
    public Map<String, Object> properties() {
        return properties;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
