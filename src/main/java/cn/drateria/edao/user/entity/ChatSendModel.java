/*
 * Adds nothing to ChatModel; it only gives sent messages their own type.
 */
package cn.drateria.edao.user.entity;

public class ChatSendModel extends ChatModel {
}
