/*
 * Adds a once-only refresh to ORMLite's BaseDaoEnabled. If refresh fails, the flag stays false, so
 * a later call tries again.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;

public class DaoEnabled<T, ID> extends BaseDaoEnabled<T, ID> {

	private boolean refreshedOnce;

	public synchronized void refreshOnce() {
		if(!refreshedOnce) {
			try {
				refresh();
				refreshedOnce = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
