/*
 * Column and table names shared by the results database helper and its queries.
 */
package com.game.sql;

import android.provider.BaseColumns;

public interface SQLConstants extends BaseColumns {
	String TABLE_NAME = "RESTB";
	String NAME       = "name";
	String ELAPSED    = "elapsed";
	String TOTAL      = "total";
	String DATE       = "time";
	String SUBMITTED  = "submitted";
}
