/*
 * ORMLite entity for table tb_searchrecord in which each row stores one search string in record.
 * Extending BaseDaoEnabled lets an instance run its own create or update once a DAO is set on it.
 */
package com.elrotor.jiulongpo.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tb_searchrecord")
public class SearchSpDataClass extends BaseDaoEnabled<SearchSpDataClass, Integer>{
	/**
	 * generatedId means the database assigns this value when the row is created.
	 */
	@DatabaseField(generatedId=true) private int id;
	@DatabaseField private String record;
	private static final long serialVersionUID = 1L;
	
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}

}
