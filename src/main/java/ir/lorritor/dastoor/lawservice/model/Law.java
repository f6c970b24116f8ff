/*
 * ORMLite-mapped law row with a title, approval date and year, a type, a visit count, and foreign
 * links to an approval authority and a category. The foreign getters call refreshOnce before
 * returning, so the linked object's own columns are read from the database on first access. Topics
 * are not stored on the row. They are looked up through Service on each call.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ir.lorritor.dastoor.lawservice.Service;

import java.util.List;

@DatabaseTable(tableName = "law")
public class Law extends DaoEnabled<Law, Integer> {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_APPROVAL_DATE = "approval_date";
	public static final String PROPERTY_APPROVAL_YEAR = "approval_year";
	public static final String PROPERTY_APPROVAL_AUTHORITY = "approval_authority_id";
	public static final String PROPERTY_CATEGORY = "category_id";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_VISIT_COUNT = "visit_count";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_TITLE)
	private String title;
	@DatabaseField(columnName = PROPERTY_APPROVAL_DATE)
	private String approvalDate;
	@DatabaseField(columnName = PROPERTY_APPROVAL_AUTHORITY, foreign = true)
	private ApprovalAuthority approvalAuthority;
	/**
	 * The category and type columns each get a named index, for example "category_id_index".
	 */
	@DatabaseField(columnName = PROPERTY_CATEGORY, foreign = true, index = true, indexName=PROPERTY_CATEGORY + "_index")
	private Category category;
	/**
	 * ENUM_INTEGER stores the constant's ordinal, so reordering LawType constants changes what
	 * existing rows mean.
	 */
	@DatabaseField(columnName = PROPERTY_TYPE, index = true, indexName=PROPERTY_TYPE + "_index", dataType = DataType.ENUM_INTEGER)
	private LawType type;
	@DatabaseField(columnName = PROPERTY_APPROVAL_YEAR)
	private int approvalYear;
	@DatabaseField(columnName = PROPERTY_VISIT_COUNT)
	private int visitCount;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getApprovalDate() {
		return approvalDate;
	}

	public ApprovalAuthority getApprovalAuthority() {
		if(approvalAuthority != null) {
			approvalAuthority.refreshOnce();
		}
		return approvalAuthority;
	}

	public Category getCategory() {
		if(category != null) {
			category.refreshOnce();
		}
		return category;
	}

	public LawType getType() {
		return type;
	}

	public int getApprovalYear() {
		return approvalYear;
	}

	public List<Topic> getTopic() {
		return Service.getInstance().getLawTopics(this);
	}

	/**
	 * This changes only the in-memory field. The database sees it only when the object is saved
	 * through its DAO, for example with update().
	 */
	public void incrementVisitCount() {
		++visitCount;
	}

}
