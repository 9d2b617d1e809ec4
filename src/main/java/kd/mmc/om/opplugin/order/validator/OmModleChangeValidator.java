/*
 * Rejects each order whose organization has the issimple application parameter set to true, adding
 * the same localized error to it. The flag is read once per organization id through exist and
 * cached in a map for the rest of the batch, so many orders from one organization cause only one
 * parameter load.
 */
package kd.mmc.om.opplugin.order.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 生产订单保存时校验是否需要走委外订单新增,如是,则提示错误
 */
public class OmModleChangeValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        String msg = ResManager.loadKDString("已启用委外订单模式，请通过委外订单新增。", "OmModleChangeValidator_0", "mmc-om-opplugin");
        // Caches the flag by organization id; a null lookup means this organization has not been
        // checked yet in the current call.
        Map<Long, Boolean> orgId_isSimpleMap = new HashMap<>(6);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject org = (DynamicObject)dataEntity.getValue("org");
            Long orgId = org.getLong("id");
            Boolean isSimple = orgId_isSimpleMap.get(orgId);
            if (isSimple == null) {
                isSimple = exist(orgId);
                orgId_isSimpleMap.put(orgId, isSimple);
            }
            if(isSimple) {
                this.addErrorMessage(dataEntity, msg);
            }
           
        }    
    }
    
   
    
    /**
     * 委外订单，当前组织是否启用
     */
    private Boolean exist(long orgId) {
        // Builds the lookup from the fixed application identifier, this organization and a third
        // argument of 0L, then reads the parameters from the cache.
        AppParam appParam = new AppParam("1/OY+A2+47UY", orgId,0L);
        Map<String, Object> pmAppParameterMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        Object isSimple = pmAppParameterMap.get("issimple");
        // A missing issimple entry counts as not enabled; otherwise the text "true" in any letter
        // case gives true and all other text gives false.
        if (isSimple == null) {
            return false;
        }
        return Boolean.valueOf(isSimple.toString());
    }
}
