/*
 * Exposes an array of D items together with an integer total.
 */
package org.gardavan.content;

public interface ListLoadResult<D> {
    public D[] getData();
    public int getTotal();
}
