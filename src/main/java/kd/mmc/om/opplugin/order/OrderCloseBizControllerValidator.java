/*
 * Blocks audit and unaudit of om_xmftorder bills whose tree entries point at a record in
 * om_mftorder_f7 with a bizstatus other than "A". validate filters by operation key and entity,
 * then checkOrderBizStatus gathers each bill's srcbillentryid values and runs one existence query
 * per bill, adding one error for each bill that fails.
 */
package kd.mmc.om.opplugin.order;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 关联业务关闭及打开规则校验
 */
public class OrderCloseBizControllerValidator extends AbstractValidator {
    @Override
    public void validate() {
        String key = this.getOperateKey();
        // Any other operation key passes without a check; the key is passed on so the error
        // message can name audit or unaudit.
        if ("audit".equals(key) || "unaudit".equals(key)) {
            ExtendedDataEntity[] dataEntity = this.getDataEntities();
            String entityKey = this.getEntityKey();
            if ("om_xmftorder".equals(entityKey)) {
                for (ExtendedDataEntity data : dataEntity) {
                    checkOrderBizStatus(data, key, "treeentryentity", "srcbillentryid");
                }
            }
        }
    }

    private void checkOrderBizStatus(ExtendedDataEntity data, String operate, String entryName, String field) {
        DynamicObject obj = data.getDataEntity();
        // A set, so entries that share the same source id are queried only once.
        Set<Long> entryIdSet = new HashSet<>(8);
        DynamicObjectCollection col = obj.getDynamicObjectCollection(entryName);
        for (DynamicObject entry : col) {
            entryIdSet.add(entry.getLong(field));
        }
        // A bill with no tree entries has nothing to check and passes.
        if (entryIdSet.isEmpty()) {
            return;
        }
        QFilter qf1 = new QFilter("id", "in", entryIdSet);
        QFilter qf2 = new QFilter("bizstatus", "!=", "A");
        if (QueryServiceHelper.exists("om_mftorder_f7", new QFilter[]{qf1, qf2})) {
            if ("audit".equals(operate)) {
                addErrorMessage(data, ResManager.loadKDString("委外工单业务状态不为正常，不允许审核。", "OrderCloseBizControllerValidator_3", "mmc-om-opplugin"));
            } else {
                addErrorMessage(data, ResManager.loadKDString("委外工单业务状态不为正常，不允许反审核。", "OrderCloseBizControllerValidator_4", "mmc-om-opplugin"));
            }
        }
    }
}
