/*
 * Binds the inherited save, load and flat query methods to the evaluated-person tracking entity,
 * bes_trackevalobjper.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 被测评人跟踪（bes_trackevalobjper）
 */
public class TrackEvalObjPerEntityService extends AbstractEntityService {

    public TrackEvalObjPerEntityService() {
        super("bes_trackevalobjper");
    }
}
