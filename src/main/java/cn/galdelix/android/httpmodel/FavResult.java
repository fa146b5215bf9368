/*
 * Binds Result to Fav, so getResult yields a ResultCount of Fav.
 */
package cn.galdelix.android.httpmodel;

public class FavResult extends Result<Fav> {
}
