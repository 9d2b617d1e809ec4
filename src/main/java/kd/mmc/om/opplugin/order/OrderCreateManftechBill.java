/*
 * Operation plugin that, after the order's transaction, passes the orders to
 * OrderChangedHelper.updateManftechBill and copies every error it returns into this operation's
 * result. onPreparePropertys loads the header fields and the treeentryentity fields that the
 * helper and OrderCreateManftechValidator read, including units, quantities, limits, routing,
 * track number and lot. The validator is registered to run during the operation's validation step.
 */
package kd.mmc.om.opplugin.order;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.mmc.om.common.order.OrderChangedHelper;
import kd.mmc.om.opplugin.order.validator.OrderCreateManftechValidator;

/**
 *   更新工艺领料单 生产处理
 */
public class OrderCreateManftechBill extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The field list decides which properties the data entities carry into the validator and
        // into afterExecuteOperationTransaction; a field that is used there but not listed here
        // may not be loaded on the entity.
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("treeentryentity.id");
        e.getFieldKeys().add("treeentryentity.supplier");
        e.getFieldKeys().add("transactiontype.isprocedure");
        e.getFieldKeys().add("transactiontype");
        e.getFieldKeys().add("bomid");
        e.getFieldKeys().add("planbegintime");
        e.getFieldKeys().add("planendtime");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("expendbomtime");
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("bomid");
        e.getFieldKeys().add("material");
        e.getFieldKeys().add("batchno");
        e.getFieldKeys().add("auxproperty");
        e.getFieldKeys().add("inwardept");
        e.getFieldKeys().add("warehouse");
        e.getFieldKeys().add("location");
        e.getFieldKeys().add("iscontrolqty");
        e.getFieldKeys().add("producttype");
        e.getFieldKeys().add("biztype");
        e.getFieldKeys().add("billdate");
        //委外工单物料分录
        e.getFieldKeys().add("treeentryentity.auxproperty");
        e.getFieldKeys().add("planbegintime");
        e.getFieldKeys().add("treeentryentity.replaceno");
        e.getFieldKeys().add("treeentryentity.processroute");
        e.getFieldKeys().add("treeentryentity.seq");
        e.getFieldKeys().add("treeentryentity.material");
        e.getFieldKeys().add("treeentryentity.unit");
        e.getFieldKeys().add("treeentryentity.producedept");
        e.getFieldKeys().add("treeentryentity.bomid");
        e.getFieldKeys().add("treeentryentity.qty");
        /**start: 基本单位和辅助单位 begin*/
        e.getFieldKeys().add("treeentryentity.baseunit");
        e.getFieldKeys().add("treeentryentity.baseqty");
        e.getFieldKeys().add("treeentryentity.auxptyunit");
        e.getFieldKeys().add("treeentryentity.auxptyqty");
        /**end: 基本单位和辅助单位 end*/
        e.getFieldKeys().add("treeentryentity.materielmasterid");
        e.getFieldKeys().add("headbillno");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("treeentryentity.planstatus");
        e.getFieldKeys().add("treeentryentity.pickstatus");
        e.getFieldKeys().add("treeentryentity.rcvinhighlimit");
        e.getFieldKeys().add("treeentryentity.rcvinlowlimit");
        e.getFieldKeys().add("treeentryentity.inwarmax");
        e.getFieldKeys().add("treeentryentity.inwarmin");
        e.getFieldKeys().add("treeentryentity.estscrapqty");
        e.getFieldKeys().add("treeentryentity.manuversion");
        e.getFieldKeys().add("treeentryentity.outputoperation");
        e.getFieldKeys().add("treeentryentity.workcenter");
        e.getFieldKeys().add("treeentryentity.configuredcode");
        //跟踪号 批号
        e.getFieldKeys().add("treeentryentity.tracknumber");
        e.getFieldKeys().add("treeentryentity.batchno");
        e.getFieldKeys().add("treeentryentity.lot");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registered so that OrderCreateManftechValidator checks the selected orders before the
        // update runs.
        e.addValidator(new OrderCreateManftechValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 转工艺领料单
        DynamicObject[] dataEntities = e.getDataEntities();
        // Called after the operation's transaction. Errors come back as OperateErrorInfo entries
        // rather than as exceptions, and each one is appended to the inherited operationResult so
        // the caller sees it.
        List<OperateErrorInfo> errorInfos = OrderChangedHelper.updateManftechBill(dataEntities);
        // When the list is empty, the result is left untouched.
        if (!errorInfos.isEmpty()) {
            errorInfos.forEach(operationResult::addErrorInfo);
        }
    }
}
