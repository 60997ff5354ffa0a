/*
 * Declares one operation that takes a table and two column indices, a source and a destination.
 */
package app.chat.realm;

import io.realm.internal.Table;

public interface ColumnCopier
{
	void copyColumns(Table fromTable, long fromColumn, long toColumn);

}
