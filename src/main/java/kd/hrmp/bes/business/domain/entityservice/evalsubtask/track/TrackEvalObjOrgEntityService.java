/*
 * Binds the inherited save, load and flat query methods to the evaluated-organization tracking
 * entity, bes_trackevalobjorg.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 被测评组织跟踪（bes_trackevalobjorg）
 */
public class TrackEvalObjOrgEntityService extends AbstractEntityService {

    public TrackEvalObjOrgEntityService() {
        super("bes_trackevalobjorg");
    }
}
