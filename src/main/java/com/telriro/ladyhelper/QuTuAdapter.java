/*
 * Shows rows through RowAdapter using the row_image layout; every other behavior is RowAdapter's.
 */
package com.telriro.ladyhelper;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class QuTuAdapter extends RowAdapter {
	public QuTuAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.row_image);
	}
}
