/*
 * Binds the inherited save, load and flat query methods to the anonymous evaluator tracking
 * entity, bes_trackevaluatoranon.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 匿名评价人跟踪（bes_trackevaluatoranon）
 */
public class TrackEvaluatorAnonEntityService extends AbstractEntityService {

    public TrackEvaluatorAnonEntityService() {
        super("bes_trackevaluatoranon");
    }
}
