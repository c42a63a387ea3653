/*
 * Keeps every entity's rows in one static in-memory map that all instances share, not in a
 * database. Loads and queries hand back deep copies, and saves store copies. Query filters are
 * checked against each row flattened into path-to-value maps, one map for each combination of
 * entry rows.
 */
package kd.hr.hbp.business.servicehelper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the host platform's data service of one entity, over one in-memory store that every
 * instance shares: entity name -> rows by id. What is loaded or queried is a copy; a change lasts
 * once it is saved. Dates are stored as timestamps, as a database hands them back.
 */
public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new LinkedHashMap<>();
    private static long lastId;

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The whole store, for the runner.
     */
    public static Map<String, Map<Long, DynamicObject>> store() {
        return STORE;
    }

    public static void clear() {
        STORE.clear();
        lastId = 0L;
    }

    private Map<Long, DynamicObject> rows() {
        return STORE.getOrDefault(entityName, Collections.emptyMap());
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject row = rows().get(((Number) id).longValue());
        return row == null ? null : (DynamicObject) copy(row);
    }

    /**
     * The whole rows that match every filter; a filter on an entry field matches when any entry
     * row does.
     */
    public DynamicObject[] query(String select, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        for (QFilter filter : filters) {
            paths.add(filter.getProperty());
        }
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows().values()) {
            if (flatten(row, paths).stream().anyMatch(flat -> matches(flat, filters))) {
                found.add((DynamicObject) copy(row));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /**
     * One row per combination of entry rows that the selected and filtered paths reach, keyed by
     * the select strings; a reference stands for its id.
     */
    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        for (String field : select.split(",")) {
            fields.add(field.trim());
        }
        List<String> paths = new ArrayList<>(fields);
        for (QFilter filter : filters) {
            paths.add(filter.getProperty());
        }
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows().values()) {
            for (Map<String, Object> flat : flatten(row, paths)) {
                if (matches(flat, filters)) {
                    DynamicObject result = new DynamicObject();
                    fields.forEach(field -> result.set(field, flat.get(field)));
                    found.add(result);
                }
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /**
     * Stores copies of the rows; a row without an id gets a new one.
     */
    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            if (id == 0L) {
                id = ++lastId;
                row.set("id", id);
            }
            lastId = Math.max(lastId, id);
            STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>()).put(id, (DynamicObject) copy(row));
        }
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void delete(Object[] ids) {
        for (Object id : ids) {
            rows().remove(((Number) id).longValue());
        }
    }

    private static List<Map<String, Object>> flatten(DynamicObject node, List<String> paths) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String path : paths) {
            int dot = path.indexOf('.');
            groups.computeIfAbsent(dot < 0 ? path : path.substring(0, dot), head -> new ArrayList<>())
                    .add(dot < 0 ? "" : path.substring(dot + 1));
        }
        List<Map<String, Object>> combinations = Collections.singletonList(new HashMap<>());
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            String head = group.getKey();
            Object value = node == null ? null : node.get(head);
            List<String> deeper = new ArrayList<>(group.getValue());
            boolean leaf = deeper.removeIf(String::isEmpty);
            List<DynamicObject> reached = value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                    ? (DynamicObjectCollection) value
                    : Collections.singletonList(value instanceof DynamicObject ? (DynamicObject) value : null);
            List<Map<String, Object>> options = new ArrayList<>();
            for (DynamicObject next : reached) {
                for (Map<String, Object> below : flatten(next, deeper)) {
                    Map<String, Object> option = new HashMap<>();
                    below.forEach((path, found) -> option.put(head + "." + path, found));
                    if (leaf) {
                        option.put(head, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
                    }
                    options.add(option);
                }
            }
            List<Map<String, Object>> crossed = new ArrayList<>();
            for (Map<String, Object> combination : combinations) {
                for (Map<String, Object> option : options) {
                    Map<String, Object> both = new HashMap<>(combination);
                    both.putAll(option);
                    crossed.add(both);
                }
            }
            combinations = crossed;
        }
        return combinations;
    }

    private static boolean matches(Map<String, Object> flat, QFilter[] filters) {
        for (QFilter filter : filters) {
            Object actual = flat.get(filter.getProperty());
            Object expected = filter.getValue();
            boolean match;
            switch (filter.getCompare()) {
                case "=":
                    match = same(actual, expected);
                    break;
                case "in":
                    match = ((Collection<?>) expected).stream().anyMatch(one -> same(actual, one));
                    break;
                case "not in":
                    match = ((Collection<?>) expected).stream().noneMatch(one -> same(actual, one));
                    break;
                default:
                    // Only the =, in and not in compares are handled here. The platform's filters
                    // accept more kinds of compare, which this stub rejects with an exception.
                    throw new UnsupportedOperationException(filter.getCompare());
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(actual, expected);
    }

    private static Object copy(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add((DynamicObject) copy(row));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = new DynamicObject();
            ((DynamicObject) value).properties().forEach((name, property) -> row.set(name, copy(property)));
            return row;
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }
}
