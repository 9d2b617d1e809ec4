// Part of the stand-in of the host platform: the bills of every entity, in memory, read from a JSON
// data file and written back to it; and the operation bindings that name each operation's plug-ins.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Properties BINDINGS = new Properties();
    private static DynamicObject root = new DynamicObject();
    private static long lastId;

    private Store() {
    }

    /** Reads the store from JSON text: an object becomes a DynamicObject, an array a DynamicObjectCollection. */
    public static void read(String json) {
        root = (DynamicObject) toData(JSON.parseObject(json, Feature.OrderedField));
        lastId = maxId(root);
    }

    public static void load(Path file) throws IOException {
        read(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static void write(Path file) throws IOException {
        String json = JSON.toJSONString(root, SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect);
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    public static DynamicObject root() {
        return root;
    }

    public static DynamicObjectCollection bills(String entityName) {
        return root.getDynamicObjectCollection(entityName);
    }

    public static DynamicObject find(String entityName, Object pk) {
        QFilter byId = new QFilter("id", "=", pk);
        return bills(entityName).stream().filter(bill -> byId.test(bill.getPkValue())).findFirst().orElse(null);
    }

    /** Stores a bill, giving an id to it and to every entry row that has none. */
    public static void save(String entityName, DynamicObject bill) {
        giveIds(bill);
        DynamicObject stored = find(entityName, bill.getPkValue());
        if (stored != bill) {
            bills(entityName).remove(stored);
            bills(entityName).add(bill);
        }
    }

    /** The plug-in class names bound to an operation ("entity.operation"), from every bindings file on the class path. */
    public static synchronized Properties bindings() {
        if (BINDINGS.isEmpty()) {
            try {
                for (URL url : Collections.list(Store.class.getClassLoader().getResources("operation-bindings.properties"))) {
                    try (InputStream in = url.openStream()) {
                        BINDINGS.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return BINDINGS;
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", ++lastId);
        }
        for (Object value : obj.values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Store::giveIds);
            }
        }
    }

    private static long maxId(Object value) {
        long max = 0L;
        if (value instanceof DynamicObject) {
            Object id = ((DynamicObject) value).getPkValue();
            max = id instanceof Long ? (Long) id : 0L;
            value = ((DynamicObject) value).values();
        }
        if (value instanceof Iterable) {
            for (Object child : (Iterable<?>) value) {
                max = Math.max(max, maxId(child));
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    private static Object toData(Object json) {
        if (json instanceof Map) {
            DynamicObject obj = new DynamicObject();
            ((Map<String, Object>) json).forEach((name, value) -> obj.put(name, toData(value)));
            return obj;
        }
        if (json instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<Object>) json).forEach(row -> rows.add((DynamicObject) toData(row)));
            return rows;
        }
        if (json instanceof Number && !(json instanceof BigDecimal)) {
            return ((Number) json).longValue();
        }
        return json;
    }
}
