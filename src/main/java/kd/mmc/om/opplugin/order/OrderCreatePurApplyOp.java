/*
 * Pushes each order down to the target bill named by its transaction type's conversion rule and
 * saves the generated bills, all inside endOperationTransaction. Orders are grouped by rule id.
 * For each group, push converts the orders row by row, and then one save call persists every
 * generated bill of that group. The rows to convert come from the operateOption variable, narrowed
 * to entries whose producttype is "C" and widened by their child rows linked through pid. Push and
 * save failures become FatalError entries on the operation result rather than being thrown.
 */
package kd.mmc.om.opplugin.order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.opplugin.order.validator.OrderCreatePurApplyValidator;

/**
 *   委外工单按转换规则自动下推并保存目标单据
 */
public class OrderCreatePurApplyOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("transactiontype");
        e.getFieldKeys().add("bomid");
        e.getFieldKeys().add("planbegintime");
        e.getFieldKeys().add("planendtime");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("expendbomtime");
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("billstatus");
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
        e.getFieldKeys().add("treeentryentity.pid");
        e.getFieldKeys().add("headbillno");
        e.getFieldKeys().add("treeentryentity.materielmasterid");
        //采购协同状态、车间物流协同状态
        e.getFieldKeys().add("asyncstatuspom");
        e.getFieldKeys().add("asyncstatussfc");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new OrderCreatePurApplyValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Groups the orders by their transaction type's conversion rule id, so each rule is loaded
        // and its target saved once. Collectors.groupingBy rejects a null key, so every order
        // needs a rule on its transaction type.
        Map<String, List<DynamicObject>> dataEntitiesMap = Arrays.stream(dataEntities).collect(Collectors.groupingBy(dataEntity -> dataEntity.getString("transactiontype.outconversionrule.id")));
        for (Map.Entry<String, List<DynamicObject>> entryMap : dataEntitiesMap.entrySet()) {
            // 推单
            String  ruleId = entryMap.getKey();
            // 读取单据转单规则
            ConvertRuleElement convertRuleElement = ConvertMetaServiceHelper.loadRule(ruleId);
            // The rule fixes the target entity; the target's display name is used only in error
            // messages.
            String targetEntityNumber = convertRuleElement.getTargetEntityNumber();

            // 获取单据显示名称作为错误提示信息
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(targetEntityNumber);
            String alias = dataEntityType.getDisplayName().getLocaleValue();

            // 转换目标单据数据包
            List<DynamicObject> dataEntityLs = entryMap.getValue();
            // push returns the target objects built for all orders in this group, including
            // objects from orders in which some rows failed to convert.
            List<DynamicObject> pushObjs = push(ruleId, dataEntityLs, targetEntityNumber, alias);

            // 保存目标单据
            if (!pushObjs.isEmpty()) {
                // One save covers the whole group. The local result hides the inherited
                // operationResult field, which is why the code below uses an explicit this. when
                // it records errors.
                OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                        targetEntityNumber, pushObjs.toArray(new DynamicObject[0]), null);
                if (!operationResult.isSuccess()) {
                    List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                    for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                        // 获取生成这条错误信息的单据名称
                        String title = iOperateInfo.getTitle();
                        String message = iOperateInfo.getMessage();
                        Object pkValue = iOperateInfo.getPkValue();
                        // Each save error is re-raised as a FatalError keyed by the failing target
                        // bill's primary key, with its message prefixed by the bill title and the
                        // target's display name.
                        OperateErrorInfo errorInfo = new OperateErrorInfo("saveError", ErrorLevel.FatalError, pkValue);
                        String mgs = String.format(ResManager.loadKDString("自动[%1$s]%2$s失败:%3$s",
                                "OrderCreatePurApplyOp_0", "mmc-om-opplugin"), title, alias, message);
                        errorInfo.setMessage(mgs);
                        this.operationResult.addErrorInfo(errorInfo);
                    }
                }
            }
        }
    }


    /**
     * For each order, builds the list of selected entry rows, calls ConvertServiceHelper.push with
     * the given rule, records per-row push failures on operationResult and appends the generated
     * target objects to the returned list. The source entity is fixed to om_mftorder.
     */
    private List<DynamicObject> push(String ruleId, List<DynamicObject> dataEntityLs, String targetEntityNumber, String alias) {
        List<DynamicObject> returnDyObjLs = new ArrayList<>(6);
        String sourceEntity = "om_mftorder";
        // 单据列表,已选择的分录
        String operateOptionStr =getOption().getVariableValue("operateOption");
        // The operateOption string is read once and then parsed for each order by bill number; it
        // must be present, because getBillSelectRowInfo splits it directly.
        for (DynamicObject dataObj : dataEntityLs) {
            // 当前单据已选择的分录id
            List<String> selectEntryIDs = getBillSelectRowInfo(operateOptionStr, dataObj.getString("billno"));
            // 单据内主行id，行id
            DynamicObjectCollection entryColl = dataObj.getDynamicObjectCollection("treeentryentity");
            // Maps a parent entry id to the ids of the entries whose pid points at it.
            Map<String, List<String>> mainEntryId_lfEntryIdsMap = new HashMap<>(6);
            List<String> selectMainEntryIDs = new ArrayList<>(6);
            for (DynamicObject entry : entryColl) {
                // 物料行
                String producttype = entry.getString("producttype");
                String entryIdString = entry.getString("id");
                String pid = entry.getString("pid");
                // Entries with an empty pid are top-level rows and are never added as children.
                if (StringUtils.isNotEmpty(pid)) {
                    List<String> pidLs = mainEntryId_lfEntryIdsMap.get(pid);
                    if (pidLs != null) {
                        pidLs.add(entryIdString);
                    } else {
                        pidLs = new ArrayList<>(6);
                        pidLs.add(entryIdString);
                        mainEntryId_lfEntryIdsMap.put(pid, pidLs);
                    }
                }
                // 勾选生成采购申请时，为C类型物料
                if (selectEntryIDs.contains(entryIdString) && "C".equals(producttype)) {
                    // Only selected rows whose producttype is "C" become push roots; a selected
                    // row of any other type is dropped unless it is a child of such a root.
                    selectMainEntryIDs.add(entryIdString);
                }
            }

            Object pkValue = dataObj.getPkValue();
            //构建获取选择记录
            List<String> newSelectEntryIDs = new ArrayList<>(6);
            // Each root is followed by all its children, whether or not they were selected.
            // Example: entries 10 (C, selected), 11 and 12 (pid 10) and 20 (selected, not C) give
            // [10, 11, 12].
            for (String selectMainEntryID : selectMainEntryIDs) {
                newSelectEntryIDs.add(selectMainEntryID);
                List<String> lfEntryIDs = mainEntryId_lfEntryIdsMap.get(selectMainEntryID);
                if (lfEntryIDs != null && lfEntryIDs.size() > 0) {
                    newSelectEntryIDs.addAll(lfEntryIDs);
                }
            }

            List<ListSelectedRow> selectedRows = new ArrayList<>(16);
            for (String entryId : newSelectEntryIDs) {
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(pkValue);
                row.setEntryEntityKey("treeentryentity");
                // Entry ids arrive as strings and must parse as long values; otherwise
                // Long.valueOf throws NumberFormatException.
                row.setEntryPrimaryKeyValue(Long.valueOf(entryId));
                selectedRows.add(row);
            }

            //执行下推
            PushArgs args = new PushArgs();
            args.setSourceEntityNumber(sourceEntity);
            args.setTargetEntityNumber(targetEntityNumber);
            args.setRuleId(ruleId);
            args.setSelectedRows(selectedRows);
            // An order with no qualifying rows still goes through push, with an empty selection.
            ConvertOperationResult result = ConvertServiceHelper.push(args);
            // 下推失败
            List<SourceBillReport> billReports = result.getBillReports();
            for (SourceBillReport billReport : billReports) {
                int failRowCount = billReport.getFailRowCount();
                List<SourceRowReport> linkEntityRowReports = billReport.getLinkEntityRowReports();
                // Only bills with at least one failed row report errors. For those bills, every
                // linked row report becomes a FatalError keyed by the source bill id and naming
                // the bill number and entry seq.
                if (failRowCount <= 0) {
                    continue;
                }
                String billNo = billReport.getBillNo();
                Object billId = billReport.getBillId();
                for (SourceRowReport linkEntityRowReport : linkEntityRowReports) {
                    String failMessage = linkEntityRowReport.getFailMessage();
                    int entrySeq = linkEntityRowReport.getEntrySeq();
                    OperateErrorInfo errorInfo = new OperateErrorInfo("pushError", ErrorLevel.FatalError, billId);
                    String mgs = String.format(ResManager.loadKDString("委外工单[%1$s]第[%2$s]分录自动下推【%3$s】失败: %4$s",
                            "OrderCreatePurApplyOp_1", "mmc-om-opplugin"), billNo, entrySeq, alias, failMessage);
                    errorInfo.setMessage(mgs);
                    operationResult.addErrorInfo(errorInfo);
                }
            }
            // 加载目标单据属性 【生成DynamicObject】
            IRefrencedataProvider refDataProvider = BusinessDataServiceHelper::loadRefence;
            MainEntityType mainType = MetadataServiceHelper.getDataEntityType(targetEntityNumber);
            // Target objects are loaded with BusinessDataServiceHelper.loadRefence as the
            // reference data provider, so their referenced data is resolved when they are built.
            returnDyObjLs.addAll(result.loadTargetDataObjects(refDataProvider , mainType));
        }

        return returnDyObjLs;
    }

    private List<String> getBillSelectRowInfo(String selectRowStr, String billno) {
        List<String> resultList = new ArrayList<>();
        String[] rowstr = selectRowStr.split("@@@");
        for (String row : rowstr) {
            String[] billstr = row.split(",");
            if (billstr.length == 2 && billno.equals(billstr[0])) {
                resultList.add(billstr[1]);
            }
        }
        return resultList;
    }
}
