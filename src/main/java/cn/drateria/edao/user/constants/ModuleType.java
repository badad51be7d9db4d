package cn.drateria.edao.user.constants;

/**
 * Declaration order fixes ordinal() and values() order, so reordering changes both.
 */
public enum ModuleType {

	BloodGlucose,// 血糖
	BloodPressure,// 血压
	PregnancyChange,// 孕程变化
	VaccinePlan,// 疫苗计划
	GrowRecode,// 成长记录
	DoctorSaid,// 医生说
	PabulumClass// 营养课堂
}
