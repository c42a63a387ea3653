/*
 * Registers a delete-time validator that refuses to delete evaluation indicators still used by
 * evaluation templates. It first collects the ids of all selected indicators. It then runs a
 * single domain-service query for the templates that reference any of those ids and groups the
 * returned rows by the indicator id read from each row. Each selected indicator that has a group
 * gets a fatal error listing its template names. The template service and logger are static and
 * shared by all instances of the operation.
 */
package kd.hrmp.bes.opplugin.validator.indicators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.bes.business.domain.evaltpl.EvalTplDomainServiceImpl;

public class EvalIndicatorsDeleteOp extends HRDataBaseOp {

    private static final EvalTplDomainServiceImpl TPLDOMAINSERVICE = new EvalTplDomainServiceImpl();

    private static final Log LOG = LogFactory.getLog(EvalIndicatorsDeleteOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // An anonymous validator is added so the check runs inside the operation's validation
        // phase, where a fatal message stops the delete for that entity.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] selectedData = this.getDataEntities();
                // Presized to the selection count. A new indicator without an id would contribute
                // 0 here.
                List<Long> indicatorsIdList = new ArrayList<>(selectedData.length);
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    indicatorsIdList.add(selectedDatum.getDataEntity().getLong("id"));
                }
                LOG.info("EvalIndicatorsDeleteOp.onAddValidators.validate indicatorsIdList is {}", indicatorsIdList);
                // 查询当前指标被哪个测评模板引用，使用测评模板实体查询
                DynamicObject[] tplDyList = TPLDOMAINSERVICE.queryTplDynamicObjByIndicatorIds(indicatorsIdList);
                // 指标id作为key，被哪些评价模板引用 作为value存放到集合中
                Map<Long, List<DynamicObject>> indicatorIdAndTplDys = Arrays.stream(tplDyList).collect(Collectors.groupingBy(obj -> obj.getLong("indicatorentryentity.indicatorbase")));
                // 校验即将删除的测评指标是否已经被测评模板引用
                for (ExtendedDataEntity selectedDatum : selectedData) {
                    // get returns null for unreferenced indicators, so the null check must come
                    // before size.
                    if (Objects.nonNull(indicatorIdAndTplDys.get(selectedDatum.getDataEntity().getLong("id")))
                            && indicatorIdAndTplDys.get(selectedDatum.getDataEntity().getLong("id")).size() > 0) {
                        // The same template can appear twice here if the query returns several
                        // rows for it.
                        String referencedTplName = referencedTplNameList(indicatorIdAndTplDys.get(selectedDatum.getDataEntity().getLong("id")));
                        addFatalErrorMessage(selectedDatum, ResManager.loadKDString(
                                "当前测评指标已被测评模板：%s引用， 不允许删除。", "EvalIndicatorsDeleteOp_0", "hrmp-bes-opplugin",
                                new Object[]{referencedTplName}));
                    }
                }
            }
        });
    }

    /**
     * 拼接引用该指标的测评模板名称
     */
    private String referencedTplNameList(final List<DynamicObject> referencedTplList) {
        // Names are joined with "、" and, unlike the option group message, carry no quotes.
        StringJoiner referencedNameList = new StringJoiner("、");
        for (DynamicObject dynamicObject : referencedTplList) {
            referencedNameList.add(dynamicObject.getString("name"));
        }
        return referencedNameList.toString();
    }
}
