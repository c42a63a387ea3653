/*
 * Binds the inherited save, load and flat query methods to the real-name evaluator tracking
 * entity, bes_trackevaluatorreal.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 实名评价人跟踪（bes_trackevaluatorreal）
 */
public class TrackEvaluatorRealEntityService extends AbstractEntityService {

    public TrackEvaluatorRealEntityService() {
        super("bes_trackevaluatorreal");
    }
}
