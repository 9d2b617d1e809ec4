// Stand-in of the host platform's query service, over the in-memory store. Fields are dotted
// paths; when a selected or filtered field lies in an entry, there is one row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !query(entityName, "id", filters).isEmpty();
    }

    /**
     * algoKey and orderBys are ignored, so rows come in store order, unlike the host platform,
     * which sorts by orderBys.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(query(entityName, selectFields, filters).iterator());
    }

    private static List<Row> query(String entityName, String selectFields, QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(field.trim());
        }
        List<QFilter> filterList = filters == null ? Collections.emptyList() : Arrays.asList(filters);
        List<Row> rows = new ArrayList<>();
        for (DynamicObject bill : Store.bills(entityName)) {
            String entryKey = null;
            for (String path : fields) {
                entryKey = entryKeyOf(bill, path, entryKey);
            }
            for (QFilter filter : filterList) {
                entryKey = entryKeyOf(bill, filter.getProperty(), entryKey);
            }
            String prefix = entryKey == null ? null : entryKey + ".";
            List<DynamicObject> entries = entryKey == null ? Collections.singletonList(null) : bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject entry : entries) {
                Function<String, Object> valueOf = path -> prefix != null && path.startsWith(prefix) ? entry.get(path.substring(prefix.length())) : bill.get(path);
                if (filterList.stream().allMatch(filter -> filter.test(valueOf.apply(filter.getProperty())))) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    fields.forEach(path -> values.put(path, valueOf.apply(path)));
                    rows.add(new Row(values));
                }
            }
        }
        return rows;
    }

    private static String entryKeyOf(DynamicObject bill, String path, String found) {
        String first = path.split("\\.")[0];
        return bill.get(first) instanceof DynamicObjectCollection ? first : found;
    }
}
