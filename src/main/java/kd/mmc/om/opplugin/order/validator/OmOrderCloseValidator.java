/*
 * Validates a manual close of orders in two passes. The first pass gathers entry ids only from
 * orders whose transaction type does not allow forced close. It sends them all in one call to
 * OmOrderCloseUtils.checkPushInfoAndClose, with false as the second argument. The second pass
 * walks every entry of every order and turns each non-blank message returned for that entry id
 * into an error on its order, prefixed with the one-based row number.
 */
package kd.mmc.om.opplugin.order.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.mmc.om.common.order.utils.OmOrderCloseUtils;

/**
 * 手工关闭生产订单时的校验
 */
public class OmOrderCloseValidator extends AbstractValidator {

	@Override
	public void validate() {

		// One set for the whole batch lets the check run in a single call instead of once per
		// order.
		Set<Long> orderEntryIdSet = new HashSet<>(16);
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject mftOrderBill = extendedDataEntity.getDataEntity();
			DynamicObject transactiontype = mftOrderBill.getDynamicObject("transactiontype");
			Boolean isforceclose = transactiontype.getBoolean("isforceclose");
			// Orders whose transaction type has isforceclose set contribute no entry ids to the
			// check.
			if (!isforceclose) {

				DynamicObjectCollection entrys = mftOrderBill.getDynamicObjectCollection("treeentryentity");
				for (DynamicObject entry : entrys) {
					// The entry primary key is cast to long, so it must hold a Long value.
					long mftOrderBillEntryId = (long) entry.getPkValue();
					orderEntryIdSet.add(mftOrderBillEntryId);

				}

			}

		}
		
		Map<Long, List<String>> infoMap = OmOrderCloseUtils.checkPushInfoAndClose(orderEntryIdSet, false);
        // Maps the results back to each order's entries. An entry with no list or an empty list
        // produces no error.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject mftOrderBill = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryCols = mftOrderBill.getDynamicObjectCollection("treeentryentity");
            for (int j = 0; j < entryCols.size(); j++) {
                DynamicObject entry = entryCols.get(j);
                Long mftOrderBillEntryId = (Long) entry.getPkValue();
                List<String> infoList = infoMap.get(mftOrderBillEntryId);
                if (null != infoList && infoList.size() > 0) {
                	for(String info : infoList) {
						if(StringUtils.isNotBlank(info)) {
							// Formats the row number first and the message second; for index 0 and
							// message m the text reads row 1 followed by m.
							String msg = String.format(ResManager.loadKDString("第%1$s行%2$s。", "OmOrderCloseValidator_1",
	                                "mmc-om-opplugin"), j + 1,info);
	                        addErrorMessage(extendedDataEntity, msg);
					}
                }
            }
        }

	}
	}
	

}
