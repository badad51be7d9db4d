/*
 * Declares no members of its own, so it behaves exactly as BaseUserModel.
 */
package cn.drateria.edao.user.entity;

public class UserInfoModel extends BaseUserModel {
}
