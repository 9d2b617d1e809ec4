// Stand-in of the host platform's push: one target bill per source bill, one target entry row per
// selected source row with that row's fields. Each target bill records in its "srclinks" entry the
// source entity, entry key, bill id and entry id of each row it was made from.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertRuleElement rule = ConvertMetaServiceHelper.loadRule(args.getRuleId());
        String requiredField = rule.getRequiredField();
        Map<Object, SourceBillReport> reports = new LinkedHashMap<>();
        Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            Object billId = row.getPrimaryKeyValue();
            DynamicObject source = Store.find(args.getSourceEntityNumber(), billId);
            SourceBillReport report = reports.computeIfAbsent(billId, id -> new SourceBillReport(source.getString("billno"), id));
            QFilter byId = new QFilter("id", "=", row.getEntryPrimaryKeyValue());
            String entryKey = row.getEntryEntityKey();
            for (DynamicObject entry : source.getDynamicObjectCollection(entryKey)) {
                if (!byId.test(entry.getPkValue())) {
                    continue;
                }
                if (requiredField != null && !StringUtils.isNotEmpty(entry.getString(requiredField))) {
                    report.getLinkEntityRowReports().add(new SourceRowReport((int) entry.getLong("seq"), requiredField + " is empty"));
                    continue;
                }
                DynamicObject target = targets.computeIfAbsent(billId, id -> new DynamicObject());
                DynamicObject targetRow = new DynamicObject();
                // Copies every field of the source row, unlike the host platform, which fills the
                // target only through the rule's field mappings.
                targetRow.putAll(entry);
                targetRow.remove("id");
                target.getDynamicObjectCollection(entryKey).add(targetRow);
                DynamicObject link = new DynamicObject();
                link.set("srcentity", args.getSourceEntityNumber());
                link.set("srcentrykey", entryKey);
                link.set("srcbillid", billId);
                link.set("srcentryid", entry.getPkValue());
                target.getDynamicObjectCollection("srclinks").add(link);
            }
        }
        ConvertOperationResult result = new ConvertOperationResult();
        result.getBillReports().addAll(reports.values());
        result.getTargets().addAll(targets.values());
        return result;
    }
}
