/*
 * Rejects every order whose transaction type does not have isprocedure set, reporting that
 * operation management is not enabled; each order is checked on its own.
 */
package kd.mmc.om.opplugin.order.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class OrderCreateManftechValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity ded : dataEntities) {
			DynamicObject obj = ded.getDataEntity();
			// The dotted path reads the flag straight from the referenced transaction type.
			if (!obj.getBoolean("transactiontype.isprocedure")) {
				this.addErrorMessage(ded, ResManager.loadKDString("工序管理未启用。", "OrderCreateManftechValidator_0",
						"mmc-om-opplugin"));
			}

		}

	}

}
