/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the one type that
 * SmsSender names, with none of its members, since none is called.
 */
package javax.wireless.messaging;

public interface Message {
}
