/*
 * Checks that a task has at least one tracked evaluated person or organization by querying the two
 * tracking entities by task id. It returns one message under note type 0 only when both queries
 * come back empty.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjOrgEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * 测评任务被测评对象校验
 */
public class EvalTaskSetObHelper {

    private static final TrackEvalObjPerEntityService EVALOBJPERSERVICE = new TrackEvalObjPerEntityService();
    private static final TrackEvalObjOrgEntityService EVALOBJORGSERVICE = new TrackEvalObjOrgEntityService();

    /**
     * 至少设置一个被测评人或被测评组织
     */
    public static CheckValidateMsg setObInfoIsEmpty(DynamicObject task) {
        // One filter array is shared by both queries and matches tracking rows whose evaltask
        // reference equals this task's id.
        QFilter[] filters = new QFilter("evaltask", "=", task.getLong("id")).toArray();
        List<String> msgList = new ArrayList<>(1);
        // && short-circuits, so the organization entity is queried only when no person row exists.
        if (EVALOBJPERSERVICE.queryOriginalList("id", filters).isEmpty()
                && EVALOBJORGSERVICE.queryOriginalList("id", filters).isEmpty()) {
            msgList.add(ResManager.loadKDString("请设置被测评对象。", "EvalTaskSetObHelper_0", "hrmp-bes-business"));
        }
        return new CheckValidateMsg(0, msgList);
    }
}
