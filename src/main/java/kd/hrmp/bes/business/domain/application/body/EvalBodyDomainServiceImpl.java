/*
 * Loads a single bes_evalbody record by id through one helper held in a static field and shared by
 * all instances of this service.
 */
package kd.hrmp.bes.business.domain.application.body;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评价主体领域服务
 */
public class EvalBodyDomainServiceImpl {

    private static final HRBaseServiceHelper EVALBODYHELPER = new HRBaseServiceHelper("bes_evalbody");

    public DynamicObject queryEvalBodyById(Long evalBodyId) {
        return EVALBODYHELPER.loadSingle(evalBodyId);
    }
}
