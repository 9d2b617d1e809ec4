/*
 * Reads the cost-accounting start records of several organisations for one code with a single
 * filtered query, and turns each row into a small map of organisation id and status. The caller
 * gets a plain list of new maps, so nothing depends on the data set, which is closed before the
 * method returns.
 */
package kd.mmc.om.business.otherapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 委外调用成本核算服务
 */
public class OmUseMaccBizServiceHelper {

    /**
     * Entity of the cost-accounting start records: one per organisation and code, with a status.
     */
    public static final String COST_ACCOUNT_START = "costaccountstart";

    /**
     * The cost-accounting start records of the organisations for one code, one map per record with
     * the keys "orgId" and "status".
     */
    public static List<Map<String, Object>> cadQueryStartCostAccountInfo(List<Long> orgIds, String code) {
        // Sized for one record per organisation. More or fewer rows only grow the list or leave it
        // part-filled.
        List<Map<String, Object>> dataList = new ArrayList<>(orgIds.size());
        QFilter[] qf = {new QFilter("org", "in", orgIds), new QFilter("code", "=", code)};
        String algoKey = "kd.mmc.om.business.otherapp.OmUseMaccBizServiceHelper.cadQueryStartCostAccountInfo";
        // try-with-resources closes the data set even when reading a row throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, COST_ACCOUNT_START, "org.id,status", qf, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> dataMap = new HashMap<>(4);
                // The id is read as a Long, so callers comparing it with organisation ids should
                // use Long values.
                dataMap.put("orgId", row.getLong("org.id"));
                dataMap.put("status", row.getString("status"));
                dataList.add(dataMap);
            }
        }
        return dataList;
    }
}
