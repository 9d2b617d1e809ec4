// Stand-in of the host platform's data entity: values by name, read through dotted paths.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object> {

    /**
     * The value at a path such as "transactiontype.outconversionrule.id"; null when a reference on
     * the way is empty.
     */
    public Object get(String path) {
        Object value = this;
        for (String name : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).getOrDefault(name, null);
        }
        return value;
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    /** The rows of an entry; an entry that the bill does not hold yet is added empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null) {
            value = new DynamicObjectCollection();
            int dot = path.lastIndexOf('.');
            (dot < 0 ? this : getDynamicObject(path.substring(0, dot))).put(path.substring(dot + 1), value);
        }
        return (DynamicObjectCollection) value;
    }

    public Object getPkValue() {
        return get("id");
    }
}
