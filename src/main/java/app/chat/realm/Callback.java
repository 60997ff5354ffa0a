/*
 * Single-method interface that hands one value of type T to a consumer.
 */
package app.chat.realm;

public interface Callback<T> {
     void accept(T o);
 }
