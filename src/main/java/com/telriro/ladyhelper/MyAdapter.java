/*
 * Shows rows through RowAdapter with the row_text layout; all behavior comes from RowAdapter.
 */
package com.telriro.ladyhelper;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class MyAdapter extends RowAdapter {
	public MyAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.row_text);
	}
}
