/*
 * ORMLite-mapped row of the annotate table that ties note text to one law content and to that
 * content's law. The content constructor copies the law from the content, so both foreign keys are
 * set together. Each getter calls refreshOnce on a non-null foreign object before returning it,
 * because a foreign field read from the database holds only its id.
 */
package ir.lorritor.dastoor.lawservice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ir.lorritor.dastoor.lawservice.model.DaoEnabled;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;

@DatabaseTable(tableName="annotate")
public class Annotate extends DaoEnabled<Annotate, Integer> {
	static final String PROPERTY_ID = "id";
	/**
	 * generatedId lets the database assign the id on insert; an object built here holds 0 until
	 * stored.
	 */
	@DatabaseField(columnName=PROPERTY_ID,generatedId=true)
	private int id;
	
	static final String PROPERTY_LAW_CONTENT = "law_content_id";
	@DatabaseField(columnName=PROPERTY_LAW_CONTENT,foreign=true)
	private LawContent lawContent;
	
	static final String PROPERTY_LAW = "law_id";
	@DatabaseField(columnName=PROPERTY_LAW,foreign=true)
	private Law law;
	
	public String getAnnotate() {
		return annotate;
	}

	public void setAnnotate(String annotate) {
		this.annotate = annotate;
	}

	static final String PROPERTY_ANNOTATE = "annotate";
	@DatabaseField(columnName=PROPERTY_ANNOTATE)
	private String annotate;

	/**
	 * No-argument constructor that ORMLite uses to build rows it reads.
	 */
	public Annotate() {
		super();
	}
	
	public Annotate(LawContent lawContent, String annotate) {
		super();
		// lawContent must not be null, since its law is read here.
		this.law = lawContent.getLaw();
		this.lawContent = lawContent;
		this.annotate = annotate;
	}

	public int getId() {
		return id;
	}

	public Law getLaw() {
		if (law != null) law.refreshOnce();
		return law;
	}
	
	public LawContent getLawContent() {
		if (lawContent != null) lawContent.refreshOnce();
		return lawContent;
	}
}
