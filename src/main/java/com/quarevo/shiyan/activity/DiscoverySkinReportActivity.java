/*
 * Shows the result of a skin analysis. initView binds the layout's buttons, the portrait image and
 * one text view per measured trait. initData then reads each value from the launching Intent's
 * extras by key, writes it into the matching view, and loads the portrait through Picasso cropped
 * by CircleTransform. The return and retest buttons both lead to DiscoverySkinActivity, while the
 * share button opens a Umeng share panel whose outcome is handled by shareListener. initData
 * writes into the views that initView found, so initView has to run first.
 */
package com.quarevo.shiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class DiscoverySkinReportActivity extends BaseActivity {
    private Button returnBtn;
    private Button reTestBtn;
    private Button shareBtn;
    private ImageView reportPicUrl;//半身像
    private TextView info_score;//肤质的分情况

    /**
     * Each of these text views shows the Intent extra of the same name and is filled once in
     * initData; each id must exist in the layout returned by initLayout, or findViewById returns
     * null and the later setText fails.
     */
    private TextView info_skinType;//肤质表情况
    private TextView info_skinColor;
    private TextView info_leftEyelids;
    private TextView info_rightEyelids;
    private TextView info_eyePouch;
    private TextView info_darkCircle;
    private TextView info_blackhead;
    private TextView info_acne;
    private TextView info_crowsFeet;
    private TextView info_foreheadWrinkle;
    private TextView info_eyeFinelines;
    private TextView info_glabellaWrinkle;
    private TextView info_nasolabialFold;
    private TextView info_poresForehead;
    private TextView info_poresLeftCheek;
    private TextView info_poresRightCheek;
    private TextView info_poresJaw;
    private TextView info_mole;
    private TextView info_skinSpot;
    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_skin_report_return);
        reTestBtn = findViewById(R.id.skin_btn_retest);
        // Returning and retesting take the same route, so both listeners call navigateToNew with
        // DiscoverySkinActivity.
        returnBtn.setOnClickListener((v)->navigateToNew(DiscoverySkinActivity.class));
        reTestBtn.setOnClickListener((v)->navigateToNew(DiscoverySkinActivity.class));
        shareBtn = findViewById(R.id.skin_btn_share);
        shareBtn.setOnClickListener((v)->share());

        reportPicUrl = findViewById(R.id.skin_report_pic_url);
        info_score = findViewById(R.id.info_score);
        info_skinType = findViewById(R.id.info_skinType);
        info_skinColor = findViewById(R.id.info_skinColor);
        info_leftEyelids = findViewById(R.id.info_leftEyelids);
        info_rightEyelids = findViewById(R.id.info_rightEyelids);
        info_eyePouch = findViewById(R.id.info_eyePouch);
        info_darkCircle = findViewById(R.id.info_darkCircle);
        info_blackhead = findViewById(R.id.info_blackhead);
        info_acne = findViewById(R.id.info_acne);
        info_crowsFeet = findViewById(R.id.info_crowsFeet);
        info_foreheadWrinkle = findViewById(R.id.info_foreheadWrinkle);
        info_eyeFinelines = findViewById(R.id.info_eyeFinelines);
        info_glabellaWrinkle = findViewById(R.id.info_glabellaWrinkle);
        info_nasolabialFold = findViewById(R.id.info_nasolabialFold);
        info_poresForehead = findViewById(R.id.info_poresForehead);
        info_poresLeftCheek = findViewById(R.id.info_poresLeftCheek);
        info_poresRightCheek = findViewById(R.id.info_poresRightCheek);
        info_poresJaw = findViewById(R.id.info_poresJaw);
        info_mole = findViewById(R.id.info_mole);
        info_skinSpot = findViewById(R.id.info_skinSpot);

    }


    /**
     * Builds one image from the share_skin drawable, with a second image of the same drawable as
     * its thumbnail. It opens the Umeng panel limited to WeChat chat, WeChat Moments and Sina
     * Weibo, and the chosen platform's outcome comes back through shareListener.
     */
    private void share() {
        UMImage image = new UMImage(mContext,R.drawable.share_skin);
        image.setThumb(new UMImage(mContext,R.drawable.share_skin));
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("识颜-AI图像潮玩社区").withMedia(image)
                .setCallback(shareListener).open();

    }


    /**
     * Assigned when the activity is constructed, so it is already set whenever share() passes it
     * to setCallback. Only onError reaches the user; success and cancel are only logged, and
     * onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.i("successResult", "分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Log.e("shareFail","分享失败： "+platform.getName());
            Log.e("shareFail",t.toString());
            // Only the two WeChat targets get a specific message. If the error text contains the
            // not-installed phrase, the user is asked to install the WeChat client. A SINA
            // failure, or a WeChat failure with any other text, shows the generic failure toast
            // instead.
            if(platform.equals(SHARE_MEDIA.WEIXIN)|| platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
                if(t.toString().contains("没有安装应用")){
                    showToast("请先安装微信客户端");
                }else{
                    showToast("分享失败");
                }
            }else{
                showToast("分享失败");
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Log.i("cancelResult","取消分享");
        }
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extras bundle is used below without a null check, so the launching Intent has to
        // carry extras for this screen to open.
        Bundle bundle = intent.getExtras();
        // Each extra is read by key, so these keys must match the ones the launching screen puts
        // in the Intent. A missing key shows the default given here; a missing picture stays null,
        // which Picasso shows as none.
        String picUrl = bundle.getString("picUrl");
        Picasso.get().load(picUrl).transform(new CircleTransform())
                .into(reportPicUrl);

        // Read as an int with a default of 60, so a score of 85 is shown as "85分". The sender must
        // store the score as an int; a value stored under another type makes getInt return the
        // default 60.
        int score = bundle.getInt("score",60);
        info_score.setText(score + "分");

        String skinColor = bundle.getString("skinColor","自然色");
        info_skinColor.setText(skinColor);

        String skinType = bundle.getString("skinType","中性皮肤");
        info_skinType.setText(skinType);

        // Both eyelid fields default to the double-eyelid label. Every trait field after them
        // defaults to the label for none, so an absent measurement reads as nothing found.
        String leftEyelids = bundle.getString("leftEyelids","双眼皮");
        info_leftEyelids.setText(leftEyelids);

        String rightEyelids = bundle.getString("rightEyelids","双眼皮");
        info_rightEyelids.setText(rightEyelids);

        String eyePouch = bundle.getString("eyePouch","无");
        info_eyePouch.setText(eyePouch);

        String darkCircle = bundle.getString("darkCircle","无");
        info_darkCircle.setText(darkCircle);

        String blackhead = bundle.getString("blackhead","无");
        info_blackhead.setText(blackhead);

        String acne = bundle.getString("acne","无");
        info_acne.setText(acne);

        String crowsFeet = bundle.getString("crowsFeet","无");
        info_crowsFeet.setText(crowsFeet);

        String foreheadWrinkle = bundle.getString("foreheadWrinkle","无");
        info_foreheadWrinkle.setText(foreheadWrinkle);

        String eyeFinelines = bundle.getString("eyeFinelines","无");
        info_eyeFinelines.setText(eyeFinelines);

        String glabellaWrinkle = bundle.getString("glabellaWrinkle","无");
        info_glabellaWrinkle.setText(glabellaWrinkle);

        String nasolabialFold = bundle.getString("nasolabialFold","无");
        info_nasolabialFold.setText(nasolabialFold);

        String poresForehead = bundle.getString("poresForehead","无");
        info_poresForehead.setText(poresForehead);

        String poresLeftCheek = bundle.getString("poresLeftCheek","无");
        info_poresLeftCheek.setText(poresLeftCheek);

        String poresRightCheek = bundle.getString("poresRightCheek","无");
        info_poresRightCheek.setText(poresRightCheek);

        String poresJaw = bundle.getString("poresJaw","无");
        info_poresJaw.setText(poresJaw);

        String mole = bundle.getString("mole","无");
        info_mole.setText(mole);

        String skinSpot = bundle.getString("skinSpot","无");
        // The last trait is filled before the tracking event below is reported, so the event is
        // sent only once every view on the page holds a value.
        info_skinSpot.setText(skinSpot);


        //上传埋点信息
        EventUtil.report("SKIN","report",this);

    }


    @Override
    protected int initLayout() {
        // This is the layout that initView searches, so every id used there has to exist in it.
        return R.layout.activity_discovery_skin_report;
    }
}
