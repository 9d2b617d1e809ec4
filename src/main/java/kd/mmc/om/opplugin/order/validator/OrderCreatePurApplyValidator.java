/*
 * Checks that each order's transaction type has automatic generation enabled and, when it does,
 * that it also has an outconversionrule value. Each entity can get at most one of the two errors.
 */
package kd.mmc.om.opplugin.order.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class OrderCreatePurApplyValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity ded : dataEntities) {
			DynamicObject obj = ded.getDataEntity();
			DynamicObject transactiontype = obj.getDynamicObject("transactiontype");
			// A null isautocreat value is treated as false instead of being read as a boolean.
			boolean isautocreat = transactiontype.get("isautocreat")==null? false : transactiontype.getBoolean("isautocreat");
			if (!isautocreat) {
				this.addErrorMessage(ded, ResManager.loadKDString("生产事务类型未启用自动生成。", "OrderCreatePurApplyValidator_0",
						"mmc-om-opplugin"));
			}

			Object outconversionrule = transactiontype.get("outconversionrule");
			// This is reached only when generation is enabled, so the two messages never both
			// apply to one order.
			if (isautocreat && outconversionrule == null) {
				this.addErrorMessage(ded, ResManager.loadKDString("生产事务类型已启用“自动生成”，转换规则为空，请检查。",
						"OrderCreatePurApplyValidator_1", "mmc-om-opplugin"));
			}

		}

	}

}
