/*
 * Checks that every order entry with a planned BOM uses a BOM whose type is among the BOM types
 * allowed by the order's transaction type. Each failing entry is reported with its one-based row
 * number. Orders without a transaction type are skipped. BOM type ids are loaded from pdm_mftbom
 * through the cache and kept in a map shared by all orders in the call, so repeated BOMs are
 * normally loaded only once.
 */
package kd.mmc.om.opplugin.order.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 生产订单保存校验 : 分录的计划使用BOM的BOM类型在事务类型的BOM类型范围内 。
 */
public class OmOrderBOMTypeValidator extends AbstractValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Maps a BOM id to its type id and lives for the whole call, so it is shared across all
        // entities.
        Map<Long, Long> bomTypeCacheMap = new HashMap<>(16);

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject mftOrderBill = extendedDataEntity.getDataEntity();
            DynamicObject transactiontype = mftOrderBill.getDynamicObject("transactiontype");
            if (transactiontype == null) {
            	continue;
            }
            // Collects the allowed type ids from the bomtypes collection. If that collection is
            // empty, the set stays empty and every entry that has a BOM fails the check.
            DynamicObjectCollection bomTypes = transactiontype.getDynamicObjectCollection("bomtypes");
            Set<Long> bomTypeIds = new HashSet<>(16);
            if (!bomTypes.isEmpty()) {
                for (DynamicObject bomType : bomTypes) {
                	bomTypeIds.add(bomType.getLong("fbasedataid_id"));
                }
            }

            DynamicObjectCollection entrys = mftOrderBill.getDynamicObjectCollection("treeentryentity");
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                DynamicObject bomId = entry.getDynamicObject("bomid");
                if (bomId != null) {
					// A missing or zero cached type id triggers a load that requests only the type
					// field. The loaded id is then cached, which replaces a zero value.
					Long bomTypeId = bomTypeCacheMap.get(bomId.getLong("id"));
					if(bomTypeId == null || bomTypeId.equals(0L)) {
	                	DynamicObject bom = BusinessDataServiceHelper.loadSingleFromCache(bomId.getPkValue(), "pdm_mftbom", "type");
	                	bomTypeId = bom.getDynamicObject("type").getLong("id");
	                	bomTypeCacheMap.put(bomId.getLong("id"), bomTypeId);
	                }
	                
		            // Row numbers are one-based, so the entry at index 2 is reported as row 3.
		            if(!bomTypeIds.contains(bomTypeId)) {
		                String msg = String.format(
		                    ResManager.loadKDString("第%s行分录BOM的BOM类型不在事务类型BOM类型的可选范围内。", "OmOrderBOMTypeValidator_0",
		                        "mmc-om-opplugin"),
		                        i + 1);
		                addErrorMessage(extendedDataEntity, msg);
		            }
                }
            }
        }
	}
}
