package kd.hr.hbp.opplugin.web;

/**
 * Stand-in of the host platform's operation plug-in base for bills; it behaves as
 * {@link HRDataBaseOp}.
 */
public class HRCoreBaseBillOp extends HRDataBaseOp {
}
