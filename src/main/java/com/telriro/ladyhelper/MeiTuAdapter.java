/*
 * Shows rows through RowAdapter with the row_image layout; all other behavior is RowAdapter's.
 */
package com.telriro.ladyhelper;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class MeiTuAdapter extends RowAdapter {
	public MeiTuAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.row_image);
	}
}
