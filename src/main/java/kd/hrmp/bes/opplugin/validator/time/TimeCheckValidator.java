/*
 * Validates batch deadline adjustments: each row in every entity's "entryentity" collection has
 * its linked task's start date compared with the row's adjusted deadline, and an error is recorded
 * on the owning entity when the deadline is earlier.
 */
package kd.hrmp.bes.opplugin.validator.time;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description: 批量调整进度-校验
 */
public class TimeCheckValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		super.validate();

		ExtendedDataEntity[] setTimeEntity = this.getDataEntities();
		for (ExtendedDataEntity oneTimeEntity : setTimeEntity){
			DynamicObject batchSetTimeDataEntity = oneTimeEntity.getDataEntity();
			DynamicObjectCollection timeDyCollection = batchSetTimeDataEntity.getDynamicObjectCollection("entryentity");
			for (DynamicObject oneDatum : timeDyCollection){
				// Rows where either value is null are skipped. An error is raised only when the
				// start date is strictly later than the adjusted deadline: a start on the 10th
				// with a deadline on the 5th fails, while equal dates pass.
				if (Objects.nonNull(oneDatum.getDynamicObject("tasknumber").getString("startdate"))
						&& Objects.nonNull(oneDatum.getString("changedeadline"))
						&& oneDatum.getDynamicObject("tasknumber").getDate("startdate").compareTo(oneDatum.getDate("changedeadline")) > 0) {
					// Rows do not stop the loop, so each offending row adds its own message to the
					// owning entity, naming that row's task number.
					this.addErrorMessage(oneTimeEntity,String.format(ResManager.loadKDString("%s：调整后计划结束日期不允许早于开始日期。", "BatchSetDeadLinePlugin_1", "hrmp-bes-opplugin",
							new Object[0]),oneDatum.getDynamicObject("tasknumber").getString("number")));
				}
			}
		}
	}

}
