/*
 * Drives the order operations end to end on the Store. Each test loads the example data, runs an
 * operation by entity and key through OperationServiceHelper, and then checks the returned
 * messages, the bills the operation produced and the bills it changed. Tests edit the loaded bills
 * directly to switch a rule off or on and then run again, so every case relies on a fresh load.
 * RefusePlugIn is bound to an operation through Store.bindings to force a failure, and those
 * bindings are dropped after each test.
 */
package kd.mmc.om.opplugin.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.Store;

/**
 * Each job runs as the host runs it: an operation with the bindings of src/main/resources, on the
 * example data file loaded into the store.
 */
class OrderOperationsTest {

    /** Bound to an operation inside a test: refuses every bill and keeps the run's selection. */
    public static class RefusePlugIn extends AbstractOperationServicePlugIn {
        /**
         * The field is static so a test can read it after the run. It holds the value from the
         * last operation that ran the plug-in.
         */
        static String selection;

        @Override
        public void onAddValidators(AddValidatorsEventArgs e) {
            // The selection is read from the same operateOption variable that run() sets. In the
            // transmit test it holds the plan's operation row ids.
            selection = getOption().getVariableValue("operateOption");
            e.addValidator(new AbstractValidator() {
                @Override
                public void validate() {
                    // Every bill gets an error, so the bound operation fails for all of them.
                    Arrays.stream(getDataEntities()).forEach(data -> addErrorMessage(data, "refused"));
                }
            });
        }
    }

    @BeforeEach
    void loadExample() throws Exception {
        // Loading before each test gives every case the example data again, after the edits
        // earlier tests made.
        Store.load(Paths.get("example/data.json"));
    }

    @AfterEach
    void reloadBindings() {
        // Dropping the bindings stops a RefusePlugIn bound by one test from refusing operations in
        // the next.
        Store.bindings().clear();
    }

    private static OperationResult run(String entity, String key, String selection, Object... pks) {
        OperateOption option = OperateOption.create();
        // A null selection leaves the variable unset, as for operations run without a row
        // selection.
        if (selection != null) {
            option.setVariableValue("operateOption", selection);
        }
        return OperationServiceHelper.executeOperate(key, entity, pks, option);
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    private static DynamicObject bill(String entity, long id) {
        return Store.find(entity, id);
    }

    private static DynamicObject planOf(long orderEntryId) {
        // Finds a plan by the entry id that setManftechValues writes into mftentryseq.id. get()
        // throws when the entry has no plan.
        return Store.bills("om_mfttechnics").stream().filter(plan -> plan.getLong("mftentryseq.id") == orderEntryId).findFirst().get();
    }

    @Test
    void saveRefusesOrdersOfSimpleModeOrganisation() {
        // Removing issimple from the second appparams record is enough to let the same order save.
        assertEquals(Arrays.asList("已启用委外订单模式，请通过委外订单新增。"), messages(run("om_mftorder", "save", null, 520L)));
        Store.bills("appparams").get(1).getDynamicObject("params").remove("issimple");
        assertTrue(run("om_mftorder", "save", null, 520L).isSuccess());
    }

    @Test
    void saveRefusesEntryBomOutOfTransactionTypeUnlessEntryHasNoBom() {
        OperationResult result = run("om_mftorder", "save", null, 510L);
        // Only the second row fails. The message names row 2, and the info's title is the order's
        // bill number.
        assertEquals(Arrays.asList("第2行分录BOM的BOM类型不在事务类型BOM类型的可选范围内。"), messages(result));
        assertEquals("MO-002", result.getAllErrorOrValidateInfo().get(0).getTitle());
        // Once the row has no BOM it is no longer checked against the transaction type, and the
        // save passes.
        bill("om_mftorder", 510L).getDynamicObjectCollection("treeentryentity").get(1).remove("bomid");
        assertTrue(run("om_mftorder", "save", null, 510L).isSuccess());
    }

    @Test
    void saveRefusesInitBillOnlyWhenCostInitialisationIsFinished() {
        // Order 530 is refused only while it is an init bill of its organisation. Clearing
        // isinitbill or moving it to order 500's organisation lets it save.
        assertEquals(Arrays.asList("核算组织已完成成本初始化，无法录入初始化工单。"), messages(run("om_mftorder", "save", null, 530L)));
        bill("om_mftorder", 530L).set("isinitbill", false);
        assertTrue(run("om_mftorder", "save", null, 530L).isSuccess());
        DynamicObject initBill = bill("om_mftorder", 530L);
        initBill.set("isinitbill", true);
        initBill.set("org", bill("om_mftorder", 500L).get("org"));
        assertTrue(run("om_mftorder", "save", null, 530L).isSuccess());
    }

    @Test
    void saveCreatesPlansOfRoutedRowsOnlyWhenTransactionTypeHasProcedure() {
        // Order 500 has two routed rows, so the save creates two plans.
        assertTrue(run("om_mftorder", "save", null, 500L).isSuccess());
        assertEquals(2, Store.bills("om_mfttechnics").size());
        // The plan of entry 5001 is numbered after MO-001 with seq 1, is unaudited, and copies the
        // route's two operation rows.
        DynamicObject plan = planOf(5001L);
        assertEquals("MO-001", plan.getString("mftentryseq.headbillno"));
        assertEquals(1L, plan.getLong("mftentryseq.entryseq"));
        assertEquals(2, plan.getDynamicObjectCollection("oprentryentity").size());
        assertEquals("A", plan.getString("billstatus"));

        Store.bills("om_mfttechnics").clear();
        // With isprocedure off, the save makes no plans even though the rows keep their routes.
        bill("om_mftorder", 500L).getDynamicObject("transactiontype").set("isprocedure", false);
        assertTrue(run("om_mftorder", "save", null, 500L).isSuccess());
        assertTrue(Store.bills("om_mfttechnics").isEmpty());
    }

    @Test
    void createManftechUpdatesPlansAndRefusesOrdersWithoutProcedure() {
        // The first save creates both plans, so createmanftech below has to update them rather
        // than add more.
        run("om_mftorder", "save", null, 500L);
        bill("om_mftorder", 500L).getDynamicObjectCollection("treeentryentity").get(0).set("qty", 99L);
        // Only order 510 is refused, and its pk is on the error, while order 500's plan is still
        // updated to qty 99 with no new plan added.
        OperationResult result = run("om_mftorder", "createmanftech", null, 500L, 510L);
        assertEquals(Arrays.asList("工序管理未启用。"), messages(result));
        assertEquals(510L, result.getAllErrorOrValidateInfo().get(0).getPkValue());
        assertEquals(2, Store.bills("om_mfttechnics").size());
        assertEquals(99L, planOf(5001L).getLong("qty"));
    }

    @Test
    void createPurApplyPushesSelectedCRowWithItsChildRows() {
        // Rows 5003 and 5001 are selected, but the single purchase application has source rows
        // 5003, 5004 and 5005, so 5001 is not pushed.
        assertTrue(run("om_mftorder", "createpurapply", "MO-001,5003@@@MO-001,5001", 500L).isSuccess());
        assertEquals(1, Store.bills("pm_purapplybill").size());
        List<Long> sourceRows = Store.bills("pm_purapplybill").get(0).getDynamicObjectCollection("srclinks").stream()
            .map(link -> link.getLong("srcentryid")).collect(Collectors.toList());
        assertEquals(Arrays.asList(5003L, 5004L, 5005L), sourceRows);
    }

    @Test
    void createPurApplyChecksTransactionTypeGroupsByRuleAndReportsFailures() {
        DynamicObject type = bill("om_mftorder", 500L).getDynamicObject("transactiontype");
        type.set("isautocreat", false);
        // With isautocreat off, the push is refused for the order as a whole.
        assertEquals(Arrays.asList("生产事务类型未启用自动生成。"), messages(run("om_mftorder", "createpurapply", "", 500L)));
        type.set("isautocreat", true);
        Object rule = type.remove("outconversionrule");
        // With auto creation on but no conversion rule, the push is refused with a different
        // message.
        assertEquals(Arrays.asList("生产事务类型已启用“自动生成”，转换规则为空，请检查。"), messages(run("om_mftorder", "createpurapply", "", 500L)));
        type.set("outconversionrule", rule);

        // A second order on a second rule gets its own push and save.
        DynamicObject otherRule = new DynamicObject();
        // The copy keeps the first rule's fields but targets pm_other, so order 510 pushes into
        // its own entity with its own save.
        otherRule.putAll(Store.bills("convertrules").get(0));
        otherRule.set("id", "other_rule");
        otherRule.set("target", "pm_other");
        Store.bills("convertrules").add(otherRule);
        DynamicObject otherOrder = bill("om_mftorder", 510L);
        otherOrder.getDynamicObject("transactiontype").set("isautocreat", true);
        otherOrder.getDynamicObject("transactiontype").set("outconversionrule", Store.find("convertrules", "other_rule"));
        otherOrder.getDynamicObjectCollection("treeentryentity").get(0).set("producttype", "C");
        // Every save of pm_purapplybill is now refused, while the pm_other save is left as it is.
        Store.bindings().setProperty("pm_purapplybill.save", RefusePlugIn.class.getName());

        // Row 5006 fails inside the push because its material is empty, order 500's other row
        // fails at the refused save, and order 510 goes through.
        OperationResult result = run("om_mftorder", "createpurapply", "MO-001,5003@@@MO-001,5006@@@MO-002,5101", 500L, 510L);
        assertEquals(Arrays.asList("委外工单[MO-001]第[6]分录自动下推【采购申请单】失败: material is empty",
            "自动[null]采购申请单失败:refused"), messages(result));
        // Every failure is reported at FatalError level.
        result.getAllErrorOrValidateInfo().forEach(info -> assertEquals(ErrorLevel.FatalError, info.getLevel()));
        assertEquals(1, Store.bills("pm_other").size());
        // The refused save leaves no purchase application in the store, while the pm_other bill is
        // kept.
        assertTrue(Store.bills("pm_purapplybill").isEmpty());
    }

    @Test
    void closeRefusedWhilePlansAreUnauditedUnlessForcedCloseIsAllowed() {
        run("om_mftorder", "save", null, 500L);
        // Each unaudited plan blocks its own row, so plans MO-001-1 and MO-001-2 give one message
        // each.
        assertEquals(Arrays.asList("第1行存在未审核的工序计划[MO-001-1]，不允许关闭。", "第2行存在未审核的工序计划[MO-001-2]，不允许关闭。"),
            messages(run("om_mftorder", "close", null, 500L)));
        // isforceclose on the transaction type lets the close pass despite unaudited plans.
        bill("om_mftorder", 500L).getDynamicObject("transactiontype").set("isforceclose", true);
        assertTrue(run("om_mftorder", "close", null, 500L).isSuccess());
        bill("om_mftorder", 500L).getDynamicObject("transactiontype").set("isforceclose", false);
        // Once both plans are audited, the close passes without force.
        run("om_mfttechnics", "audit", null, planOf(5001L).getPkValue(), planOf(5002L).getPkValue());
        assertTrue(run("om_mftorder", "close", null, 500L).isSuccess());
    }

    @Test
    void transmitReleasesThePlanOfTheSelectedRowAndMapsItsErrorsBack() {
        run("om_mftorder", "save", null, 500L);
        // Refusing the plan's release makes the transmit fail. The error names the order and row,
        // and carries the plan's pk rather than the order's.
        Store.bindings().setProperty("om_mfttechnics.donothing_release", RefusePlugIn.class.getName());
        DynamicObject plan = planOf(5001L);
        OperationResult result = run("om_mftorder", "transmit", "MO-001,5001", 500L);
        assertEquals(Arrays.asList("自动下达工序计划失败:委外工单[MO-001]第[1]分录对应的工序计划:refused"), messages(result));
        assertEquals(plan.getPkValue(), result.getAllErrorOrValidateInfo().get(0).getPkValue());
        // The release gets the plan's operation row ids as a bracketed list without spaces, such
        // as [1,2].
        assertEquals(plan.getDynamicObjectCollection("oprentryentity").stream().map(DynamicObject::getPkValue)
            .collect(Collectors.toList()).toString().replace(" ", ""), RefusePlugIn.selection);
    }

    @Test
    void untransmitTakesThePlansOfTheSelectedRowsBack() {
        run("om_mftorder", "save", null, 500L);
        Store.bindings().setProperty("om_mfttechnics.donothing_unconfirm", RefusePlugIn.class.getName());
        List<String> errors = messages(run("om_mftorder", "untransmit", "MO-001,5001@@@MO-001,5002", 500L));
        // Sorting makes the check independent of the order in which the two plans' errors arrive.
        errors.sort(null);
        assertEquals(Arrays.asList("自动反执行至确认工序计划失败:委外工单[MO-001]第[1]分录对应的工序计划:refused",
            "自动反执行至确认工序计划失败:委外工单[MO-001]第[2]分录对应的工序计划:refused"), errors);
    }

    @Test
    void auditAndUnauditRefuseOutsourcedOrderWithRowNotInNormalStatus() {
        // Only order 810 is refused and carries the error, while order 800 is audited to C in the
        // same run.
        OperationResult audit = run("om_xmftorder", "audit", null, 800L, 810L);
        assertEquals(Arrays.asList("委外工单业务状态不为正常，不允许审核。"), messages(audit));
        assertEquals(810L, audit.getAllErrorOrValidateInfo().get(0).getPkValue());
        assertEquals("C", bill("om_xmftorder", 800L).getString("billstatus"));
        // Unaudit of order 810 is refused for the same status reason.
        assertEquals(Arrays.asList("委外工单业务状态不为正常，不允许反审核。"), messages(run("om_xmftorder", "unaudit", null, 810L)));
        // With OrderCloseBizControllerOp bound to submit, the same order submits without error.
        Store.bindings().setProperty("om_xmftorder.submit", OrderCloseBizControllerOp.class.getName());
        assertTrue(run("om_xmftorder", "submit", null, 810L).isSuccess());
    }
}
