/*
 * Profile tab that shows the logged-in user's head image, nickname and brief, or an anonymous
 * placeholder, plus rows for feedback, web pages, ad settings and a version check. initView binds
 * the views and the login, edit and record-link clicks, and initData adds the remaining row
 * clicks. On each resume, onResume switches the visible header block and fills the views from
 * UserUtils' cached user info, while getUserInfo refreshes that cache from the server.
 * checkVersion asks the API whether an upgrade exists and either opens a dialog or shows a toast.
 */
package com.quarevo.shiyan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.MyAdSetActivity;
import com.quarevo.shiyan.activity.MyFeedbackActivity;
import com.quarevo.shiyan.activity.MyUserUpdateActivity;
import com.quarevo.shiyan.activity.WebActivity;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.UpgradeInfo;
import com.quarevo.shiyan.entity.UserInfoBean;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.UpgradeDialogUtil;
import com.quarevo.shiyan.util.UserUtils;
import com.quarevo.shiyan.view.CircleTransform;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyFragment extends BaseFragment {

	private ImageView headImg;
	private TextView nickname;
	private TextView brief;
	private RelativeLayout myUpdate;
	private RelativeLayout myFeedback;
	private RelativeLayout myPrivacyPolicy;
	private RelativeLayout myUserProtocol;
	private RelativeLayout myAdSet;
	private RelativeLayout anonymousRl;
	private RelativeLayout userInfoRl;
	private ImageView userInfoEdit;
	private TextView icpBeian;

	/**
	 * Creates the fragment without an arguments bundle.
	 */
	public static MyFragment newInstance() {
		return new MyFragment();
	}

	@Override
	protected int initLayout() {
		return R.layout.fragment_my;
	}

	@Override
	protected void initView() {
		headImg = mRootView.findViewById(R.id.img_header);
		nickname = mRootView.findViewById(R.id.nickname);
		brief = mRootView.findViewById(R.id.brief);
		myUpdate = mRootView.findViewById(R.id.my_update);
		myFeedback = mRootView.findViewById(R.id.my_feedback);
		myPrivacyPolicy = mRootView.findViewById(R.id.my_privacy_policy);
		myUserProtocol = mRootView.findViewById(R.id.my_user_protocol);
		myAdSet = mRootView.findViewById(R.id.ad_set);
		anonymousRl = mRootView.findViewById(R.id.anonymousRl);
		userInfoRl = mRootView.findViewById(R.id.userInfoRl);

		// The anonymous row opens login directly, while the edit icon below goes through
		// navigateToByAuth.
		anonymousRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(LoginActivity.class);
			}
		});

		userInfoEdit = mRootView.findViewById(R.id.userInfoEdit);
		userInfoEdit.setOnClickListener(view -> {
			navigateToByAuth(MyUserUpdateActivity.class, null);
		});

		icpBeian = mRootView.findViewById(R.id.icpBeian);
		// WebActivity takes the page address under "url" and its heading under "title", the same
		// keys used by the privacy and user-agreement rows.
		icpBeian.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://beian.miit.gov.cn");
			bundle.putString("title", "APP备案查询");
			navigateToWithBundle(WebActivity.class, bundle);
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cache is read before the login check, so its fields are also shown when the user is
		// not logged in, as long as it is non-null.
		UserInfoBean userInfoBean = UserUtils.getUserInfo();
		if (UserUtils.isLogin()) {
			userInfoRl.setVisibility(View.VISIBLE);
			anonymousRl.setVisibility(View.GONE);
			// The fetch only updates UserUtils, while the views below use the value read above, so
			// newly fetched data appears on the next resume.
			getUserInfo();
		} else {
			anonymousRl.setVisibility(View.VISIBLE);
			userInfoRl.setVisibility(View.GONE);
			// A non-empty head URL in the cached info replaces this placeholder through the
			// Picasso load below.
			headImg.setImageResource(R.drawable.anonymous_portrait);
		}

		if (userInfoBean != null) {
			// An empty head URL leaves whatever image the view already shows.
			if (!StringUtil.isEmpty(userInfoBean.getHeadUrl())) {
				Picasso.get().load(userInfoBean.getHeadUrl())
						.transform(new CircleTransform())
						.into(headImg);
			}

			nickname.setText(userInfoBean.getNickName());

			if (!StringUtil.isEmpty(userInfoBean.getBrief())) {
				brief.setText(userInfoBean.getBrief());
			} else {
				brief.setText("这个家伙很懒，什么都没写~");
			}

		}
	}

	/**
	 * Registers the remaining row clicks on views found in initView, so it depends on initView
	 * having run first.
	 */
	@Override
	protected void initData() {
		myFeedback.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("title", "意见反馈");
			navigateToWithBundle(MyFeedbackActivity.class, bundle);
		});

		myPrivacyPolicy.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://app.example/privacy.html");
			bundle.putString("title", "隐私政策");
			navigateToWithBundle(WebActivity.class, bundle);
		});

		myUserProtocol.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://app.example/user.html");
			bundle.putString("title", "用户协议");
			navigateToWithBundle(WebActivity.class, bundle);
		});

		myUpdate.setOnClickListener(view -> {
			checkVersion();
		});

		myAdSet.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("title", "广告设置");
			navigateToWithBundle(MyAdSetActivity.class, bundle);
		});
	}

	private void checkVersion() {
		// The version sent is a fixed literal, and the server's reply decides whether an upgrade
		// is offered.
		RetrofitUtils.getApiService().checkVersion("2.1.5")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(bindRxLifecycle())
				.subscribe(new HttpResultSubscriber<HttpResult<UpgradeInfo>>() {
					@Override
					public void onSuccess(HttpResult<UpgradeInfo> httpResult) {
						UpgradeInfo upgradeInfo = httpResult.getData();
						// A reply without data is a failed check. newInfo must be non-null. An
						// available upgrade whose isEnable is not 1 shows the same toast as no
						// upgrade.
						if (upgradeInfo == null) {
							showToast("网络开小差了");
						} else if (upgradeInfo.getUpgrade()) {
							UpgradeInfo.NewInfo newInfo = upgradeInfo.getNewInfo();
							// The dialog opens only when isEnable equals exactly 1.
							if (newInfo.getIsEnable() == 1) {
								UpgradeDialogUtil.showNewVersionDialog(getActivity(), newInfo);
							} else {
								showToast("已经是最新版本");
							}
						} else {
							showToast("已经是最新版本");
						}
					}

					@Override
					public void onFailure(ApiException e) {
						showToast("网络开小差了");
					}
				});
	}

	/**
	 * Stores a successful reply's data in UserUtils. A reply that is not a success is ignored
	 * without feedback, and only a network failure shows a toast.
	 */
	private void getUserInfo() {
		RetrofitUtils.getApiService().getUserInfo()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(bindRxLifecycle())
				.subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
					@Override
					public void onSuccess(HttpResult<UserInfoBean> httpResult) {
						if (httpResult.isSuccess()) {
							UserUtils.setUserInfo(httpResult.getData());
						}
					}

					@Override
					public void onFailure(ApiException throwable) {
						showToast("网络开小差了");
					}
				});
	}

}
