/*
 * Pairs a result of type R with a response code and a failure flag.
 */
package org.gardavan.content;

public interface ServiceResponse<C,R> {
    C getResponseCode();
    boolean isFailed();
    R getResult();
}
