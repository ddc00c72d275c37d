/*
 * Shows a cartoon-likeness report built from the intent extras: two portraits, a name and a
 * similarity value. The same values fill a SimilarReportForm. The share button posts that form to
 * the server once, keeps the returned image URL, and then opens the share panel for that image.
 * Later shares reuse the stored URL without another request. The return and retest buttons both go
 * to DiscoveryCartoonActivity.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.SimilarReportForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class DiscoveryCartoonReportActivity extends BaseActivity {
	private Button returnBtn;
	private Button btnRetest;
	private Button shareBtn;
	private ImageView picPortrait;
	private ImageView picPortraitSimilar;
	private TextView tvName;
	private TextView tvSimilarVal;
	private Dialog mDialog;
	/**
	 * Filled in initData and sent as the request body by downloadAndShare, so it holds the values
	 * this screen displays.
	 */
	private SimilarReportForm similarReportForm = new SimilarReportForm();
	/**
	 * Null until the first successful download; once set, later share taps skip the network call
	 * and the loading dialog.
	 */
	private String shareReportUrl;
	
	@Override
	protected void initView() {
		returnBtn = findViewById(R.id.btn_cartoon_report_return);
		btnRetest = findViewById(R.id.cartoon_btn_retest);
		// Return and retest do the same thing: both open a new DiscoveryCartoonActivity.
		returnBtn.setOnClickListener(v -> {
			navigateToNew(DiscoveryCartoonActivity.class);
		});
		btnRetest.setOnClickListener(v -> {
			navigateToNew(DiscoveryCartoonActivity.class);
		});

		picPortrait = findViewById(R.id.pic_portrait);
		picPortraitSimilar = findViewById(R.id.pic_portrait_similar);
		tvName = findViewById(R.id.tv_name);
		tvSimilarVal = findViewById(R.id.tv_similarVal);
		shareBtn = findViewById(R.id.cartoon_btn_share);

		shareBtn.setOnClickListener(v -> {
			downloadAndShare();
		});
		
	}
	
	private void downloadAndShare() {
		// Reuse the report URL once it has been generated
		if(!StringUtil.isEmpty(shareReportUrl)) {
			share();
			return;
		}
		
		// The dialog stays up while the request runs; both onSuccess and onFailure close it before
		// doing anything else.
		mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
		RetrofitUtils.getApiService().similarReportDownload(similarReportForm)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(bindRxLifecycle())
				.subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
			@Override
			public void onSuccess(HttpResult<Map<String, String>> result) {
				LoadDialogUtils.closeDialog(mDialog);
				// A reply can arrive and still report failure; that case shows a toast and leaves
				// shareReportUrl unset, so the next tap retries.
				if(result.isSuccess()) {
					Map<String, String> data = result.getData();
					String reportUrl = data.get("url");
					// Stored before share() is called, because share() reads the field rather than
					// taking a parameter.
					shareReportUrl = reportUrl;
					share();
				} else {
					showToast("生成失败，请把问题反馈给我们");
				}
			}
			@Override
			public void onFailure(ApiException e) {
				LoadDialogUtils.closeDialog(mDialog);
				showToast("网络连接失败");
			}
		});
	}
	
	private void share() {
		UMImage image = new UMImage(mContext, shareReportUrl);
		// Thumbnail is the same image resized by the OSS image service
		image.setThumb(new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit"));
		// Only the three listed platforms appear in the panel, and shareListener receives every
		// outcome.
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA).withText(
				"识颜-AI图像潮玩社区").withMedia(image).setCallback(shareListener).open();
	}
	
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.i("successResult", "分享成功");
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Log.e("shareFail", "分享失败： " + platform.getName());
			Log.e("shareFail", t.toString());
			// The error is matched on its message text, so only a WeChat or Moments failure whose
			// message contains that phrase gets the install-WeChat prompt; every other error shows
			// the generic toast.
			if((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && t.toString().contains
					("没有安装应用")) {
				showToast("请先安装微信客户端");
			} else {
				showToast("分享失败");
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Log.i("cancelResult", "取消分享");
		}
	};
	
	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		// Missing extras fall back to defaults; for example, a missing similarVal shows "0%", and
		// the same default goes into the form.
		String picUrl = extras.getString("picUrl", "");
		String name = extras.getString("name", "无");
		String similarVal = extras.getString("similarVal", "0%");
		String faceUrl = extras.getString("faceUrl", "");
		Picasso.get().load(picUrl).transform(new CircleTransform()).into(picPortrait);
		Picasso.get().load(faceUrl).transform(new CircleTransform()).into(picPortraitSimilar);
		tvName.setText(name);
		tvSimilarVal.setText(similarVal);
		
		// The form carries the fixed type "cartoon" together with the displayed values.
		similarReportForm.setType("cartoon");
		similarReportForm.setName(name);
		similarReportForm.setOriginHead(picUrl);
		similarReportForm.setResultHead(faceUrl);
		similarReportForm.setSimilarVal(similarVal);
		
		EventUtil.report("CARTOON", "report", this);
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_discovery_cartoon_report;
	}
	
}
