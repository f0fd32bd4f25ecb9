/*
 * Offers a two-item dialog for adding a picture: take a photo into a given file, or open
 * ImageGridActivity to pick up to a given count. The context must be an Activity, because both
 * choices start activities from it. A camera result returns to that activity's onActivityResult
 * with request code 1.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elrotor.jiulong.activity.ImageGridActivity;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;

public class AddPicture {
	private Context context;

	/**
	 * Read once in the constructor, not on each click.
	 */
	private boolean isSdCardExists = false;

	public AddPicture(Context context) {
		this.context = context;
		isSdCardExists = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void add(final String imagePath, final int MaxCount) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.please_select_item)
				.setItems(
						new String[] { "拍照", "从图库选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index of the tapped item: 0 is the camera and 1 is
								// the gallery.
								switch (which) {
								case 0:
									if (isSdCardExists) {
										Intent takePhotosIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// EXTRA_OUTPUT makes the camera write the full image to
										// imagePath, so the caller reads that file rather than the
										// returned intent.
										takePhotosIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(imagePath)));
										((Activity) context)
												.startActivityForResult(
														takePhotosIntent, 1);
									} else {
										MessageUtil.alertMessage(context, "SD卡已卸载或不可用!");
									}
									break;
								case 1:
									// Started without requesting a result; the limit travels under
									// the key "MaxCount".
									Intent intent = new Intent(context,ImageGridActivity.class);
									intent.putExtra("MaxCount", MaxCount);
									((Activity) context).startActivity(intent);
									break;
								default:
									break;
								}
							}
						}).show();

	}

	/**
	 * Shows a notice with one button whose listener is empty; the AlertDialog button still closes
	 * the dialog.
	 */
	public void alertDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("你选择的不是有效的图片")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

}
