/*
 * Runs the unconfirm operation on the process plans linked to the order entries the user selected,
 * at the end of the operation transaction. It keeps selected entries (from the "operateOption"
 * variable, per bill number) only on orders whose transaction type has isreleasetechnis set. It
 * tracks them through BOTP to om_mfttechnics bills and reads each plan's operation-entry ids and
 * source order number and entry seq. Then it runs donothing_unconfirm on those plans with the
 * entry ids in a new option. Each failure message is reworded with the source order number and
 * entry seq and added to this operation's result at Error level.
 */
package kd.mmc.om.opplugin.order.atomop;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.common.botp.BotpTrackerHelper;
import kd.mmc.om.common.utils.OMBillUtil;

/**
* 功能：将委外工单所选分录对应的工序计划自动反执行至确认。
*/
public class OrderUnTransmitManftechAtomOp extends AbstractOperationServicePlugIn {

    /**
     * Operation key run on the tracked process plans to take them back to the confirmed state.
     */
    public static final String DONOTHING_UNCONFIRM = "donothing_unconfirm";
    public static final String OM_MFTTECHNICS = "om_mfttechnics";
    public static final String TREEENTRYENTITY = "treeentryentity";
    public static final String OM_MFTORDER = "om_mftorder";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");

        e.getFieldKeys().add("treeentryentity.id");
        e.getFieldKeys().add("treeentryentity.seq");
        // Loads the transaction-type flag that decides whether an order's selected entries are
        // taken into account.
        e.getFieldKeys().add("transactiontype.isreleasetechnis");
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Long> entryIdSet = new HashSet<>(6);

        // The caller's selected-row text; getBillSelectRowInfo returns, for one bill number, the
        // ids of the rows selected on it as strings.
        String operateOptionStr = this.getOption().getVariableValue("operateOption");
        for (DynamicObject dataEntity : dataEntities) {
            List<String> selectEntryIDs = OMBillUtil.getBillSelectRowInfo(operateOptionStr, dataEntity.getString("billno"));
            // 单据类型上配置的是否需要下达工序计划
            boolean isReleaseTechnis = dataEntity.getBoolean("transactiontype.isreleasetechnis");
            if (isReleaseTechnis) {
                DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection(TREEENTRYENTITY);
                for (DynamicObject entry : entrys) {
                    // Matches on the string form of the entry id. The Long form is stored in a
                    // set, so repeated entries collapse.
                    if (selectEntryIDs.contains(entry.getString("id"))){
                        entryIdSet.add(entry.getLong("id"));
                    }
                }
            }
        }

        // Nothing is tracked or run when no selected entry belongs to a flagged order.
        if (!entryIdSet.isEmpty()) {
            // 向下追踪查询委外工序计划
            Map<Object, Set<Object>> entryId_tBillIdMap = BotpTrackerHelper.trackDown(OM_MFTORDER, TREEENTRYENTITY,
                OM_MFTTECHNICS, entryIdSet.toArray(new Long[0]));

            Set<Object> techIds = new HashSet<>(6);
            // Joins the plan ids found for every entry into one set, so a plan shared by several
            // entries is run once.
            for (Map.Entry<Object, Set<Object>> entryId_tBillIds : entryId_tBillIdMap.entrySet()) {
                Set<Object> tBillIds = entryId_tBillIds.getValue();
                techIds.addAll(tBillIds);
            }

            QFilter[] qf = {new QFilter("id", "in", techIds)};

            String algoKey = "kd.mmc.om.opplugin.order.atomop.OrderTransmitManftechAtomOp.endOperationTransaction";
            // Each row is one operation entry of a plan. The plan id repeats across its rows, so
            // the map keeps one text per plan while the list gains one id per row.
            String sels = "id,oprentryentity.id,oprentryentity.seq,mftentryseq.headbillno,mftentryseq.entryseq";
            List<Long> opEntryIdLs = new ArrayList<>(6);
            Map<Object, String> opId_mftOrderNoSeq = new HashMap<>(6);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, OM_MFTTECHNICS, sels, qf, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    Long opEntryId = next.getLong("oprentryentity.id");
                    opEntryIdLs.add(opEntryId);

                    Long opId = next.getLong("id");

                    String mftOrderBillNo = next.getString("mftentryseq.headbillno"); // 委外原始工单单号
                    String mftOrderEntrySeq = next.getString("mftentryseq.entryseq"); // 委外原始工单分录序号

                    // Saved as "billno@seq", for example "MO005@1", and later split on "@" to
                    // rebuild the order number and entry seq.
                    opId_mftOrderNoSeq.put(opId, mftOrderBillNo+"@"+mftOrderEntrySeq);
                }
            }

            // A new option, so only these three variables reach the nested operation, not this
            // operation's own ones.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("orderBillType",OM_MFTORDER);
            operateOption.setVariableValue("stockBillType","om_mftstock");
            // 传入工序计划分录ID
            operateOption.setVariableValue("operateOption", JSON.toJSONString(opEntryIdLs));

            // 执行反执行至确认委外工序计划
            OperationResult operationResult =  OperationServiceHelper.executeOperate(DONOTHING_UNCONFIRM, OM_MFTTECHNICS, techIds.toArray(),operateOption);

            if (!operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    String title = iOperateInfo.getTitle();
                    String message = iOperateInfo.getMessage();
                    Object pkValue = iOperateInfo.getPkValue();

                    // The message's pkValue is looked up among the plan ids queried above. When it
                    // is missing, the order number and seq stay empty strings.
                    String no_seq = opId_mftOrderNoSeq.get(pkValue);
                    String no = "";
                    String seq = "";
                    if(StringUtils.isNotEmpty(no_seq)){
                        String[] noSeq = no_seq.split("@");
                        no = noSeq[0];
                        seq = noSeq[1];
                    }

                    // 创建操作错误信息并设置属性
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setTitle(title);
                    // Fills in order number, entry seq and the nested message, in that order.
                    String mgs = String.format(ResManager.loadKDString("自动反执行至确认工序计划失败:委外工单[%1$s]第[%2$s]分录对应的工序计划:%3$s", "OrderUnTransmitManftechAtomOp_0", "mmc-om-opplugin"),no,seq,message);
                    errorInfo.setMessage(mgs);
                    errorInfo.setLevel(ErrorLevel.Error);
                    errorInfo.setPkValue(pkValue);

                    // 添加错误信息到服务结果
                    this.operationResult.addErrorInfo(errorInfo);
                }
            }
        }
    }
}
