/*
 * Checks that an evaluation template carries its required header fields before save, adding a
 * fatal error for each one that is empty. Each check is independent, so one template can collect
 * several messages in one pass. The total score is required only for some indicator evaluation
 * types, and the score precision is required whenever a type is set.
 */
package kd.hrmp.bes.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 *    测评模板保存操作的校验器
 */
public class EvalTempSaveValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		ExtendedDataEntity[] entities = this.getDataEntities();

		for (ExtendedDataEntity entity : entities) {
			Object createorg = entity.getValue("createorg");
			Object number = entity.getValue("number");
			Object name = entity.getValue("name");
			Object ctrlstrategy = entity.getValue("ctrlstrategy");
			Object indicatorevaltype = entity.getValue("indicatorevaltype");
			// An empty type becomes 0, which matches none of the score codes below. A non-numeric
			// value makes Long.parseLong throw NumberFormatException before any message is added.
			long code = HRObjectUtils.isEmpty(indicatorevaltype) ? 0L : Long.parseLong(indicatorevaltype.toString()) ;
			Object score = entity.getValue("score");
			Object scoreaccuracy = entity.getValue("scoreaccuracy");
			if(HRObjectUtils.isEmpty(createorg)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“创建组织”", "EvalTempSaveValidator_0", "hrmp-bes-opplugin", new Object[0]));
			}
			if(HRObjectUtils.isEmpty(number)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“编码”", "EvalTempSaveValidator_1", "hrmp-bes-opplugin", new Object[0]));
			}
			if(HRObjectUtils.isEmpty(name)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“名称”", "EvalTempSaveValidator_2", "hrmp-bes-opplugin", new Object[0]));
			}
			if(HRObjectUtils.isEmpty(ctrlstrategy)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“控制策略”", "EvalTempSaveValidator_3", "hrmp-bes-opplugin", new Object[0]));
			}
			if(HRObjectUtils.isEmpty(indicatorevaltype)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“指标评价方式”", "EvalTempSaveValidator_4", "hrmp-bes-opplugin", new Object[0]));
			}
			// For example, a type of 20 with no score adds the “总分” error, while a type of 10
			// skips this check.
			if(!HRObjectUtils.isEmpty(indicatorevaltype) && (code == 20 || code == 30 || code == 40)){
				if(HRObjectUtils.isEmpty(score)){
					addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“总分”", "EvalTempSaveValidator_5", "hrmp-bes-opplugin", new Object[0]));
				}
			}
			// Without a type, only the earlier type error is reported here and precision is not
			// checked.
			if(!HRObjectUtils.isEmpty(indicatorevaltype) && HRObjectUtils.isEmpty(scoreaccuracy)){
				addFatalErrorMessage(entity, ResManager.loadKDString("请按要求填写“分值精度”", "EvalTempSaveValidator_6", "hrmp-bes-opplugin", new Object[0]));
			}
		}
	}
}
