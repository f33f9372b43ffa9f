/*
 * Shows a swipeable ViewFlow of pictures with a circle indicator, built from two comma-separated
 * intent extras. onCreate splits the picture URLs and download URLs and pairs them by index into
 * Picture items for PictureAdapter. onDestroy asks the adapter to recycle its bitmaps. The Back
 * and Home keys are consumed, so the close image is the way to leave.
 */
package com.dradelin.conveyhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dradelin.adapter.PictureAdapter;
import com.dradelin.bean.Picture;

import java.util.LinkedList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PagePush extends Activity implements View.OnClickListener {
	private ViewFlow viewFlow;
	private String[] picUrls;
	private String downloadUrl;
	private String[] urls;
	private PictureAdapter pictureAdapter;

	private LinkedList mDataList;

	private ImageView iv_close;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback runs only for configuration changes the activity declares it handles. Each
		// one is passed straight on to the ViewFlow.
		viewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);

		Intent intent = getIntent();
		downloadUrl = intent.getStringExtra("push_game_download_url");

		viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
		iv_close = (ImageView) this.findViewById(R.id.iv_close);

		Bundle bundle = getIntent().getExtras();
		String picUrl = bundle.getString("push_game_pic_url");
		// Both extras must be present, and the download list needs at least as many entries as the
		// picture list. Example: "a,b" with "x" fails at i=1 when reading urls[1].
		picUrls = picUrl.split(",");
		urls = downloadUrl.split(",");

		mDataList = new LinkedList();
		for (int i = 0; i < picUrls.length; i++) {
			Picture picture = new Picture();
			picture.setPicUrl(picUrls[i]);
			picture.setPicSex(Picture.COMMONPIC);
			picture.setDownLoadUrl(urls[i]);
			mDataList.add(picture);
		}
		
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread.
		pictureAdapter = new PictureAdapter(this, mDataList, new Handler());
		viewFlow.setAdapter(pictureAdapter);

		CircleFlowIndicator cfiPicture = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(cfiPicture);
		
		iv_close.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureAdapter.recycleBitmap();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default Back handling, which would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			// finish leads to onDestroy, where the adapter's bitmaps are recycled.
			finish();
			break;
			
		default:
			break;
		}
	}
}
