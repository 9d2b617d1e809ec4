// Stand-in of the host platform's app parameter key: app id and organisation.
package kd.bos.entity.param;

public class AppParam {

    private final String appId;
    private final Long orgId;

    /**
     * actBookId is ignored here, unlike the host platform.
     */
    public AppParam(String appId, Long orgId, Long actBookId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
