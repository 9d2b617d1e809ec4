// Stand-in of the host platform's operation run. The plug-ins of "entity.operation" come from the
// operation bindings; validators drop the bills they refuse; save stores the bills and submit,
// audit and unaudit also set billstatus; any other operation works only through its plug-ins.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.MetadataServiceHelper;
import standin.Store;

public class OperationServiceHelper {

    private static final Map<String, String> BILL_STATUS = new HashMap<>();

    static {
        BILL_STATUS.put("submit", "B");
        BILL_STATUS.put("audit", "C");
        BILL_STATUS.put("unaudit", "A");
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        DynamicObject[] dataEntities = Arrays.stream(pks).map(pk -> Store.find(entityNumber, pk))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        return executeOperate(operationKey, entityNumber, dataEntities, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperateOption runOption = option == null ? OperateOption.create() : option;
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : Store.bindings().getProperty(entityNumber + "." + operationKey, "").split(",")) {
            if (!className.trim().isEmpty()) {
                AbstractOperationServicePlugIn plugIn = newPlugIn(className.trim());
                plugIn.initialize(entityType, runOption, result);
                plugIns.add(plugIn);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));

        ExtendedDataEntity[] extendedEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(operationKey, entityNumber, extendedEntities);
            validator.validate();
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity extendedEntity : extendedEntities) {
            DynamicObject bill = extendedEntity.getDataEntity();
            for (String message : extendedEntity.getErrorMessages()) {
                OperateErrorInfo errorInfo = new OperateErrorInfo("validate", ErrorLevel.Error, bill.getPkValue());
                errorInfo.setTitle(bill.getString("billno"));
                errorInfo.setMessage(message);
                result.addErrorInfo(errorInfo);
            }
            if (extendedEntity.getErrorMessages().isEmpty()) {
                passed.add(bill);
            }
        }

        DynamicObject[] bills = passed.toArray(new DynamicObject[0]);
        if (bills.length > 0) {
            plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(bills)));
            // No transaction is opened between these events, unlike the host platform, where a
            // failure rolls back the saved bills.
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(bills)));
            String billStatus = BILL_STATUS.get(operationKey);
            if (billStatus != null || "save".equals(operationKey)) {
                for (DynamicObject bill : bills) {
                    if (billStatus != null) {
                        bill.set("billstatus", billStatus);
                    }
                    Store.save(entityNumber, bill);
                }
            }
            plugIns.forEach(plugIn -> plugIn.endOperationTransaction(new EndOperationTransactionArgs(bills)));
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(bills)));
        }
        // Prints each run to standard output, which the host platform does not do.
        System.out.println("[" + operationKey + "] " + entityNumber + " pks="
                + Arrays.stream(dataEntities).map(DynamicObject::getPkValue).collect(Collectors.toList())
                + " options=" + runOption.getVariables() + " success=" + result.isSuccess());
        return result;
    }

    private static AbstractOperationServicePlugIn newPlugIn(String className) {
        try {
            return (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
