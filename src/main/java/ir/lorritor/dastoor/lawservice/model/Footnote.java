/*
 * ORMLite-mapped footnote row holding an id and markup content.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "footnote")
public class Footnote extends DaoEnabled<Footnote, Integer> {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_CONTENT = "content";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_CONTENT)
	private String content;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The lazy pattern removes each tag, so "a<b>c</b>" becomes "ac". A null content throws
	 * NullPointerException.
	 */
	public String getPureText() {
		return getContent().replaceAll("\\<.*?>","");
	}

}
