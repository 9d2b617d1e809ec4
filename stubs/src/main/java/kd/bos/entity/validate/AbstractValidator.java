// Stand-in of the host platform's validator base: the host hands in the operation and its bills.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String operateKey;
    private String entityKey;
    private ExtendedDataEntity[] dataEntities;

    public void initialize(String operateKey, String entityKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getErrorMessages().add(message);
    }
}
