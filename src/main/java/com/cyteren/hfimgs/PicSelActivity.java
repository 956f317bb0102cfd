/*
 * Reads the device's media store once into groups: a first group holding every picture, then one
 * group per album. showBucket switches the group that the grid's PicAdapter reads. A tap toggles a
 * picture's flag and keeps the list of selected paths in step with it. The done button shows the
 * count against PublicWay.num and is the only way to return a result; back just closes the screen.
 */
package com.cyteren.hfimgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteren.choiseimgs.ImageBucket;
import com.cyteren.choiseimgs.ImageItem;
import com.cyteren.choiseimgs.PublicWay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to PublicWay.num of the phone's pictures, album by album. Returns result 202 with
 * "RESULT_PICS_ARRAY", the chosen paths; "RESULT_PICS_ARRAY" in also marks the paths chosen before.
 */
public class PicSelActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private ImageBucket bucket;
	private ArrayList<String> selected;
	private PicAdapter adapter;
	private Button bt_picseldone;
	private TextView tv_picselbucket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picsel);
		// A missing extra starts with an empty selection.
		selected = getIntent().getStringArrayListExtra("RESULT_PICS_ARRAY");
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		findViewById(R.id.tv_picselback).setOnClickListener(this);
		bt_picseldone = (Button) findViewById(R.id.bt_picseldone);
		bt_picseldone.setOnClickListener(this);
		tv_picselbucket = (TextView) findViewById(R.id.tv_picselbucket);
		tv_picselbucket.setOnClickListener(this);
		GridView gv_picsel = (GridView) findViewById(R.id.gv_picsel);
		gv_picsel.setEmptyView(findViewById(R.id.tv_picselempty));
		gv_picsel.setOnItemClickListener(this);
		adapter = new PicAdapter();
		gv_picsel.setAdapter(adapter);
		// loadBuckets must run before showBucket(0); it creates the all-pictures group before
		// querying, so index 0 exists even when the query returns no cursor.
		loadBuckets();
		showBucket(0);
		showCount();
	}

	/**
	 * 按相册分组手机里的图片，第一组是全部图片
	 */
	private void loadBuckets() {
		ImageBucket all = newBucket("全部图片");
		Map<String, ImageBucket> byName = new HashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		// Rows come newest first, so each group lists its newest picture first, and album groups
		// appear in the order in which their newest picture is met.
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			// Rows without a file path are skipped, because the path is what gets shown and
			// selected.
			if (item.imagePath == null) {
				continue;
			}
			item.isSelected = selected.contains(item.imagePath);
			String name = cursor.getString(2) == null ? "其他" : cursor.getString(2);
			ImageBucket b = byName.get(name);
			if (b == null) {
				b = newBucket(name);
				byName.put(name, b);
			}
			b.imageList.add(item);
			b.count++;
			// The same ImageItem goes into both its album group and the all group, so toggling it
			// in one group shows in the other.
			all.imageList.add(item);
			all.count++;
		}
		cursor.close();
	}

	private ImageBucket newBucket(String name) {
		ImageBucket b = new ImageBucket();
		b.bucketName = name;
		b.imageList = new ArrayList<ImageItem>();
		buckets.add(b);
		return b;
	}

	private void showBucket(int which) {
		bucket = buckets.get(which);
		tv_picselbucket.setText("相册：" + bucket.bucketName + "(" + bucket.count + ") ▼");
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		bt_picseldone.setText("完成(" + selected.size() + "/" + PublicWay.num + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_picselback:
			finish();
			break;
		case R.id.bt_picseldone:
			Intent data = new Intent();
			data.putStringArrayListExtra("RESULT_PICS_ARRAY", selected);
			// Result code 202 carries the selected paths in the order they were chosen.
			setResult(202, data);
			finish();
			break;
		case R.id.tv_picselbucket:
			// Names are built in the order of buckets, so the index the dialog reports picks the
			// matching group.
			String[] names = new String[buckets.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = buckets.get(i).bucketName + "(" + buckets.get(i).count + ")";
			}
			new AlertDialog.Builder(this).setTitle("选择相册")
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showBucket(which);
						}
					}).show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = bucket.imageList.get(position);
		// Only adding is blocked at the limit; deselecting always works. For example, if
		// PublicWay.num were 9 and 9 pictures were chosen, tapping a new one shows the toast,
		// while tapping a marked one frees a slot.
		if (!item.isSelected && selected.size() >= PublicWay.num) {
			Toast.makeText(this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		item.isSelected = !item.isSelected;
		if (item.isSelected) {
			selected.add(item.imagePath);
		} else {
			selected.remove(item.imagePath);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// bucket is still null when the grid first gets the adapter, so the grid starts with
			// no cells.
			return bucket == null ? 0 : bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_picsel, parent, false);
			}
			ImageItem item = bucket.imageList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath,
					(ImageView) convertView.findViewById(R.id.iv_picsel));
			// The mark is set either way on every call, so a recycled cell never keeps another
			// picture's mark.
			convertView.findViewById(R.id.tv_picselmark).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
