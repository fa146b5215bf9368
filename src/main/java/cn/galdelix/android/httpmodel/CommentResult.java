/*
 * Fixes the type parameter of Result to Comment, adding no members of its own.
 */
package cn.galdelix.android.httpmodel;

public class CommentResult extends Result<Comment> {
}
