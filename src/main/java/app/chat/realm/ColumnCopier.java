package app.chat.realm;

/**
 * Copies one column's data from one column index to another.
 */
public interface ColumnCopier
{
	void copyColumns(TableHandle fromTable, long fromColumn, long toColumn);

}
