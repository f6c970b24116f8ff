/*
 * Pairs a display title with a long value, and shows the title through toString.
 */
package ir.lorritor.dastoor.util;

public class DataValue {
	public String title;
	public Long value;

	public DataValue(String title, long value) {
		this.title = title;
		this.value = value;
	}

	@Override
	public String toString() {
		return title;
	}

	/**
	 * Empty or null gives false, and "0" or "00" gives false. "5" gives true, and so does
	 * "99999999999", because it overflows int and is treated like non-numeric text.
	 */
	public static boolean isValuableAmount(CharSequence value) {
		
		if(value != null && value.length() > 0) {
			try {
				int amount = Integer.valueOf(value.toString());
				return amount != 0;
			}
			catch (NumberFormatException e) {
				// Non-numeric text counts as a valuable amount.
				return true;
			}
		}
		return false;
	}
}
