/*
 * Base for per-entity services: a subclass passes one entity name to the constructor, and every
 * inherited method reads or writes only that entity through the protected helper.
 */
package kd.hrmp.bes.business.domain.entityservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 实体服务：一个实体的保存与查询
 */
public abstract class AbstractEntityService {

    protected final HRBaseServiceHelper helper;

    protected AbstractEntityService(String entityName) {
        this.helper = new HRBaseServiceHelper(entityName);
    }

    public void save(DynamicObject[] dataEntities) {
        helper.save(dataEntities);
    }

    public DynamicObject queryOneById(Long id) {
        return helper.loadSingle(id);
    }

    public DynamicObject[] queryByPkIds(List<Object> pkIds) {
        // Only the id field is selected, so the returned objects carry their ids and no other
        // values.
        return helper.query("id", new QFilter("id", "in", pkIds).toArray());
    }

    /**
     * 平铺查询：分录的每一行一条结果
     */
    public List<DynamicObject> queryOriginalList(String select, QFilter[] filters) {
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(helper.queryOriginalArray(select, filters));
    }
}
