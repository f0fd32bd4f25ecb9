/*
 * Parses each array entry into an area object and a name kept in parallel lists, then shows the
 * names. A tap returns the matching area object with RESULT_OK and closes the screen.
 */
package com.elrotor.jiulongpo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrotor.jiulongpo.dataclass.PoliticsAreaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择问政的所属区域：区域来自数组politics_areas（每项为“编码,名称”），点一项即以"area"返回
 */
public class PoliticsAreaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.politics_area_activity);
		final List<PoliticsAreaVo> areas = new ArrayList<PoliticsAreaVo>();
		List<String> names = new ArrayList<String>();
		for (String item : getResources().getStringArray(R.array.politics_areas)) {
			// Each entry must hold a comma, or codeName[1] throws. Parts after a second comma are
			// ignored.
			String[] codeName = item.split(",");
			areas.add(new PoliticsAreaVo(codeName[0], codeName[1]));
			names.add(codeName[1]);
		}
		ListView list = (ListView) findViewById(R.id.politics_area_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match the areas list because both lists were filled in the same
				// order.
				setResult(RESULT_OK, new Intent().putExtra("area", areas.get(position)));
				finish();
			}
		});
	}
}
