/*
 * Deletes evaluation tasks after EvalTaskDeleteValidator has checked them. It loads the status,
 * content entry and source fields for that check, and it records in the operation option which
 * entities the reference check should ignore.
 */
package kd.hrmp.bes.opplugin.evaltask;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.bes.opplugin.validator.task.EvalTaskDeleteValidator;

public class EvalTaskDeleteOp extends HRCoreBaseBillOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // These fields are added after the superclass hook, so they extend whatever it already
        // requests.
        evt.getFieldKeys().add("evaltaskstatus");
        evt.getFieldKeys().add("contententryentity");
        evt.getFieldKeys().add("tasksource");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EvalTaskDeleteValidator());
        //引用校验忽略以下实体
        List<String> ignoreDelPage = Arrays.asList("bes_evalsubtask","bes_trackevalobjper",
                "bes_trackevalobjorg","bes_trackevaluatorreal","bes_trackevaluatoranon","soeem_trackevaluatorreal",
                "soeem_trackevalobjorg","soeem_trackevalobjper","soeem_evalsubtask","soeem_evalresultorg",
                "soeem_evalresultper","soeem_trackevaluatorrea","soeem_trackevaluatoranon");
        // The list is stored as one comma-separated string, for example
        // "bes_evalsubtask,bes_trackevalobjper,...". It is set on the option of the current
        // operation run.
        this.getOption().setVariableValue("ignorerefentityids", String.join(",", ignoreDelPage));
    }
}
