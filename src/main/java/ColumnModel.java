/*
 * Keeps a list object's columns in the order they are added.
 */
import java.util.Vector;

/**
 * The columns of a list object.
 */
public class ColumnModel
{
    public static final int COLUMN_F1 = 1;
    public static final int COLUMN_F2 = 2;
    public static final int COLUMN_F3 = 3;

    public Vector columns = new Vector();

    public void add(ColumnDef column)
    {
        // Duplicates are kept; nothing is checked.
        columns.addElement(column);
    }
}
