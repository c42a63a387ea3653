/*
 * Binds the inherited methods to bes_evalsubtask and adds one query that finds the sub-tasks of a
 * task's content row for a set of evaluators.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.entityservice.AbstractEntityService;

/**
 * 评价子任务（bes_evalsubtask）
 */
public class EvalSubTaskEntityService extends AbstractEntityService {

    public EvalSubTaskEntityService() {
        super("bes_evalsubtask");
    }

    /**
     * 测评任务、测评内容下的子任务：实名（mode 1）按评价人id，匿名（mode 2）按匿名账号。
     */
    public DynamicObject[] querySubTaskByObj(Object taskId, Object contentId, List<Long> evaluatorIds,
                                             List<String> accounts, String mode) {
        // Any mode other than "1", null included, filters by anonymous account; in that case
        // evaluatorIds is not used and accounts must be given.
        QFilter evaluatorFilter = "1".equals(mode) ? new QFilter("evaluatorid", "in", evaluatorIds)
                : new QFilter("accountanon", "in", accounts);
        // Only id, taskstatus and endtime are loaded, so other fields of the returned objects are
        // left unfilled.
        return helper.query("id,taskstatus,endtime", new QFilter[]{new QFilter("evaltask", "=", taskId),
                new QFilter("taskcontentid", "=", contentId), evaluatorFilter});
    }
}
