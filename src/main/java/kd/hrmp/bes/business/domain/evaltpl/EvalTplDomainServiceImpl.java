/*
 * Updates evaluation templates in bes_evaltemp and runs two flat queries on them, one over default
 * templates and one over the indicators the templates use.
 */
package kd.hrmp.bes.business.domain.evaltpl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 测评模板领域服务
 */
public class EvalTplDomainServiceImpl {

    private static final HRBaseServiceHelper EVALTPLHELPER = new HRBaseServiceHelper("bes_evaltemp");
    private static final String INDICATOR = "indicatorentryentity.indicatorbase";

    public void update(DynamicObject[] tpls) {
        EVALTPLHELPER.update(tpls);
    }

    /**
     * 这些模板以外的默认模板，每个测评场景一条：使用组织名称、被测评对象类别、测评场景名称
     */
    public DynamicObject[] queryTplOriginByIds(List<Long> tplIds) {
        // default = "1" keeps only default templates, and not in leaves out every id in the given
        // list.
        QFilter[] filters = {new QFilter("default", "=", "1"), new QFilter("id", "not in", tplIds)};
        return EVALTPLHELPER.queryOriginalArray("org.name,evalobjcat,evalscen.fbasedataid.name", filters);
    }

    /**
     * 引用这些指标的测评模板，每个指标分录行一条：name 与指标id
     */
    public DynamicObject[] queryTplDynamicObjByIndicatorIds(List<Long> indicatorIds) {
        // Filters on the indicator path inside the indicator entry, so a template yields one row
        // per matching indicator line, not one row per template.
        return EVALTPLHELPER.queryOriginalArray("name," + INDICATOR, new QFilter(INDICATOR, "in", indicatorIds).toArray());
    }
}
