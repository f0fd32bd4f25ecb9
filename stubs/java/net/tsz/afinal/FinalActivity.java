// Stand-in for the afinal library's FinalActivity: after setContentView fills the @ViewInject fields and wires their handlers.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public class FinalActivity extends Activity {

	/**
	 * Only this overload injects; afinal's FinalActivity also injects after setContentView(View)
	 * and setContentView(View, LayoutParams).
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View view = findViewById(vi.id());
				f.setAccessible(true);
				try {
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view == null)
					continue;
				// Only click and itemClick are wired here; afinal's @ViewInject also has
				// longClick, itemLongClick and select handlers.
				final String click = vi.click(), itemClick = vi.itemClick();
				if (click.length() > 0)
					view.setOnClickListener(v -> call(click, new Class<?>[] { View.class }, v));
				if (itemClick.length() > 0)
					((AdapterView<?>) view).setOnItemClickListener((parent, v, position, id) -> call(itemClick,
							new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, v, position, id));
			}
		}
	}

	/** Calls the public method of that name; a method the class lacks does nothing. */
	private void call(String name, Class<?>[] types, Object... args) {
		Method m;
		try {
			m = getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			m.invoke(this, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
