/*
 * Binds a list of string-keyed maps to rows of a given layout, reusing recycled rows. Row images
 * load on background threads into a per-adapter cache keyed by address. getView fills the texts
 * with setText and hands the image address to showImage, which reads and writes the cache only on
 * the main thread.
 */
package com.telriro.ladyhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one way the list adapters show a row: the map's "title", "content" and "date" go to the
 * TextViews of those ids that the row layout has (hidden when empty), and the web address under
 * "img" is fetched off the main thread into the ImageView "img".
 */
public class RowAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> data;
	private final int layout;
	/**
	 * A failed load stores null under its address, so containsKey stops that address from being
	 * fetched again while this adapter lives.
	 */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public RowAdapter(Context context, List<Map<String, Object>> data, int layout) {
		this.context = context;
		this.data = data;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds its old texts and image, so every field is set again below.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false);
		Map<String, Object> map = data.get(position);
		setText(row, R.id.title, map.get("title"));
		setText(row, R.id.content, map.get("content"));
		setText(row, R.id.date, map.get("date"));
		ImageView img = (ImageView) row.findViewById(R.id.img);
		if (img != null) {
			showImage(img, (String) map.get("img"));
		}
		return row;
	}

	private void setText(View row, int id, Object value) {
		TextView tv = (TextView) row.findViewById(id);
		if (tv != null) {
			// Any other value is shown through toString, so non-string values work too.
			boolean empty = value == null || "".equals(value);
			tv.setVisibility(empty ? View.GONE : View.VISIBLE);
			tv.setText(empty ? "" : value.toString());
		}
	}

	private void showImage(final ImageView img, final String url) {
		// The tag records the row's current address. Setting the cached bitmap, which is null when
		// absent, clears an image left from the row's previous use.
		img.setTag(url);
		img.setImageBitmap(images.get(url));
		if (url == null || images.containsKey(url)) {
			return;
		}
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream is = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				// Posting keeps cache writes on the main thread. The tag check drops the result
				// when the row has meanwhile been rebound to another address.
				img.post(new Runnable() {
					public void run() {
						images.put(url, loaded);
						if (url.equals(img.getTag())) {
							img.setImageBitmap(loaded);
						}
					}
				});
			}
		}.start();
	}
}
