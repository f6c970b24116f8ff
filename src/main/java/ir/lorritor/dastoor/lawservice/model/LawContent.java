/*
 * ORMLite-mapped block of a law's text, arranged as a tree through the parent column. The content
 * column holds text that has passed through Service.encryptDecrypt. getContent runs it back
 * through once and caches the readable form, and setContent does the reverse, so both directions
 * use the same call. Child lists are queried lazily through the DAO and cached per instance.
 * Equality and hashing use only the id.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ir.lorritor.dastoor.lawservice.Service;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "law_content")
public class LawContent extends DaoEnabled<LawContent, Integer> {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_LAW = "law_id";
	public static final String PROPERTY_LEVEL = "level";
	public static final String PROPERTY_BLOCK_NO = "block_number";
	public static final String PROPERTY_CONTENT = "content";
	public static final String PROPERTY_PARENT = "parent";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_LAW, foreign = true, index = true, indexName=PROPERTY_LAW + "_index")
	private Law law;
	@DatabaseField(columnName = PROPERTY_LEVEL, index = true, indexName=PROPERTY_LEVEL + "_index")
	private int level;
	@DatabaseField(columnName = PROPERTY_BLOCK_NO, index = true, indexName=PROPERTY_BLOCK_NO + "_index")
	private int blockNo;
	@DatabaseField(columnName = PROPERTY_CONTENT)
	private String content;
	@DatabaseField(columnName = PROPERTY_PARENT, foreign = true, index = true, indexName=PROPERTY_PARENT + "_index")
	private LawContent parent;
    /**
     * Caches filled on first use and never reloaded. A failed query stores an empty list, so it is
     * not retried.
     */
    private List<LawContent> children;
	private List<LawContent> tocChildren;
	private String decryptedContent;

    public LawContent() {
    }

    // Copy properties of the given lawContent into this content.
	public LawContent(LawContent lawContent) {
		// Law, parent and the caches are not copied. Content is copied in stored form, so the copy
		// decodes it itself on first getContent.
		this.id = lawContent.getId();
		this.level = lawContent.getLevel();
		this.blockNo = lawContent.getBlockNo();
		this.content = lawContent.content;
	}

    public int getId() {
		return id;
	}

	public Law getLaw() {
		if(law != null) {
			law.refreshOnce();
		}
		return law;
	}

	public int getLevel() {
		return level;
	}

	public LawContent getParent() {
		if(parent != null) {
			parent.refreshOnce();
		}
		return parent;
	}

	public int getBlockNo() {
		return blockNo;
	}

	public String getContent() {
		// Decoding happens once per instance. Later changes to the content field through anything
		// but setContent are not seen.
		if(decryptedContent == null) {
			decryptedContent = Service.getInstance().encryptDecrypt(content);
		}
		return decryptedContent;
	}

	public static enum PureTextType {
		RemoveHyperlink,
		RemoveAllTags
	}

	/**
	 * RemoveHyperlink drops only opening tags starting with Pavaraqi, Link or a. Closing tags such
	 * as "</a>" begin with "</" and stay. RemoveAllTags, or any other value, strips every tag.
	 */
	public String getPureText(PureTextType pureTextType) {
		switch (pureTextType) {

			case RemoveHyperlink:
				return getContent()
						.replaceAll("\\<Pavaraqi.*?>","")
						.replaceAll("\\<Link.*?>","")
						.replaceAll("\\<a.*?>","");

			case RemoveAllTags:
			default:
				return getContent().replaceAll("\\<.*?>","");
		}
	}

    public List<LawContent> getChildren() {
        if(children == null) {
            try {
                children = getDao().queryBuilder().where().eq(PROPERTY_PARENT, this).query();
            } catch (SQLException e) {
                e.printStackTrace();
                children = Collections.emptyList();
            }
        }
        return children;
    }

	public List<LawContent> getTOCChildren() {
		if(tocChildren == null) {
			try {
				// The query is the same as in getChildren, with the added condition that the level
				// column is not null. The result is cached separately.
				tocChildren = getDao().queryBuilder().where().eq(PROPERTY_PARENT, this).and().isNotNull(PROPERTY_LEVEL).query();
			} catch (SQLException e) {
				e.printStackTrace();
				tocChildren = Collections.emptyList();
			}
		}
		return tocChildren;
	}

	public void setContent(String content) {
		decryptedContent = content;
		// The readable text is cached before encoding, so a following getContent returns it
		// without another call to Service.
		this.content = Service.getInstance().encryptDecrypt(decryptedContent);
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared. Two instances with the same id but different content are equal.
		return o != null && o instanceof LawContent && this.getId() == ((LawContent) o).getId();
	}

	@Override
	public int hashCode() {
		// Equal contents have equal ids, so the id is the hash.
		return getId();
	}
}
