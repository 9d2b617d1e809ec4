/*
 * Starts a follow-up operation on orders whose transaction type has the isprocedure flag set,
 * after the main operation has run. It keeps only those orders, runs the "createmanftech"
 * operation on om_mftorder for them with this plugin's own operate option, and copies every error
 * or validation message from that call into this operation's result as an Error-level entry.
 * onPreparePropertys loads the flag so the filter can read it.
 */
package kd.mmc.om.opplugin.order.atomop;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
* 功能：按单据类型配置自动创建工序计划。
*/
public class OrderCreateManftechAtomOp extends AbstractOperationServicePlugIn {

    /**
     * Declares the fields to load with each order: ids, tree-entry ids and seqs, and the
     * transaction-type flag that afterExecuteOperationTransaction filters on.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");

        e.getFieldKeys().add("treeentryentity.id");
        e.getFieldKeys().add("treeentryentity.seq");
        e.getFieldKeys().add("transactiontype.isprocedure");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // 单据类型上配置的是否需要创建相应工序计划
        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities)
            .filter(dataEntity -> dataEntity.getBoolean("transactiontype.isprocedure"))
            .toArray(DynamicObject[]::new);
        // If no order in the batch has the flag set, nothing is run.
        if (dynamicObjects.length > 0) {
            // 执行创建相应工序计划
            OperationResult operationResult = OperationServiceHelper.executeOperate("createmanftech",
                "om_mftorder", dynamicObjects, this.operateOption);

            // Messages are copied only when the call fails, and each is added at Error level
            // whatever level it had before.
            if (!operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    String title = iOperateInfo.getTitle();
                    String message = iOperateInfo.getMessage();
                    Object pkValue = iOperateInfo.getPkValue();

                    // 创建操作错误信息并设置属性
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setTitle(title);
                    errorInfo.setMessage(message);
                    errorInfo.setLevel(ErrorLevel.Error);
                    errorInfo.setPkValue(pkValue);

                    // 添加错误信息到服务结果
                    this.operationResult.addErrorInfo(errorInfo);
                }
            }
        }
    }

}
