/*
 * Narrows ServiceResponse so the result is an array of D, and adds a total.
 */
package org.gardavan.content;

public interface ServiceListResponse<C,D> extends ServiceResponse<C,D[]> {
    C getResponseCode();
    boolean isFailed();
    D[] getResult();
    public int getTotal();
}
