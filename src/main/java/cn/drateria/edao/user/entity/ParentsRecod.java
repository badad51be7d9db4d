/*
 * Empty base type extended by the record and list wrapper models; it declares nothing of its own.
 */
package cn.drateria.edao.user.entity;

public class ParentsRecod {
}
