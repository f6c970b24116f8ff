/*
 * Sort orders for law lists, with helpers that map each order to its title string resource and to
 * its position in declaration order.
 */
package ir.lorritor.dastoor.lawservice;

import ir.lorritor.dastoor.R;

import java.io.Serializable;

public enum Order implements Serializable {
	DefaultRank,New2Old,Old2New,VisitCount;
	
	public static int getTitleResId(Order order) {
		switch (order) {
		case DefaultRank: return R.string.laws_list_order_default;
		case New2Old: return R.string.laws_list_order_new_to_old;
		case Old2New: return R.string.laws_list_order_old_to_new;
		case VisitCount: return R.string.laws_list_order_visit_count;
		default: return 0;
		}
	}
	
	/**
	 * Gives the same value as ordinal(), so New2Old gives 1; a null order gives -1.
	 */
	public static int getIndex(Order order) {
		int i=0;
		for (Order tmpOrder:Order.values()) {
			if (tmpOrder.equals(order)) return i;
			i++;
		}
		return -1;
	}
}
