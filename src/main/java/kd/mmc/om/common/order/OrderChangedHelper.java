/*
 * Keeps outsourced operation plans in step with production orders. For every order entry that has
 * a process route, it looks up the plans already linked to that entry through
 * BotpTrackerHelper.trackDown, then either updates them or builds a new linked one, and saves them
 * all in one save operation. The srclinks row written by newManftech is exactly what trackDown
 * matches, so a second run updates the existing plans instead of adding new ones.
 * setManftechValues overwrites header, product and operation data on both new and loaded plans,
 * and any save problems come back as error-level infos.
 */
package kd.mmc.om.common.order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.common.botp.BotpTrackerHelper;

/**
 * 委外工单变更后同步工序计划
 */
public class OrderChangedHelper {

    /**
     * These keys must stay equal to the values written into the link row in newManftech, or
     * trackDown will no longer find the plans.
     */
    public static final String OM_MFTORDER = "om_mftorder";
    public static final String OM_MFTTECHNICS = "om_mfttechnics";
    public static final String TREEENTRYENTITY = "treeentryentity";
    public static final String OPRENTRYENTITY = "oprentryentity";

    /**
     * Every order entry with a process route gets its operation plan: a new one, or the ones
     * already made from that entry, updated. All plans are saved by one save, and each of its
     * errors is returned; the list is empty when all are saved.
     */
    public static List<OperateErrorInfo> updateManftechBill(DynamicObject[] orders) {
        List<OperateErrorInfo> errorInfos = new ArrayList<>(6);
        List<Long> entryIds = new ArrayList<>(16);
        // The first pass only gathers the ids of routed entries, so that one link query covers all
        // orders.
        for (DynamicObject order : orders) {
            for (DynamicObject entry : order.getDynamicObjectCollection(TREEENTRYENTITY)) {
                if (entry.getDynamicObject("processroute") != null) {
                    entryIds.add(entry.getLong("id"));
                }
            }
        }
        // When no entry is routed, nothing is queried or saved, and the empty error list is
        // returned.
        if (entryIds.isEmpty()) {
            return errorInfos;
        }

        Map<Object, Set<Object>> entryId_techIdMap = BotpTrackerHelper.trackDown(OM_MFTORDER, TREEENTRYENTITY,
            OM_MFTTECHNICS, entryIds.toArray(new Long[0]));
        List<DynamicObject> techs = new ArrayList<>(entryIds.size());
        // The second pass walks the same orders and skips the same unrouted entries as the first,
        // so every entry id sent to trackDown is handled here.
        for (DynamicObject order : orders) {
            for (DynamicObject entry : order.getDynamicObjectCollection(TREEENTRYENTITY)) {
                if (entry.getDynamicObject("processroute") == null) {
                    continue;
                }
                // entry.getLong returns a long, which is boxed to Long and so matches the Long
                // keys of the trackDown map.
                Set<Object> techIds = entryId_techIdMap.get(entry.getLong("id"));
                // An entry with no plan gets a new one. An entry with several linked plans has
                // each of them loaded and overwritten with the same values.
                if (techIds == null) {
                    techs.add(setManftechValues(newManftech(order, entry), order, entry));
                } else {
                    for (Object techId : techIds) {
                        // Each linked plan is loaded on its own, one load per plan id.
                        techs.add(setManftechValues(BusinessDataServiceHelper.loadSingle(techId, OM_MFTTECHNICS), order, entry));
                    }
                }
            }
        }

        // 保存工序计划
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", OM_MFTTECHNICS,
            techs.toArray(new DynamicObject[0]), OperateOption.create());
        // Errors and validation messages are both copied at Error level, keeping the title,
        // message and pk. Callers can tell which plan failed, but not which order it came from.
        for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setTitle(iOperateInfo.getTitle());
            errorInfo.setMessage(iOperateInfo.getMessage());
            errorInfo.setLevel(ErrorLevel.Error);
            errorInfo.setPkValue(iOperateInfo.getPkValue());
            errorInfos.add(errorInfo);
        }
        return errorInfos;
    }

    /**
     * A new plan of an order entry: numbered after the order and entry, not yet audited, and
     * linked to the entry so that trackDown finds it.
     */
    private static DynamicObject newManftech(DynamicObject order, DynamicObject entry) {
        DynamicObject tech = BusinessDataServiceHelper.newDynamicObject(OM_MFTTECHNICS);
        // The bill number is the order number plus the entry seq. For example, order MO-001 with
        // seq 1 gives MO-001-1, the number the close check later reports.
        tech.set("billno", order.getString("billno") + "-" + entry.getLong("seq"));
        // Status A leaves the plan unaudited, and the close check treats every status other than C
        // as blocking.
        tech.set("billstatus", "A");
        // The link row carries the source entity, entry key and entry id that trackDown filters
        // on, plus the order's pk.
        DynamicObject link = new DynamicObject();
        link.set("srcentity", OM_MFTORDER);
        link.set("srcentrykey", TREEENTRYENTITY);
        link.set("srcbillid", order.getPkValue());
        link.set("srcentryid", entry.getPkValue());
        tech.getDynamicObjectCollection(BotpTrackerHelper.SRCLINKS).add(link);
        return tech;
    }

    /**
     * Copies the order header and entry values into the plan, and makes its operation rows anew
     * from the rows of the entry's process route.
     */
    private static DynamicObject setManftechValues(DynamicObject tech, DynamicObject order, DynamicObject entry) {
        // These fields are overwritten on every run. A change made on the order, such as a new
        // qty, reaches the plan, and edits made directly on the plan to these fields are lost.
        for (String key : new String[]{"org", "planbegintime", "planendtime"}) {
            tech.set(key, order.get(key));
        }
        for (String key : new String[]{"material", "unit", "qty", "bomid", "processroute", "workcenter", "supplier"}) {
            tech.set(key, entry.get(key));
        }
        // mftentryseq records the entry's id, the order number and the entry seq, tying the plan
        // back to its order row.
        DynamicObject mftEntrySeq = new DynamicObject();
        mftEntrySeq.set("id", entry.getPkValue());
        mftEntrySeq.set("headbillno", order.getString("billno"));
        mftEntrySeq.set("entryseq", entry.getLong("seq"));
        tech.set("mftentryseq", mftEntrySeq);

        DynamicObjectCollection oprEntrys = tech.getDynamicObjectCollection(OPRENTRYENTITY);
        // Clearing first makes the operation rows a fresh copy of the route on every run, instead
        // of adding to the rows of an earlier run.
        oprEntrys.clear();
        for (DynamicObject routeEntry : entry.getDynamicObjectCollection("processroute." + OPRENTRYENTITY)) {
            DynamicObject oprEntry = new DynamicObject();
            oprEntry.putAll(routeEntry);
            // Dropping the route row's id keeps the plan's row from carrying the identity of the
            // route row it was copied from.
            oprEntry.remove("id");
            oprEntrys.add(oprEntry);
        }
        return tech;
    }
}
