/*
 * Finds, for order entries that are about to be closed, the operation plans made from them that
 * are still unaudited, so the close can be refused with one message per plan. It follows the
 * source links with BotpTrackerHelper.trackDown, then reads only those linked plans whose
 * billstatus is not C, and maps each of them back to its entry with a formatted message.
 */
package kd.mmc.om.common.order.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.om.common.botp.BotpTrackerHelper;

/**
 * 委外工单关闭检查
 */
public class OmOrderCloseUtils {

    public static final String OM_MFTORDER = "om_mftorder";
    public static final String OM_MFTTECHNICS = "om_mfttechnics";
    public static final String TREEENTRYENTITY = "treeentryentity";

    /**
     * For each order entry, one message for each of its operation plans that is not audited yet
     * (billstatus other than C). Entries without such a plan are absent.
     */
    public static Map<Long, List<String>> checkPushInfoAndClose(Set<Long> orderEntryIds, boolean isClose) {
        Map<Long, List<String>> infoMap = new HashMap<>(16);
        // With empty input the method returns at once, before any query is run.
        if (orderEntryIds.isEmpty()) {
            return infoMap;
        }
        Map<Object, Set<Object>> entryId_techIdMap = BotpTrackerHelper.trackDown(OM_MFTORDER, TREEENTRYENTITY,
            OM_MFTTECHNICS, orderEntryIds.toArray(new Long[0]));
        Set<Object> techIds = new HashSet<>(16);
        // All linked plan ids go into one set, so their status is read by a single query.
        entryId_techIdMap.values().forEach(techIds::addAll);
        // With no linked plan there is nothing that can block the close.
        if (techIds.isEmpty()) {
            return infoMap;
        }

        Map<Object, String> techId_billNoMap = new HashMap<>(16);
        QFilter[] qf = {new QFilter("id", "in", techIds), new QFilter("billstatus", "!=", "C")};
        String algoKey = "kd.mmc.om.common.order.utils.OmOrderCloseUtils.checkPushInfoAndClose";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, OM_MFTTECHNICS, "id,billno", qf, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                techId_billNoMap.put(row.getLong("id"), row.getString("billno"));
            }
        }
        // %s takes the plan's bill number, so plan MO-001-1 yields a message naming [MO-001-1].
        String msg = ResManager.loadKDString("存在未审核的工序计划[%s]，不允许关闭", "OmOrderCloseUtils_0", "mmc-om-opplugin");
        for (Map.Entry<Object, Set<Object>> entryId_techIds : entryId_techIdMap.entrySet()) {
            for (Object techId : entryId_techIds.getValue()) {
                // Only plans returned by the status query give a message, since audited ones were
                // filtered out there. A plan linked to two entries is reported under both.
                if (techId_billNoMap.containsKey(techId)) {
                    // The cast holds because the trackDown keys come from Row.getLong.
                    infoMap.computeIfAbsent((Long) entryId_techIds.getKey(), k -> new ArrayList<>(4))
                        .add(String.format(msg, techId_billNoMap.get(techId)));
                }
            }
        }
        return infoMap;
    }
}
