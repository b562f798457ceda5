// 代替融云 IMLib 的 Message：收到的一条消息
package io.rong.imlib.model;

public class Message {
}
