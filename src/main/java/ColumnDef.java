/**
 * A column given by an id number and a name.
 */
public class ColumnDef
{
    public int id;
    public String name;

    public ColumnDef(int id, String name)
    {
        this.id = id;
        this.name = name;
    }
}
