// Stand-in for the afinal library's FinalDb: keeps objects in SQLite, one table per class with a column per field.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private final Context context;

	private FinalDb(Context context) {
		this.context = context;
	}

	/**
	 * isDebug is ignored here, while afinal logs the SQL it runs when it is true.
	 */
	public static FinalDb create(Context context, boolean isDebug) {
		return new FinalDb(context.getApplicationContext());
	}

	public void save(Object entity) {
		SQLiteDatabase db = open(entity.getClass());
		try {
			ContentValues cv = new ContentValues();
			// Only String and int fields are stored and no id column is added, whereas afinal maps
			// more field types and keys each row by the entity's id.
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				cv.put(f.getName(), v == null ? null : String.valueOf(v));
			}
			db.insert(table(entity.getClass()), null, cv);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
	}

	/** strWhere: an SQL condition, or null for every row. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open(clazz);
		Cursor c = db.query(table(clazz), null, strWhere, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T o = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (f.getType() == String.class)
						f.set(o, c.getString(i));
					else
						f.setInt(o, c.getInt(i));
				}
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	public void deleteAll(Class<?> clazz) {
		SQLiteDatabase db = open(clazz);
		db.delete(table(clazz), null, null);
		db.close();
	}

	private SQLiteDatabase open(Class<?> clazz) {
		SQLiteDatabase db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
		StringBuilder cols = new StringBuilder();
		for (Field f : fields(clazz)) {
			cols.append(cols.length() > 0 ? ", " : "").append('"').append(f.getName()).append('"')
					.append(f.getType() == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (" + cols + ")");
		return db;
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	/** the declared non-static fields of type String or int (the kinds the cached entities have) */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
					|| (f.getType() != String.class && f.getType() != int.class))
				continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}
}
