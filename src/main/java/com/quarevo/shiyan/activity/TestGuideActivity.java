/*
 * Shows the intro screen for a paper: background and start-button images come from the launching
 * extras, and the start button pulses. initData copies the extras into paperBean. The start button
 * later forwards the paper's id, typeId, brief and title to TestActivity. The pulse is built once
 * in initView, started again in onResume and cancelled in onPause.
 */
package com.quarevo.shiyan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.entity.PaperBean;
import com.squareup.picasso.Picasso;

public class TestGuideActivity extends BaseActivity {



    private static final String TAG = "TestGuideActivity";

    private Button returnBtn;
    private ImageView bgImageView;
    private ImageView testBtn;

    private ScaleAnimation scaleAnimation = null; // 设置动画效果

    /**
     * Filled from the extras in initData and read later by the start button's click handler.
     */
    private PaperBean paperBean = new PaperBean();


    @Override
    protected int initLayout() {
        return R.layout.activity_test_guide;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        bgImageView = findViewById(R.id.testMainBg);
        testBtn = findViewById(R.id.testBtn);
        returnBtn.setOnClickListener(view -> {
            // Unlike the result screens, return here only finishes this activity.
            finish();
        });

        testBtn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // Only these four fields are passed on; the images, isStandard, hasAnalysis and type
            // stay on this screen.
            bundle.putInt("id", paperBean.getId());
            bundle.putInt("typeId", paperBean.getTypeId());
            bundle.putString("brief", paperBean.getBrief());
            bundle.putString("title", paperBean.getTitle());
            //绑定值
            navigateToWithBundle(TestActivity.class, bundle);
        });

        // Starts the pulse immediately, so scaleAnimation is set from this point on for onResume
        // and onPause to use.
        this.startScaleInAnim(testBtn);
    }

    @Override
    protected void initData() {
        Bundle extras = this.getIntent().getExtras();

        // Missing keys fall back to empty strings and 0, except type, which defaults to 1, and the
        // two images, which stay null so that Picasso shows none.
        String bgImg = extras.getString("bgImg");
        String btnImg = extras.getString("btnImg");
        Integer id = extras.getInt("id", 0);
        Integer typeId = extras.getInt("typeId", 0);
        String brief = extras.getString("brief", "");
        String title = extras.getString("title", "");
        Integer isStandard = extras.getInt("isStandard", 0);
        Integer hasAnalysis = extras.getInt("hasAnalysis", 0);
        Integer type = extras.getInt("type", 1);
        paperBean.setId(id);
        paperBean.setTypeId(typeId);
        paperBean.setBrief(brief);
        paperBean.setTitle(title);
        paperBean.setBgImg(bgImg);
        paperBean.setBgBtn(btnImg);
        paperBean.setIsStandard(isStandard);
        paperBean.setHasAnalysis(hasAnalysis);
        paperBean.setType(type);

        // FIT_XY stretches the background to the view's bounds without keeping its aspect ratio.
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.get().load(bgImg).into(bgImageView);
        Picasso.get().load(btnImg).into(testBtn);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(scaleAnimation != null) {
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops the endlessly repeating animation while the screen is hidden;
        // onResume starts it again.
        if(scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    public void startScaleInAnim(View target) {
        // Scales from 1 to 1.1 on both axes around the view's centre (pivot 0.5, 0.5 relative to
        // itself). With REVERSE and INFINITE repeat, the button grows for 1000 ms, then shrinks
        // for 1000 ms, without end.
        scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);//执行完动画要不要回到原来的效果 true是保持
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        target.startAnimation(scaleAnimation);
    }
}
