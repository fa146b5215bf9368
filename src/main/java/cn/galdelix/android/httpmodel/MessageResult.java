/*
 * Binds Result to Message without adding fields or methods.
 */
package cn.galdelix.android.httpmodel;

public class MessageResult extends Result<Message> {

}
