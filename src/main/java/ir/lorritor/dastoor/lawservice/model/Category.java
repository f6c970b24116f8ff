/*
 * Maps rows of the category table to an ORMLite entity keyed by an integer id, with a title.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "category")
public class Category extends DaoEnabled<Category, Integer> {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_TITLE = "title";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_TITLE)
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the title, so any list that shows items by toString() shows the title; this is null
	 * when no title is loaded.
	 */
	@Override
	public String toString() {
		return title;
	}
}
