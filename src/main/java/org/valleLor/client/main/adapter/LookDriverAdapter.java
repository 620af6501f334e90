/*
 * List adapter for nearby drivers. Each row shows name, code, rounded distance and avatar, opens
 * DriverDetails on tap, and lists the driver's comments. Avatars come from AsyncImageLoader and
 * comments from a background server query. Both results call notifyDataSetChanged, so getView runs
 * again and finds them in the loader cache or on the DriverBean. A null comment list means not yet
 * loaded; an empty one means none.
 */
package org.valleLor.client.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.valleLor.client.common.AsyncImageLoader;
import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.R;
import org.valleLor.client.main.activity.DriverDetails;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;

/**
 * 司机列表：姓名、编号、距离、头像，以及该司机收到的评价
 */
public class LookDriverAdapter extends ArrayAdapter<DriverBean> {
	private final Context context;
	private final LayoutInflater inflater;
	private final AsyncImageLoader imageLoader = new AsyncImageLoader();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 已在查询评价的司机 */
	private final Set<String> loading = new HashSet<String>();

	public LookDriverAdapter(Context context, List<DriverBean> drivers) {
		super(context, 0, drivers);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vallelor_look_driver_item, null);
		}
		final DriverBean driver = getItem(position);
		((TextView) convertView.findViewById(R.id.label_name)).setText(driver.getRealname());
		((TextView) convertView.findViewById(R.id.label_qrcode)).setText(driver.getDrivercode());
		((TextView) convertView.findViewById(R.id.distance)).setText(Math.round(driver.getDistance()) + "米");
		final ImageView image = (ImageView) convertView.findViewById(R.id.driver_image);
		// The placeholder is set first so a recycled row never shows another driver's avatar while
		// this one loads.
		image.setImageResource(R.drawable.ic_small_logo);
		if (driver.getImageText() != null) {
			// On a cache miss this returns null and the callback only refreshes the list; the next
			// getView then finds the image in the loader's cache.
			Drawable cached = imageLoader.loadDrawable(driver.getImageText(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					notifyDataSetChanged();
				}
			});
			if (cached != null) {
				image.setImageDrawable(cached);
			}
		}
		convertView.findViewById(R.id.dirver_base).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen driver is handed to the next screen through the HubObject singleton,
				// not through intent extras.
				HubObject.getInstance().setDriverBean(driver);
				context.startActivity(new Intent(context, DriverDetails.class));
			}
		});
		showComments(convertView, driver);
		return convertView;
	}

	private void showComments(View row, DriverBean driver) {
		LinearLayout list = (LinearLayout) row.findViewById(R.id.comment_list);
		// Rows are recycled, so the previous driver's comment views are cleared first.
		list.removeAllViews();
		List<AppraisalBean> comments = driver.getComments();
		// The progress bar shows while comments are null, and the empty label shows only when they
		// are loaded and empty.
		row.findViewById(R.id.processBar).setVisibility(comments == null ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.comment_empty).setVisibility(
				comments != null && comments.isEmpty() ? View.VISIBLE : View.GONE);
		if (comments == null) {
			loadComments(driver);
			return;
		}
		for (AppraisalBean comment : comments) {
			View item = inflater.inflate(R.layout.driver_comment_list_item, list, false);
			((TextView) item.findViewById(R.id.customer_name)).setText(comment.getCustomerName());
			((TextView) item.findViewById(R.id.comment_time)).setText(comment.getCreateTime());
			((TextView) item.findViewById(R.id.comment_content)).setText(comment.getContent());
			list.addView(item);
		}
	}

	/**
	 * 在子线程中查询司机的评价，结果保存在司机信息中
	 */
	private void loadComments(final DriverBean driver) {
		// Set.add returns false for a uid already present, so scrolling a row back into view does
		// not start a second query for the same driver.
		if (!loading.add(driver.getUid())) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppraisalBean> comments = null;
				try {
					comments = new BridgeClient().queryCommDetail(driver.getUid());
				} catch (BridgeException e) {
					// On failure comments stays null and the driver keeps no list.
					e.printStackTrace();
				}
				final List<AppraisalBean> result = comments;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The uid is removed even after a failure, so the next getView for this
						// driver retries the query.
						loading.remove(driver.getUid());
						if (result != null) {
							// Storing the list on the DriverBean makes later getView calls render
							// it without querying again.
							driver.setComments(result);
							notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
}
