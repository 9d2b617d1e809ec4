/*
 * Blocks saving initialization orders for organizations whose cost initialization has finished.
 * validate first gathers the distinct organization ids of orders flagged isinitbill and returns
 * early when there are none, so no external query runs. It then fetches the status of all those
 * organizations at once through getCostInitStatus. A second pass over the same orders adds an
 * error to each initialization order whose organization is marked finished.
 */
package kd.mmc.om.opplugin.order.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.mmc.om.business.otherapp.OmUseMaccBizServiceHelper;
import kd.mmc.om.common.utils.OMDyObjUtil;

/**
 * 工单：是否初始化单据保存时，添加对成本初始化状态的校验。
 */
public class OrderInitValidator extends AbstractValidator {
	
	
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		
		Set<Long> orgIds = new HashSet<>(16);
		
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			boolean isInitBill = bill.getBoolean("isinitbill");
			if (isInitBill) {
				Object orgObj = bill.get("org");
				Long orgId = OMDyObjUtil.getDyObjId(orgObj);
				// Orders whose organization id is empty are left out of the query and never get
				// this error.
				if(OMDyObjUtil.isNotEmptyId(orgId)) {
					orgIds.add(orgId);
				}
			}
		}
		
		if (orgIds.isEmpty()) {
			return;
		}
		
		Map<Long, Boolean> orgId_isEndInit = this.getCostInitStatus(orgIds);
		
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			boolean isInitBill = bill.getBoolean("isinitbill");
			if (isInitBill) {
				Object orgObj = bill.get("org");
				Long orgId = OMDyObjUtil.getDyObjId(orgObj);
				if(OMDyObjUtil.isNotEmptyId(orgId)) {
					// An organization absent from the query result has no map entry and is allowed
					// through.
					Boolean isEndInit = orgId_isEndInit.get(orgId);
					if (isEndInit != null && isEndInit) { // 成本初始化完成
						String msg = ResManager.loadKDString("核算组织已完成成本初始化，无法录入初始化工单。", "OrderInitValidator_0",
										"mmc-om-opplugin");
						this.addErrorMessage(dataEntity, msg);
					}
				}
			}
		}
	}



	/**
	 * 成本初始化状态。
	 */
	private Map<Long, Boolean> getCostInitStatus(Set<Long> orgIds) {
		// Queries cost account start information for all collected organizations in one call,
		// using the fixed code "04".
		List<Map<String, Object>> dataList = OmUseMaccBizServiceHelper.cadQueryStartCostAccountInfo(
				new ArrayList<>(orgIds), 
				"04"
			);
		Map<Long, Boolean> returnMap = new HashMap<>(16);
		for (Map<String, Object> dataMap : dataList) {
			Object orgId = dataMap.get("orgId");
			// Rows without an orgId are skipped. The id is parsed from its text form, so an orgId
			// of 100 held as any numeric type becomes 100L. A later row for the same organization
			// overwrites an earlier one.
			if (orgId != null) {
				Object status = dataMap.get("status");
				// Only a status whose text is "0" marks initialization as finished. Any other
				// value, including null (text "null"), gives false.
				Boolean isEndInit = false;
				if ("0".equals(String.valueOf(status))) {
					isEndInit = true;
				}
				returnMap.put(Long.valueOf(orgId.toString()), isEndInit);
			}
		}

		return returnMap;
	}

}
