/*
 * Handles the urge action on tracked evaluator records. Its validator accepts only records with
 * status A and refuses a record whose last urge is less than five minutes old; the transaction
 * then stamps the current user and time as reminder and remindertime and saves the records through
 * the real-name evaluator service, which sets the start point for the next five-minute check.
 */
package kd.hrmp.bes.opplugin.track.button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvaluatorRealEntityService;

/**
 * 评价子任务-生产跟踪-催办
 */
public class EvalTrackUrgeOp extends HRDataBaseOp {

    TrackEvaluatorRealEntityService trackEvaluatorRealEntityService = new TrackEvaluatorRealEntityService();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);

        // remindertime is read for the throttle check in the validator and overwritten in
        // beginOperationTransaction.
        evt.getFieldKeys().add("evalstatus");
        evt.getFieldKeys().add("reminder");
        evt.getFieldKeys().add("remindertime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        super.onAddValidators(evt);
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] selectedData = this.getDataEntities();
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    // 进行中可以催办
                    if (!HRStringUtils.equals(selectedDatum.getValue("evalstatus").toString(), "A")) {
                        this.addErrorMessage(selectedDatum, ResManager.loadKDString("只有“进行中”的数据允许催办。", "EvalTrackUrgeOp_0", "hrmp-bes-opplugin", new Object[0]));
                    }
                    // A record never urged before skips the throttle check; one record can collect
                    // both the status error and the throttle error.
                    if (Objects.nonNull(selectedDatum.getValue("remindertime"))) {
                        // 上次催办时间
                        String reminderTime = selectedDatum.getValue("remindertime").toString();
                        //时间加工
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // This initial value is never used: it is replaced by the parsed time plus
                        // five minutes, or the method leaves through the exception.
                        Date nextUrgeTime = new Date();
                        try {
                            // The stored value's string form must match yyyy-MM-dd HH:mm:ss;
                            // otherwise the ParseException is rethrown as a RuntimeException and
                            // the remaining records are not checked.
                            Date lastReminderTime = dateFormat.parse(reminderTime);
                            // 每次催办时间间隔5分钟
                            nextUrgeTime = new Date(lastReminderTime.getTime() + 5L * 60L * 1000L);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                        // For example, a last urge at 10:00:00 gives 10:05:00, so a request at
                        // 10:03:00 is rejected while one at 10:05:01 passes.
                        if (nextUrgeTime.compareTo(new Date()) > 0) {
                            this.addErrorMessage(selectedDatum, ResManager.loadKDString("操作太频繁，请五分钟后再试。", "EvalTrackUrgeOp_1", "hrmp-bes-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] needUpdateData = evt.getDataEntities();
        for (DynamicObject needUpdateDatum : needUpdateData) {
            needUpdateDatum.set("reminder", UserServiceHelper.getCurrentUserId());
            needUpdateDatum.set("remindertime", new Date());
        }
        trackEvaluatorRealEntityService.save(needUpdateData);
    }
}
