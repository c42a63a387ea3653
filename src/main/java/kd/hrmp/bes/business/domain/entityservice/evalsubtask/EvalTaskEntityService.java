/*
 * Binds the inherited save and query methods to the bes_evaltask entity and adds nothing of its
 * own.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 测评任务（bes_evaltask）
 */
public class EvalTaskEntityService extends AbstractEntityService {

    public EvalTaskEntityService() {
        super("bes_evaltask");
    }
}
