/*
 * ORMLite-mapped row of the approval_authority table with an id, a name and an order value.
 * toString returns the name, so the object shows as its name wherever text comes from toString.
 */
package ir.lorritor.dastoor.lawservice.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "approval_authority")
public class ApprovalAuthority extends DaoEnabled<ApprovalAuthority, Integer> implements Serializable {

    public static final String PROPERTY_ID = "id";
    /**
     * The name field is stored in the title column, not in a column called name.
     */
    public static final String PROPERTY_NAME = "title";
    public static final String PROPERTY_ORDER = "order";

    @DatabaseField(columnName = PROPERTY_ID, id = true)
    private int id;
    @DatabaseField(columnName = PROPERTY_NAME)
    private String name;
    @DatabaseField(columnName = PROPERTY_ORDER)
    private int order;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
