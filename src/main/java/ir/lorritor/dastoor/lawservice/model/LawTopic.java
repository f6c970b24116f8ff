/*
 * ORMLite-mapped join row that links one law to one topic. Many such rows give the many-to-many
 * relation between laws and topics. Each getter calls refreshOnce on the linked object, so its
 * columns are loaded on first access.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "law_topic")
public class LawTopic extends DaoEnabled<LawTopic, Integer> implements Serializable {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_LAW_ID = "law_id";
	public static final String PROPERTY_TOPIC_ID = "topic_id";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	/**
	 * Both foreign keys are indexed, so lookups by law or by topic avoid a full table scan.
	 */
	@DatabaseField(columnName = PROPERTY_LAW_ID, foreign = true, index = true, indexName=PROPERTY_LAW_ID + "_index")
	private Law law;
	@DatabaseField(columnName = PROPERTY_TOPIC_ID, foreign = true, index = true, indexName=PROPERTY_TOPIC_ID + "_index")
	private Topic topic;

	public int getId() {
		return id;
	}

	public Law getLaw() {
		if(law != null) {
			law.refreshOnce();
		}
		return law;
	}

	public Topic getTopic() {
		if(topic != null) {
			topic.refreshOnce();
		}
		return topic;
	}

}
