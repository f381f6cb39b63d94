/*
 * Turns a stored Message into a serializable send payload, always with msgType 1 and addressed to
 * the message group's groupId.
 */
package com.quadavan.hiyd.message;

import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.entity.User;

import java.io.Serializable;

public class SendVO implements Serializable {
    public String msgId;
    public int msgType;
    public String receiver;
    /**
     * text－文本
     */
    public String contentType;
    public String content;
    public String senderUid;
    public User sender;

    public static SendVO build(Message message) {
        SendVO vo = new SendVO();
        vo.msgId = message.sendId;
        vo.msgType = 1;
        vo.receiver = message.group.groupId;
        vo.contentType = message.contentType;
        // Only contentType "text" sends content; every other type, null included, sends
        // contentExtra.
        if ("text".equals(message.contentType)) {
            vo.content = message.content;
        } else {
            vo.content = message.contentExtra;
        }
        // message.group and the returned sender must be non-null, or a NullPointerException is
        // thrown.
        vo.sender = message.createUser();
        vo.senderUid = vo.sender.id;
        return vo;
    }
}
