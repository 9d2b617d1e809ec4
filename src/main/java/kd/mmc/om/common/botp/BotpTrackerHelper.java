/*
 * Finds the target bills made from given source entries. It queries the target entity on its
 * srclinks entry rows, matched by source entity, entry key and source entry id, then folds the
 * rows into a map from source entry id to the set of target bill ids. A bill linked twice to the
 * same entry therefore appears once.
 */
package kd.mmc.om.common.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据关联追踪
 */
public class BotpTrackerHelper {

    /**
     * Entry of every bill made from source entries: one row per source entry, with the source
     * entity, entry key, bill id and entry id.
     */
    public static final String SRCLINKS = "srclinks";

    /**
     * For each source entry id, the ids of the target bills made from that entry. Entries with no
     * target bill are absent.
     */
    public static Map<Object, Set<Object>> trackDown(String srcEntity, String srcEntryKey, String targetEntity, Long[] srcEntryIds) {
        Map<Object, Set<Object>> entryId_tBillIdMap = new HashMap<>(16);
        QFilter[] qf = {new QFilter(SRCLINKS + ".srcentity", "=", srcEntity),
            new QFilter(SRCLINKS + ".srcentrykey", "=", srcEntryKey),
            new QFilter(SRCLINKS + ".srcentryid", "in", srcEntryIds)};
        String algoKey = "kd.mmc.om.common.botp.BotpTrackerHelper.trackDown";
        // Selecting the bill id with the link's entry id gives one row per matching link, not one
        // per bill.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, targetEntity, "id," + SRCLINKS + ".srcentryid", qf, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Keys come from getLong, so they are Long and callers must look them up with Long
                // entry ids. The set keeps each bill once per entry.
                entryId_tBillIdMap.computeIfAbsent(row.getLong(SRCLINKS + ".srcentryid"), k -> new HashSet<>(6)).add(row.getLong("id"));
            }
        }
        return entryId_tBillIdMap;
    }
}
